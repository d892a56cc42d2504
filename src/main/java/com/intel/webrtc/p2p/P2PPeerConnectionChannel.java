/*
 * Manages one peer-to-peer connection to destId on top of PeerConnectionChannel. dispatchMessage
 * turns incoming signaling JSON into remote descriptions and ICE candidates, and local offers,
 * answers and candidates go out as "chat-signal" messages. Publish and unpublish requests made
 * before CONNECTED are queued in addedStreamList and removedStreamList. checkWaitedList drains
 * them one per call whenever ICE connects or signaling returns to STABLE. Offer creation is
 * coalesced through inProgress and renegotiationNeeded, and inProgress is cleared in
 * onSetSuccesss. An ICE disconnect that lasts 15 seconds stops the chat through PeerClient.
 */
package com.intel.webrtc.p2p;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaCodec;
import com.intel.webrtc.base.PeerConnectionChannel;
import com.intel.webrtc.base.RemoteCameraStream;
import com.intel.webrtc.base.RemoteScreenStream;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.base.WoogeenIllegalArgumentException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

class P2PPeerConnectionChannel extends PeerConnectionChannel {
	private static final String TAG = "WooGeen-PeerConnectionChannel";
	/**
	 * In milliseconds. It is both the delay before the disconnect check runs and the minimum age
	 * lastDisconnect must reach for that check to stop the chat.
	 */
	private static final int disconnectTimeout = 15000;

	/**
	 * isCaller decides who makes offers: a callee asks the remote side to negotiate instead (see
	 * onRenegotiationNeededs). The timeout thread is started here and quit in close, so each
	 * channel owns one looper thread for its lifetime.
	 */
	P2PPeerConnectionChannel(PeerClient peer, SignalingChannelInterface signalingChannel, String destId,
			boolean isCaller) {
		super();
		this.signalingClient = signalingChannel;
		this.peer = peer;
		this.isCaller = isCaller;
		peerConnectionThread = new HandlerThread("peerConnectionThread");
		dataChannelObserver = new PeerConnectionChannel.DataChannelObserver();
		signalingState = null;

		this.destId = destId;
		this.state = PeerConnectionState.READY;
		renegotiationNeeded = false;
		timeoutThread = new HandlerThread("Timeout Process Thread");
		timeoutThread.start();
	}

	/**
	 * In this class, onAccepted moves MATCHED or PENDING to CONNECTING, an ICE connection moves to
	 * CONNECTED, and a create or set failure moves back to READY.
	 */
	enum PeerConnectionState {
		/**
		 * Initial state.
		 */
		READY,

		OFFERED,

		PENDING,

		MATCHED,

		CONNECTING,

		CONNECTED
	}

	PeerConnectionState getState() {
		return state;
	}

	/**
	 * The flag is set first, so if signaling is not STABLE now, checkWaitedList makes the offer on
	 * the next STABLE state.
	 */
	void dispatchRenegotiation() {
		renegotiationNeeded = true;
		if(signalingState == PeerConnection.SignalingState.STABLE)
			createOffers();
	}

	void setIsCaller(boolean isCaller) {
		this.isCaller = isCaller;
	}

	void setDestFireFox(boolean destIsFF) {
		this.isDestFireFox = destIsFF;
	}

	static void addIceServerInternal(PeerConnection.IceServer stunServer) {
		addIceServer(stunServer);
	}

	static void setVideoCodecInternal(MediaCodec.VideoCodec videoCodec) {
		setVideoCodec(videoCodec);
	}

	/**
	 * A transition to the current state is ignored, so onChatStarted fires once per entry into
	 * CONNECTED even when ICE reports CONNECTED and then COMPLETED.
	 */
	void changeState(PeerConnectionState newState) {
		if (state != newState) {
			this.state = newState;
			Log.d(TAG, "Change state to " + newState);
			if (newState == PeerConnectionState.CONNECTED) {
				if (peer != null) {
					peer.onChatStarted(destId);
				}
			}
		}
	}

	void onAccepted() {
		if (state == PeerConnectionState.MATCHED || state == PeerConnectionState.PENDING) {
			this.changeState(PeerConnectionState.CONNECTING);
		}
		// A data channel is created only if none has arrived through onDataChannels, so the
		// accepting side does not open a second one.
		if (localDataChannel == null) {
			super.createDataChannel();
		}
	}

	/**
	 * If an offer is already in flight, the request is only remembered; onSetSuccesss clears
	 * inProgress and checkWaitedList acts on the flag. For example, three renegotiation events in
	 * a row give one createOffer now and at most one more later.
	 */
	private void createOffers() {
		// Coalesce concurrent createOffer requests.
		synchronized (statLock) {
			if (inProgress) {
				renegotiationNeeded = true;
			} else {
				inProgress = true;
				renegotiationNeeded = false;
				createOffer();
			}
		}
	}

	void publish(LocalStream localStream, ActionCallback<Void> callback) {
		// A FireFox client only accepts a single stream.
		if ((isDestFireFox) && !(publishedStreams.size() == 0 || addedStreamList.size() == 0)) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot publish multiple streams to a FireFox client."));
			return;
		}

		if (publishedStreams.contains(localStream)) {
			if (callback != null)
				callback.onFailure(new WoogeenIllegalArgumentException("Stream has been published already."));
			return;
		}
		// The stream is recorded before the connection check, so publishing the same stream again
		// fails even while it is still queued.
		publishedStreams.add(localStream);

		synchronized (streamListLock) { // not connected yet, queue it
			// Before CONNECTED the stream is only queued, and the callback reports success at
			// once; checkWaitedList adds it to the peer connection later.
			if (state != PeerConnectionState.CONNECTED) {
				Log.d(TAG, "Add stream to localStreamList.");
				addedStreamList.add(localStream);
				if (callback != null)
					callback.onSuccess(null);
				return;
			}
		}

		super.publish(localStream);
		if (callback != null)
			callback.onSuccess(null);
	}

	void unpublish(LocalStream localStream, ActionCallback<Void> callback) {
		if (isDestFireFox) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot unpublish when remote peer is a FireFox client."));
			return;
		}

		if (!publishedStreams.contains(localStream)) {
			if (callback != null)
				callback.onFailure(new WoogeenIllegalArgumentException(
						"Stream hasn't been published yet or stream isn't for this peerclient."));
			return;
		}

		synchronized (streamListLock) {
			// Before CONNECTED the removal is queued and the stream leaves publishedStreams
			// immediately, so it can be published again before the queue drains.
			if (state != PeerConnectionState.CONNECTED) {
				if (removedStreamList == null)
					removedStreamList = new Vector<LocalStream>();
				Log.d(TAG, "add this stream to removedStreamList.");
				removedStreamList.add(localStream);
				if (publishedStreams.contains(localStream)) {
					publishedStreams.remove(localStream);
				};
				if (callback != null)
					callback.onSuccess(null);
				return;
			}
		}

		super.unpublish(localStream);
		if (publishedStreams.contains(localStream)) {
			publishedStreams.remove(localStream);
		}
		if (callback != null)
			callback.onSuccess(null);
	}

	void sendData(String message) throws WoogeenException {
		if (localDataChannel == null)
			throw new WoogeenException("No data channel");

		ByteBuffer.allocate(message.length());

		// The text goes out as UTF-8 bytes with the binary flag false, matching the UTF-8 decoding
		// in onDataChannelMessage.
		byte byteMsg[] = message.getBytes(Charset.forName("UTF-8"));
		ByteBuffer byteBufMsg = ByteBuffer.wrap(byteMsg);
		DataChannel.Buffer sendData = new DataChannel.Buffer(byteBufMsg, false);
		Log.d(TAG, "SendData");
		localDataChannel.send(sendData);
	}

	/**
	 * Expects JSON with a type field. "candidates" carries sdpMid, sdpMLineIndex and candidate;
	 * "offer" and "answer" carry sdp; other types are ignored. Escaped "\/" sequences are
	 * unescaped before parsing, and malformed JSON is logged and dropped.
	 */
	void dispatchMessage(String message) {
		if (message.equals("")) {
			return;
		}
		JSONObject msg;
		try {
			msg = new JSONObject(message.replaceAll("\\\\/", "/"));
			String type = msg.getString("type");
			if (type.equals("candidates")) {
				IceCandidate candidate = new IceCandidate(msg.getString("sdpMid"), msg.getInt("sdpMLineIndex"),
						msg.getString("candidate"));
				// A candidate cannot be applied before a remote description exists, so it waits in
				// the queue until onSetSuccesss drains it.
				if (hasRemote) {
					super.addCandidate(candidate);
				} else {
					Log.d(TAG, "Add candidate to QueueRemoteCandidate list.");
					if (queuedRemoteCandidates == null) {
						queuedRemoteCandidates = new Vector<IceCandidate>();
					}
					queuedRemoteCandidates.add(candidate);
				}
			} else if (type.equals("offer") || type.equals("answer")) {
				String sdp = msg.getString("sdp");
				// A nonzero limit inserts an SDP bandwidth line after the first audio mid line.
				// With a limit of 50, "a=mid:audio\r\n" becomes "a=mid:audio\r\nb=AS:50\r\n". Zero
				// leaves the SDP unchanged.
				if (peer.getMaxAudioBw()!=0) {
					sdp = sdp.replaceFirst("a=mid:audio\r\n", "a=mid:audio\r\nb=AS:" + peer.getMaxAudioBw() + "\r\n");
				}
				if (peer.getMaxVideoBw()!=0) {
					sdp = sdp.replaceFirst("a=mid:video\r\n", "a=mid:video\r\nb=AS:" + peer.getMaxVideoBw() + "\r\n");
				}
				super.setRemoteDescription(new SessionDescription(type.equals("offer") ? SessionDescription.Type.OFFER
						: SessionDescription.Type.ANSWER, sdp.replaceAll("\\\\/", "/")));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public synchronized void close() {
		Log.d(TAG, "Dispose PeerConnectionChannel.");
		// The queues are cleared and the timeout looper quits, so a disconnect check still waiting
		// on that thread is discarded and never stops the chat.
		super.close();
		if (queuedRemoteCandidates != null)
			queuedRemoteCandidates.clear();
		if (addedStreamList != null)
			addedStreamList.clear();
		if (removedStreamList != null)
			removedStreamList.clear();
		timeoutThread.quit();
	}

	// Only support get the statistic data for one stream of all. Invoker need pass the stream which need get the statistic data.
	protected void getStats(Stream stream, ActionCallback<ConnectionStats> callback) {
		// Only one request can be outstanding. A second call while statsCallback is set fails at
		// once, and onPeerConnectionStatsReady clears both fields after answering.
		if(statsCallback == null){
			statsCallback = callback;
			streamForStats = stream;
			super.getStats();
		} else {
			Log.d(TAG, "Last getStats() is still under going, please try it later");
			callback.onFailure(new WoogeenException("Last getStats() is still under going, please try it later"));
			return;
		}
	}

	@Override
	public void onDataChannelMessage(DataChannel.Buffer buffer) {
		try {
			// Decoding works on a read-only view, so the buffer's own position is left alone.
			// Invalid UTF-8 or any other exception drops the message silently.
			CharBuffer text = Charset.forName("UTF-8").newDecoder().decode(buffer.data.asReadOnlyBuffer());
			if (peer != null) {
				peer.onDataReceived(destId, text.toString());
			}
		} catch (Exception e) {
		}
	}

	// PeerConnection Observer.
	@Override
	public void onIceConnectionChanges(PeerConnection.IceConnectionState newState) {
		// A connected or checking state resets lastDisconnect to the far future. Any pending
		// timeout check then sees a negative elapsed time and does nothing.
		if (newState == PeerConnection.IceConnectionState.COMPLETED
				|| newState == PeerConnection.IceConnectionState.CONNECTED) {
			changeState(PeerConnectionState.CONNECTED);
			synchronized (lastDisconnectLock) {
				lastDisconnect = new Date(Long.MAX_VALUE);
			}
			checkWaitedList();
		} else if (newState == PeerConnection.IceConnectionState.CHECKING) {
			synchronized (lastDisconnectLock) {
				lastDisconnect = new Date(Long.MAX_VALUE);
			}
		} else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
			synchronized (lastDisconnectLock) {
				// At a disconnect at t=0, a check is posted for t=15000. If ICE recovers at
				// t=5000, that check does nothing. If a second disconnect comes at t=10000, the
				// first check sees only 5000 ms elapsed and skips, and the second check, at
				// t=25000, stops the chat.
				lastDisconnect = new Date();
			}
			// Check if disconnected expired, then we close current connection.
			new Handler(timeoutThread.getLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Check disconnect timeout.");
					if (new Date().getTime() - lastDisconnect.getTime() >= disconnectTimeout) {
						if (destId != null && peer != null) {
							peer.stop(destId, new ActionCallback<Void>() {
								@Override
								public void onSuccess(Void result) {
									Log.d(TAG, "disconnect timeout stop success");
								}

								@Override
								public void onFailure(WoogeenException e) {
									e.printStackTrace();
								}
							});
						}
					}
				}
			}, disconnectTimeout);
		} else if (newState == PeerConnection.IceConnectionState.CLOSED) {
			peer.onChatStopped(destId);
		}
	}

	@Override
	public void onIceConnectionReceivingChanges(boolean receiving) {
	}

	@Override
	public void onIceGatheringChanges(PeerConnection.IceGatheringState newState) {
	}

	@Override
	public void onAddStreams(MediaStream mediaStream) {
		Log.d(TAG, "audio" + mediaStream.audioTracks.size() + "  video" + mediaStream.videoTracks.size());
		if (mediaStream.audioTracks.size() != 1 || mediaStream.videoTracks.size() != 1) {
			Log.e(TAG, "Weird-looking stream: " + mediaStream);
		}
		// Unusual track counts are only logged. These flags record whether any video or audio
		// track exists.
		boolean V = !mediaStream.videoTracks.isEmpty();
		boolean A = !mediaStream.audioTracks.isEmpty();
		try{
			RemoteStream rs;
			// The type is looked up in PeerClient's table by media stream label. A label with no
			// CAMERA or SCREEN entry is ignored and never enters remoteStreams.
			PeerClient.StreamType streamType = peer.streamTypeHashtable.get(mediaStream.label());
			if (PeerClient.StreamType.CAMERA == streamType) {
				rs = new RemoteCameraStream(mediaStream.label(), destId, V, A);
			} else if (PeerClient.StreamType.SCREEN == streamType) {
				rs = new RemoteScreenStream(mediaStream.label(), destId, V, A);
			} else {
				Log.w(TAG, "Received remote stream with unknown type, from " + destId);
				return;
			}
			if (peer != null) {
				remoteStreams.put(mediaStream.label(), rs);
				rs.setMediaStream(mediaStream);
				peer.onStreamAdded(destId, rs);
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "Error occured when create RemoteStream.");
		}
	}

	@Override
	public void onRemoveStreams(MediaStream mediaStream) {
		if (peer != null && remoteStreams.containsKey(mediaStream.label())) {
			RemoteStream remoteStream = (RemoteStream) remoteStreams.get(mediaStream.label());
			remoteStream.setMediaStream(null);
			peer.onStreamRemoved(destId, remoteStream);
		}
		// The label is removed even when no observer was told, so the map keeps no entry for a
		// stream the peer connection has dropped.
		remoteStreams.remove(mediaStream.label());
	}

	@Override
	public void onDataChannels(DataChannel dataChannel) {
		// The first channel seen becomes localDataChannel, which sendData uses. Later channels
		// still get the observer, so their messages reach onDataChannelMessage.
		if (localDataChannel == null) {
			localDataChannel = dataChannel;
			localDataChannel.registerObserver(dataChannelObserver);
		} else
			dataChannel.registerObserver(dataChannelObserver);
	}

	@Override
	public void onRenegotiationNeededs() {
		// A callee never creates offers; it sends "chat-negotiation-needed" so the remote caller
		// does. A caller offers at once only when no signaling state has been seen yet or the
		// state is STABLE; otherwise the flag waits for checkWaitedList.
		if (isCaller == false) {
			JSONObject attr = new JSONObject();
			try {
				attr.put("type", "chat-negotiation-needed");
				signalingClient.sendMessage(attr.toString(), destId, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			renegotiationNeeded = true;
			if(signalingState == null || signalingState == PeerConnection.SignalingState.STABLE)
				createOffers();
		}
	}

	@Override
	public void onCreateSuccesss(SessionDescription sdp) {
		try {
			JSONObject attr = new JSONObject();
			attr.put("type", sdp.type.canonicalForm());
			attr.put("sdp", sdp.description);
			// The description is applied locally before it is sent, wrapped as the data of a
			// "chat-signal" message with its type and sdp.
			super.setLocalDescription(sdp);
			JSONObject msg = new JSONObject();
			msg.put("type", "chat-signal");
			msg.put("data", attr);
			signalingClient.sendMessage(msg.toString(), destId, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSetSuccesss() {
		// Runs after either description is set. In HAVE_REMOTE_OFFER or STABLE a remote
		// description exists, so queued candidates are drained and later ones are applied
		// directly.
		if(peerConnection == null){
			Log.d(TAG, "If it runs into here, it means that the peerconnection is closed before it finishes building.");
			return;
		}
		if (signalingState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER
				|| signalingState == PeerConnection.SignalingState.STABLE) {
			if (queuedRemoteCandidates != null && queuedRemoteCandidates.size() > 0) {
				super.drainRemoteCandidate();
			}
			hasRemote = true;
			if(signalingState == PeerConnection.SignalingState.STABLE && state == PeerConnectionState.CONNECTED)
				checkWaitedList();
		}
		// While CONNECTING without a local description, the accepting side answers and returns
		// with inProgress untouched. Otherwise the offer round ends here, and a new remote offer
		// that arrives while CONNECTED is answered.
		if (state == PeerConnectionState.CONNECTING && peerConnection.getLocalDescription() == null) {
			super.createAnswer();
			return;
		}
		inProgress = false;
		if (state == PeerConnectionState.CONNECTED && signalingState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
			super.createAnswer();
		}
	}

	@Override
	public void onIceCandidates(IceCandidate candidate) {
		try {
			// Uses the same field names that dispatchMessage reads on the other side, and each
			// candidate is sent as soon as it is gathered.
			JSONObject attr = new JSONObject();
			attr.put("type", "candidates");
			attr.put("candidate", candidate.sdp);
			attr.put("sdpMLineIndex", candidate.sdpMLineIndex);
			attr.put("sdpMid", candidate.sdpMid);
			Log.d(TAG, "Sending candidate to " + destId);
			JSONObject msg = new JSONObject();
			msg.put("type", "chat-signal");
			msg.put("data", attr);
			signalingClient.sendMessage(msg.toString(), destId, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSignalingChanges(PeerConnection.SignalingState newState) {
		signalingState = newState;
		// STABLE means an offer and answer exchange has finished, so queued stream changes or a
		// pending offer can proceed.
		if (signalingState == PeerConnection.SignalingState.STABLE) {
			checkWaitedList();
		}
	}

	@Override
	public void onErrors() {
	}

	@Override
	public void onCreateFailures() {
		try {
			// A failed create or set tells the remote side "chat-closed" and resets the state to
			// READY.
			JSONObject msg = new JSONObject();
			msg.put("type", "chat-closed");
			signalingClient.sendMessage(msg.toString(), destId, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		changeState(PeerConnectionState.READY);
	}

	@Override
	public void onSetFailures() {
		try {
			JSONObject msg = new JSONObject();
			msg.put("type", "chat-closed");
			signalingClient.sendMessage(msg.toString(), destId, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		changeState(PeerConnectionState.READY);
	}

	@Override
	public void onStateChanges() {
	}

	@Override
	public void onBufferedAmountChanges(long previousAmount) {
	}

	/**
	 * Does at most one thing per call: the oldest queued publish, otherwise the oldest queued
	 * unpublish, otherwise a pending offer. For example, two queued publishes and one removal take
	 * three CONNECTED or STABLE events to drain, and any queued item delays the pending offer.
	 */
	private void checkWaitedList() {
		synchronized (streamListLock) {
			if (addedStreamList != null && addedStreamList.size() > 0) {
				Log.d(TAG, "Drain localStream to peer connection.");
				super.publish(addedStreamList.get(0));
				addedStreamList.remove(0);
				return;
			}

			if (removedStreamList != null && removedStreamList.size() > 0) {
				Log.d(TAG, "Drain the stream from the peer connection.");
				super.unpublish(removedStreamList.get(0));
				removedStreamList.remove(0);
				return;
			}
		}
		if (renegotiationNeeded) {
			if(!isCaller)
				throw new RuntimeException("Wrong renegotiationNeeded state for a callee.");
			createOffers();
		}
	}

	@Override
	public void onPeerConnectionStatsReady(ConnectionStats stats) {
		// Answers the single request stored by getStats.
		if(statsCallback == null){
			Log.d(TAG, "There is no statsCallback to get StatsReport");
			return;
		}
		if(stats == null) {
			statsCallback.onFailure(new WoogeenException("Failed to get statistic data."));
		} else {
			// Remove others.
			if(streamForStats != null && streamForStats.getMediaStream() != null){
				// Filters in place: index advances only when an entry is kept, because a removal
				// shifts the next entry into the same slot. Video stats are kept only for the
				// stream's first video track id, audio stats only for its first audio track id,
				// and other kinds are always kept.
				int index = 0;
				while(index < stats.mediaTracksStatsList.size()) {
					ConnectionStats.MediaTrackStats mediaTrackStats = stats.mediaTracksStatsList.get(index);
					// Remove other's video stats.
					if((mediaTrackStats instanceof ConnectionStats.VideoSenderMediaTrackStats || 
							mediaTrackStats instanceof ConnectionStats.VideoReceiverMediaTrackStats) && 
							(streamForStats.getMediaStream().videoTracks.isEmpty() ||
							!mediaTrackStats.trackId.equals(streamForStats.getMediaStream().videoTracks.get(0).id()))) {
						stats.mediaTracksStatsList.remove(index);
					// Remove other's audio stats.
					} else if ((mediaTrackStats instanceof ConnectionStats.AudioSenderMediaTrackStats || 
							mediaTrackStats instanceof ConnectionStats.AudioReceiverMediaTrackStats) &&
							(streamForStats.getMediaStream().audioTracks.isEmpty() ||
							!mediaTrackStats.trackId.equals(streamForStats.getMediaStream().audioTracks.get(0).id()))) {
						stats.mediaTracksStatsList.remove(index);
					// Check next mediaTrackStats.
					} else {
						index++;
					}
				}
			}
			statsCallback.onSuccess(stats);
		}
		// Clearing both fields on every path lets the next getStats call proceed.
		statsCallback = null;
		streamForStats = null;
	}

	private ActionCallback<ConnectionStats> statsCallback = null;
	private Stream streamForStats = null;

	private Map<String, Stream> remoteStreams = new Hashtable<String, Stream>();
	/**
	 * Null until the first ICE event. It holds the far future while connected or checking, and the
	 * disconnect time otherwise.
	 */
	private Date lastDisconnect;
	private final Object lastDisconnectLock = new Object();
	private final Object streamListLock = new Object();

	private PeerClient peer;
	private SignalingChannelInterface signalingClient;
	private boolean isCaller = true;
	private boolean isDestFireFox = false;
	private PeerConnectionState state;
	private final HandlerThread timeoutThread;
	/**
	 * True while an offer round is under way; createOffers reads and sets it under statLock.
	 */
	private boolean inProgress = false;
	private final Object statLock = new Object();
	private boolean renegotiationNeeded;
	private String destId;
	private PeerConnection.SignalingState signalingState;
	private Set<LocalStream> publishedStreams = new HashSet<LocalStream>();

	/**
	 * Streams published before CONNECTED, in request order.
	 */
	private Vector<LocalStream> addedStreamList = new Vector<LocalStream>();

	/**
	 * Created on the first unpublish made before CONNECTED.
	 */
	private Vector<LocalStream> removedStreamList;
}
