package com.intel.webrtc.conference;

import android.util.Base64;
import android.util.Log;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.ExternalStream;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.MediaCodec.AudioCodec;
import com.intel.webrtc.base.MediaCodec.VideoCodec;
import com.intel.webrtc.base.Publishable;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.WoogeenException;

import io.socket.client.Ack;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection.IceServer;

/**
 * @brief The client to WooGeen Conference SDK
 */

public final class ConferenceClient implements SocketClient.SocketClientObserver{

	private final static String TAG = "WooGeen-ConferenceClient";
	
	private final static int MSG_VIDEO_ON= 101;
	private final static int MSG_VIDEO_OFF= 102;
	private final static int MSG_AUDIO_ON= 103;
	private final static int MSG_AUDIO_OFF= 104;

	/*
	 * enum private
	 */
	enum RoomState {
		CONNECTED, CONNECTING, DISCONNECTED,
	};

	enum ConferenceStreamAction {
		PUBLISH, UNPUBLISH, SUBSCRIBE, UNSUBSCRIBE
	};

	private ActionCallback<User> connectCallback;
	private int maxVideoBw = 0;
	private int maxAudioBw = 0;
	private VideoCodec videoCodec = VideoCodec.VP8;
	
	private VideoCodec DEFAULT_VIDEOCODEC = VideoCodec.VP8;
	private SubscribeOptions subscribeOptions = null;

	private List<ConferencePeerConnectionChannel> localPCChannels = new CopyOnWriteArrayList<ConferencePeerConnectionChannel>();

	private List<ConferencePeerConnectionChannel> remotePCChannels = new ArrayList<ConferencePeerConnectionChannel>();

	private List<ExternalStream> externalStreams = new ArrayList<ExternalStream>();
	private RoomState state = RoomState.DISCONNECTED;

	// Used to prevent from publishing a stream twice.
	private Hashtable<String, ActionCallback<Void>> publishCallbacks = new Hashtable<String, ActionCallback<Void>>();

	// Used to prevent from subscribing a stream twice.
	private Hashtable<String, ActionCallback<RemoteStream>> subscribeCallbacks = new Hashtable<String, ActionCallback<RemoteStream>>();

	private List<ConferenceClientObserver> roomClientObservers = new CopyOnWriteArrayList<ConferenceClientObserver>();

	private List<User> users = new ArrayList<User>();
	private List<RemoteStream> remoteStreams = new ArrayList<RemoteStream>();

	private SocketClient socketClient = null;

	/**
	 * Creates a new ConferenceClient object with specified
	 * ConferenceClientConfiguration. The ICE servers of the configuration are
	 * registered when the client is created.
	 * 
	 * @param configuration
	 *            The client configuration.
	 */
	public ConferenceClient(ConferenceClientConfiguration configuration) {
		
		// Observers are passed to the socket client here and in addObserver.
		socketClient = new SocketClient(this);
		
		// socket observer
		for (ConferenceClientObserver observer : roomClientObservers) 
			socketClient.addRoomClientObserver(observer);

		this.configure(configuration);
		
	}

	/**
	 * A null configuration falls back to defaults. The ICE servers go into static storage on the
	 * channel class, so they are shared by all clients.
	 */
	private void configure(ConferenceClientConfiguration configuration) {
		if (configuration == null) {
			configuration = new ConferenceClientConfiguration();
		}

		for (IceServer ice : configuration.getIceServers()) {
			ConferencePeerConnectionChannel.addIceServerInternal(ice);
		}
	}

	/**
	 * Add observer to current client.
	 * 
	 * @param observer
	 *            The observer to the client. See
	 *            {@link ConferenceClientObserver}.
	 */
	public void addObserver(ConferenceClientObserver observer) {
		roomClientObservers.add(observer);
		
		// socket observer
		if(socketClient != null) socketClient.addRoomClientObserver(observer);
	}

	/**
	 * Remove an observer from current client.
	 * 
	 * @param observer
	 *            The observer to the client. See
	 *            {@link ConferenceClientObserver}.
	 */
	public void removeObserver(ConferenceClientObserver observer) {
		roomClientObservers.remove(observer);
		
		// socket observer
		if(socketClient != null) socketClient.removeRoomClientObserver(observer);
	}

	void addUser(User user) {
		if (user != null)
			users.add(user);
	}

	void removeUser(User user) {
		if (user != null) {
			for (int i = 0; i < users.size(); i++) {
				// Matches by id rather than identity, and removes only the first match.
				if (users.get(i).getId().equals(user.getId())) {
					users.remove(i);
					return;
				}
			}
		}
	}

	void addRemoteStream(RemoteStream stream) {
		if (stream != null)
			remoteStreams.add(stream);
	}

	void removeRemoteStream(RemoteStream stream) {
		if (stream != null) {
			for (int i = 0; i < remoteStreams.size(); i++) {
				if (remoteStreams.get(i).getId().equals(stream.getId())) {
					remoteStreams.remove(i);
					return;
				}
			}
		}
	}

	RemoteStream removeRemoteStream(String id) {
		if (id != null) {
			for (int i = 0; i < remoteStreams.size(); i++) {
				if (remoteStreams.get(i).getId().equals(id)) {
					RemoteStream stream = remoteStreams.get(i);
					remoteStreams.remove(i);
					return stream;
				}
			}
		}
		return null;
	}

	/*
	 * Connect to a conference with a Base64 encoded token.
	 */
	public void join(final String token, final ActionCallback<User> callback) {
		Log.d(TAG, "Join a conference.");
		String jointoken = token;
		if (jointoken == null || jointoken.equals("") ) {
			if (callback != null)
				callback.onFailure(new WoogeenException(
						"Invalid token."));
			return;
		}
	        
	        // The Base64 text is decoded here and the decoded string is what goes to the socket. A
	        // token that decodes to nothing is rejected before the state changes.
	        String str;
	        try {
	            str = new String(Base64.decode(jointoken, Base64.DEFAULT));
	        } catch (IllegalArgumentException e) {
	            if (callback != null)
	                callback.onFailure(new WoogeenException(
	                                    "Invalid token."));
	            return;
	        }
	        if(str.equals("")){
	            if (callback != null)
	                callback.onFailure(new WoogeenException(
	                                    "Invalid token after decoding."));
	            return;
	        }

		// Checked after the token checks, so a bad token never changes the state.
		if (state != RoomState.DISCONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot connect to conference while connecting or connected."));
			return;
		}

		// State goes to CONNECTING before the connect attempt. If ConnectToRoom throws, the state
		// goes back to DISCONNECTED.
		state = RoomState.CONNECTING;
		try {
			socketClient.ConnectToRoom(str);
		} catch (WoogeenException e) {
			state = RoomState.DISCONNECTED;
			if (callback != null)
				callback.onFailure(e);
			return;
		}
		// Stored only after ConnectToRoom returns; onRoomConnected or onRoomConnectFailed fires it
		// once and then clears it.
		connectCallback = callback;
	}

	/**
	 * Send local media stream to remote. The publishing action includes two phases:
	 * communicate with signaling server to negotiate codec, cryptography and connectivity
	 * information and create a PeerConnection to send local stream. In order to stop sending
	 * local stream, an unpublish() involving tearing down the PeerConnection and
	 * communicating with the signaling server to update the status, needs to be called.
	 * During publishing, client will start to gather local ICE candidates immediately.
	 * Developers could check candidates information by {@link com.intel.webrtc.base.PeerConnectionClient.PeerConnectionClientObserver}.
	 * @param stream The stream to be sent.
	 * @param options Publish stream options. Developers could set maximum video/audio bandwidth
	 *                and video codec through the class.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public synchronized void publish(Publishable stream, PublishOptions options, ActionCallback<Void> callback){
		if(options == null){
			if(callback!=null) callback.onFailure(new WoogeenException("publish options is null."));
			return;
		}
		
		// These are stored on the client, not per stream; the channel reads them through
		// getMaxVideoBw/getMaxAudioBw and getVideoCodec, and they stay set for later publishes
		// without options.
		maxVideoBw = options.getMaximumVideoBandwidth();
		maxAudioBw = options.getMaximumAudioBandwidth();
		videoCodec = options.getVideoCodec();

		publish(stream, callback);
	}

	/**
	 * Send local media stream or video-on-file to remote. The publishing action includes
	 * 	two phases: communicate with signaling server to negotiate codec, cryptography and
	 * 	connectivity information and create a PeerConnection to send local stream or video-on-file.
	 * 	In order to stop sending local stream or video-on-file, an unpublish() involving tearing down
	 * 	the PeerConnection and communicating with the signaling server to update the status, needs to be called.
	 * 	During publishing, client will start to gather local ICE candidates immediately.
	 * 	Developers could check candidates information by {@link com.intel.webrtc.base.PeerConnectionClient.PeerConnectionClientObserver}.
	 * @param stream The stream to be sent.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public synchronized void publish(Publishable stream, ActionCallback<Void> callback) {
		if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Conference is not connected."));
			return;
		}

		if (stream instanceof ExternalStream){
			publish((ExternalStream) stream, callback);
			return;
		}

		// Every non-external Publishable is treated as a LocalStream here, and further down as a
		// LocalCameraStream. The media stream label is the key in publishCallbacks, so a stream
		// whose publish is still pending is refused.
		if (stream == null || (((LocalStream) stream).getMediaStream()==null)
				|| publishCallbacks.containsKey(((LocalStream) stream).getMediaStream().label())) {
			if (callback != null)
				callback.onFailure(new WoogeenException(
						"Cannot publish a null stream or published stream."));
			return;
		}

		// A second guard on the server-assigned id, for streams whose offer already finished and
		// whose callback was removed from the table.
		for(int i = 0; i<localPCChannels.size(); i++){
			ConferencePeerConnectionChannel peerConnectionChannel = localPCChannels.get(i);
			if(peerConnectionChannel.getStreamId()
					.equals(stream.getId())){
				Log.d(TAG, "Already published the stream.");
				if (callback != null)
					callback.onFailure(new WoogeenException(
							"Cannot publish a published stream."));	
				return;
			}
		}
		
		Log.d(TAG, "Publish stream ");
		
		// The codec is stored in a static slot on ConferencePeerConnectionChannel and read when
		// the channel is created, so it has to be set before the offer goes out.
		ConferencePeerConnectionChannel.setVideoCodecInternal(videoCodec);
		try {
			JSONObject msg = new JSONObject();
			JSONObject video = new JSONObject();
			JSONObject resolution = new JSONObject();
			resolution.put("width", ((LocalCameraStream)stream).getResolutionWidth());
			resolution.put("height", ((LocalCameraStream)stream).getResolutionHeight());
				
			video.put("device", "camera");
			video.put("resolution", resolution);
			video.put("attributes", "");
			msg.put("state", "erizo");
			msg.put("video", ((LocalStream)stream).hasVideo()?video:false);
			msg.put("audio", ((LocalStream)stream).hasAudio()?true:false);
			
			// Stored before sending, so a second publish of the same stream is refused while the
			// ack is outstanding.
			publishCallbacks.put(((LocalStream)stream).getMediaStream().label(), callback);
			
			// The ack is (status, streamId). Only "error" and "timeout" count as failure; any
			// other first value goes on to create the peer connection.
			socketClient.sendMsg("publish", msg, "", new Ack() {
				@Override
				public void call(Object... args) {
					// Server return error or timeout, cancel publish and notify
					// client.
					if ((args[0] != null && (args[0].toString().equals("error") || args[0].toString().equals(
									"timeout")))) {
						
						// The pending entry is cleared so the same stream can be published again.
						publishCallbacks.remove(((LocalStream) stream).getMediaStream()
									.label());
						
						if (callback != null)
							callback.onFailure(new WoogeenException(
									"Server replied with error message: "
											+ args[0].toString()));
						return;
					}
					
					// Otherwise, set stream ID and continue publish.
					stream.setId(args[1].toString());

					// The channel is added to localPCChannels only after the server gives an id,
					// because lookups by stream id (onMessage, unpublish) need that id.
					ConferencePeerConnectionChannel peerConnection = new ConferencePeerConnectionChannel(socketClient, ConferenceClient.this, (LocalStream)stream);
					
					localPCChannels.add(peerConnection);

					peerConnection.sendOffer();
					// The callback is invoked later through onStreamActionSuccess.
				}
			});
		} catch (WoogeenException e) {
			if (callback != null)
				callback.onFailure(e);
			return;
		} catch (JSONException e) {
			// Should not reach here.
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		}
	}

	
	/**
	 * RTSP/URL streams have no peer connection. The server pulls from the URL, so success is final
	 * once the ack arrives, and duplicates are found by object identity.
	 */
	private synchronized void publish(final ExternalStream stream, final ActionCallback<Void> callback){
		
		if (stream == null || stream.getUrl().equals("") ){
			if (callback != null)
				callback.onFailure(new WoogeenException(
						"Cannot publish a null stream or without a url."));
			return;
		}

		for(int i = 0; i<externalStreams.size(); i++){
			
			ExternalStream ss = externalStreams.get(i);
			
			if (ss == stream){
				Log.d(TAG, "Already published the stream.");
				if (callback != null)
					callback.onFailure(new WoogeenException(
							"Cannot publish a published stream."));	
				return;
				}
		}
		Log.d(TAG, "Publish rtsp stream " + stream.getUrl());

		try {
			JSONObject msg = new JSONObject();
			msg.put("state", "url");
			
			JSONObject video = new JSONObject();
			video.put("device", "camera");
			video.put("resolution", "");
			video.put("attributes", "");
			msg.put("video", video);
			
			msg.put("audio", "true");
			
			// An empty transport or a bufferSize of 0 means the field is left out and the server
			// default applies.
			if(!stream.getTransport().equals("")){
				msg.put("transport", stream.getTransport());
			}
			if(stream.getBufferSize()!=0){
				msg.put("bufferSize", stream.getBufferSize());
			}
			
			socketClient.sendMsg("publish", msg, stream.getUrl(), new Ack() {
						@Override
						public void call(Object... args) {
							if (!args[0].toString().equals(
											"success")) {

								if (callback != null)
									callback.onFailure(new WoogeenException(
											"Server replied with error message:"
												+ args[0].toString()));
								return;
							}

							// Otherwise, set stream ID and continue
							stream.setId(args[1].toString());

							// Added only on a "success" ack, so processStreamSetting and unpublish
							// find external streams only after the server accepted them.
							externalStreams.add(stream);
							
							if (callback != null)
								callback.onSuccess(null);
						}
						});
			
		} catch (WoogeenException e) {
			if (callback != null)
				callback.onFailure(e);
			return;
		} catch (JSONException e) {
			// Should not reach here.
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		}		
	}
	
	/**
	 * Add ExternalOutput stream of mixed stream to external Rtsp/Rtmp server.
	 * @param serverUrl Target server url.  
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void addExternalOutput(String serverUrl, ActionCallback<ExternalOutputAck> callback){
		addExternalOutput(serverUrl, null, callback);
	}
	
	/**
	 * Add ExternalOutput stream of mixed stream to external Rtsp/Rtmp server.
	 * @param serverUrl Target server url.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void addExternalOutput(String serverUrl, ExternalOutputOptions options, ActionCallback<ExternalOutputAck> callback){

		if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException(
						"Conference is not connected."));
			return;
		}
		
		JSONObject msg = new JSONObject();
		try {
			if(serverUrl != null && !serverUrl.equals("")){
				msg.put("url", serverUrl);
			}else{
				if(callback != null) callback.onFailure(new WoogeenException("Target URL is NULL."));
				return;
			}
			
			if(options != null){
				if(options.getResolutionHeight() != 0 || options.getResolutionWidth() != 0){
					JSONObject resolution = new JSONObject();
					resolution.put("height", options.getResolutionHeight());
					resolution.put("width", options.getResolutionWidth());
					msg.put("resolution", resolution);
				}
				
				if(options.getStreamId() != null && !options.getStreamId().equals("")){
				    msg.put("streamId", options.getStreamId());
				}
				
				JSONObject videoCodec = new JSONObject();
				videoCodec.put("codecs", "h264");
				msg.put("video", videoCodec);
				
				JSONObject audioCodec = new JSONObject();
				audioCodec.put("codecs", "aac");
				msg.put("audio", audioCodec);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			if(callback!=null) callback.onFailure(new WoogeenException(e1.getLocalizedMessage()));
			return;
		}
		
        
	        try {
			socketClient.sendMsg("addExternalOutput", msg, new Ack(){

				@Override
				public void call(Object... args) {
					if (!args[0].toString().equals(
							"success")) {

						if (callback != null)
							callback.onFailure(new WoogeenException(
									"Server replied with error message:"
										+ args[1].toString()));
						return;
					}
					
					try {
						Log.d(TAG, "addExternalOutput succeeded: " + args[1].toString());
						JSONObject result = new JSONObject(args[1].toString());
						ExternalOutputAck ack = new ExternalOutputAck();
						ack.setUrl(result.getString("url"));
						if(callback != null) callback.onSuccess(ack);
					} catch (JSONException e) {
						// Should not reach here.
						e.printStackTrace();
						if (callback != null)
							callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			if(callback!=null) callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		} catch (WoogeenException e) {
			e.printStackTrace();
			if(callback!=null) callback.onFailure(e);
			return;
		}
		
	}
	
	
	/**
	 * Remove ExternalOutput stream from external Rtsp/Rtmp server.
	 * @param serverUrl Target server url.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void removeExternalOutput(String serverUrl, ActionCallback<Void> callback){

		if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException(
						"Conference is not connected."));
			return;
		}
		
		JSONObject msg = new JSONObject();
		
	  	try {
			if(serverUrl != null && !serverUrl.equals("")){
				msg.put("url", serverUrl);
			}else{
				if (callback != null)
					callback.onFailure(new WoogeenException("serverUrl is invalid."));
				return;
			}
			
		socketClient.sendMsg("removeExternalOutput", msg, new Ack() {
				@Override
				public void call(Object... args) {
					if (!args[0].toString().equals("success")) {
						if (callback != null)
							callback.onFailure(new WoogeenException("Server replied with error message:" + args[1].toString()));
						return;
					}
					Log.d(TAG, "removeExternalOutput succeeds: "+args[1].toString());
					if(callback != null) callback.onSuccess(null);
				}
			});
		} catch (JSONException e) {
			// Should not reach here.
			e.printStackTrace();
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		} catch (WoogeenException e) {
			e.printStackTrace();
			if (callback != null)
				callback.onFailure(e);
			return;
		}
	}
	
	
	/**
	 * Update ExternalOutput stream of mixed stream to external Rtsp/Rtmp server.
	 * @param serverUrl Target server url.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void updateExternalOutput(String serverUrl, ActionCallback<ExternalOutputAck> callback){
		updateExternalOutput(serverUrl,null,callback);
	}
	
	/**
	 * Update ExternalOutput stream of mixed stream to external Rtsp/Rtmp server.
	 * @param serverUrl Target server url.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void updateExternalOutput(String serverUrl, ExternalOutputOptions options, ActionCallback<ExternalOutputAck> callback){

		if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException(
						"Conference is not connected."));
			return;
		}
		
		JSONObject msg = new JSONObject();
		try {
			if(serverUrl != null && !serverUrl.equals("")){
				msg.put("url", serverUrl);
			}else{
				if(callback != null) callback.onFailure(new WoogeenException("No Rtsp/Rtmp server url."));
				return;
			}
			
			if(options != null){
				if(options.getResolutionHeight() != 0 || options.getResolutionWidth() != 0){
					JSONObject resolution = new JSONObject();
					resolution.put("height", options.getResolutionHeight());
					resolution.put("width", options.getResolutionWidth());
					msg.put("resolution", resolution);
				}
				
				if(options.getStreamId() != null && !options.getStreamId().equals("")){
					msg.put("streamId", options.getStreamId());
				}	
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			if(callback!=null) callback.onFailure(new WoogeenException(e1.getLocalizedMessage()));
			return;
		}
		
	  	try {
			socketClient.sendMsg("updateExternalOutput", msg, new Ack(){
					@Override
					public void call(Object... args) {
						if (!args[0].toString().equals(
								"success")) {
							if (callback != null)
								callback.onFailure(new WoogeenException(
										"Server replied with error message:"
											+ args[1].toString()));
							return;
						}
						
						try {
							Log.d(TAG, "updateExternalOutput succeeded: "+args[1].toString());
							JSONObject result = new JSONObject(args[1].toString());
							ExternalOutputAck ack = new ExternalOutputAck();
							ack.setUrl(result.getString("url"));
							if(callback != null) callback.onSuccess(ack);
						} catch (JSONException e) {
							// Should not reach here.
							e.printStackTrace();
							if (callback != null)
								callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
						}
					}});
		} catch (JSONException e) {
			e.printStackTrace();
			if(callback!=null) callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		} catch (WoogeenException e) {
			e.printStackTrace();
			if(callback!=null) callback.onFailure(e);
			return;
		}
	}

	/**
	 * Stop sending local stream. This method involves closing the {@link com.intel.webrtc.conference.ConferencePeerConnectionChannel}
	 * related to local stream and unpublish the stream on the server.
	 * @param stream The stream to be stopped.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public synchronized void unpublish(Publishable stream, ActionCallback<Void> callback) {
		
		if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Client is not joined to a conference."));
			return;
		}
		
		if (stream instanceof ExternalStream){
			unpublish((ExternalStream) stream, callback);
			return;
		}
		
		if (localPCChannels == null || stream == null
				|| stream.getId().equals("")) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Stream is invalid."));
			return;
		}

		for (int i = 0; i < localPCChannels.size(); i++) {
			final ConferencePeerConnectionChannel peerConnectionChannel = localPCChannels
					.get(i);
			if (peerConnectionChannel.getStreamId().equals(stream.getId())) {
				Log.d(TAG, "UnPublish" + stream.getId());
				try {
					socketClient.sendMsg("unpublish", stream.getId(),
							new Ack() {
								@Override
								public void call(Object... args) {
									if (args[0].toString().equals("success")) {
										peerConnectionChannel.close();
										localPCChannels
												.remove(peerConnectionChannel);
										if (callback != null){
											callback.onSuccess(null);
										}
										return;
									} else if (callback != null)
										callback.onFailure(new WoogeenException(
												"Unpublish stream failed because server return invalid ack."));
								}
							});
				} catch (WoogeenException e) {
					if (callback != null)
						callback.onFailure(e);
				}
				return;
			}
		}
		
		if (callback != null)
			callback.onFailure(new WoogeenException("There is no established peerconection to unpublish stream."));
	}

	private void unpublish(final ExternalStream stream, final ActionCallback<Void> callback){
		if (stream == null || stream.getId().equals("")) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Stream is invalid."));
			return;
		}
		
		for (int i = 0; i < externalStreams.size(); i++) {
			final ExternalStream ss = externalStreams.get(i);

			// The match is by URL, not identity or id; the unpublish message still carries the id
			// of the stream passed in.
			if (ss.getUrl().equals(stream.getUrl())) {
				Log.d(TAG, "UnPublish rtsp stream " + stream.getUrl());

				try {
					socketClient.sendMsg("unpublish", stream.getId(),
							new Ack() {
								@Override
								public void call(Object... args) {
									if (args[0].toString().equals("success")) {
										
										externalStreams.remove(ss);
										if (callback != null){
											callback.onSuccess(null);
										}
										return;
									} else if (callback != null)
										callback.onFailure(new WoogeenException(
													"Unpublish stream failed because server return invalid ack."));
								}
							});
				} catch (WoogeenException e) {
					if (callback != null)
						callback.onFailure(e);
				}
				return;
			}
		}
		if (callback != null)
			callback.onFailure(new WoogeenException(
					"Cannot unpublish a stream which is not published yet."));
	}

	/**
	 * Overload method of subscribe(RemoteStream, ActionCallback). Similar to subscribe(RemoteStream, ActionCallback)
	 * except that developers could subscribe stream with different resolution.
	 * @param stream The remote stream to be subscribed.
	 * @param options The subscribe options.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public synchronized void subscribe(RemoteStream stream,
			SubscribeOptions options, ActionCallback<RemoteStream> callback) {
		
		if (stream == null || options == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Stream or subscribe option is null."));
			return;
		}
		
		// A resolution can only be requested from a mixed stream; 0 for both width and height
		// means no resolution request.
		if (options.getResolutionHeight() != 0 || options.getResolutionWidth() != 0) {
			if (!(stream instanceof RemoteMixedStream)) {
				if (callback != null)
					callback.onFailure(new WoogeenException("Can't set resolution option for a non-mixed stream."));
				return;
			}
		}
		
		if (!options.hasAudio() && !options.hasVideo()) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Can't subscribe a stream without video and audio."));
			return;
		}
		
		// Stored in a field and read by the subscribe below, then cleared, so one subscribe
		// with options at a time.
		this.subscribeOptions = options;
		subscribe(stream, callback);
		this.subscribeOptions = null;
	}


	/**
	 * Request for a remote stream. The subscribing action includes two phases:
	 * communicate with signaling server to negotiate codec, cryptography and
	 * connectivity information and create a PeerConnection to receive remote
	 * stream. In order to stop receiving remote stream, an unsubscribe()
	 * involving tearing down the PeerConnection and communicating with the
	 * signaling server to update the status, needs to be called. During
	 * subscribing, client will start to gather local ICE candidates immediately.
	 * Developers could check candidates information by {@link com.intel.webrtc.base.PeerConnectionClient.PeerConnectionClientObserver}.
	 * @param stream
	 *            The stream to be subscribed.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public synchronized void subscribe(final RemoteStream stream, final ActionCallback<RemoteStream> callback) {
		if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Client is not joined to a conference."));
			return;
		}

		// The stream id is the key in subscribeCallbacks, so a stream whose subscribe is still
		// pending is refused.
		if (stream == null ||
			stream.getId().equals("") || subscribeCallbacks.containsKey(stream.getId())) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Stream is invalid."));
			return;
		}
		

		for(int i = 0; i<remotePCChannels.size(); i++){
			if(remotePCChannels.get(i).getStreamId()
					.equals(stream.getId())){
				Log.d(TAG, "Already subscribed this stream.");
				if (callback != null)
					callback.onFailure(new WoogeenException("Stream is invalid."));	
				return;
			}
		}
		
		Log.d(TAG, "Subscribe " + stream.getId());
		
		try {
			
			boolean isAudioSet = stream.hasPublishedAudio();
			boolean isVideoSet = stream.hasPublishedVideo();
			boolean isResSet = false;
			
			JSONObject resolution = new JSONObject();
			JSONObject msgvideo = new JSONObject();
			
			if(subscribeOptions != null){
				
				// A track is asked for only if the options want it and the publisher sent it.
				isAudioSet = subscribeOptions.hasAudio()&& stream.hasPublishedAudio();
				isVideoSet = subscribeOptions.hasVideo()&& stream.hasPublishedVideo();
				
				if (subscribeOptions.getResolutionHeight() != 0 || subscribeOptions.getResolutionWidth() != 0) {
					isResSet = true;
					resolution.put("width", subscribeOptions.getResolutionWidth());
					resolution.put("height", subscribeOptions.getResolutionHeight());
					msgvideo.put("resolution", resolution);
					if(stream instanceof RemoteMixedStream){
						RemoteMixedStream mixedStream = (RemoteMixedStream) stream;
						// The requested width and height must match one of the mixed stream's
						// supported resolutions exactly; otherwise the subscribe fails before
						// anything is sent.
						List<Hashtable<String, Integer>> resolutions = mixedStream.getSupportedResolutions();
						boolean isFind= false;
						for(Hashtable<String, Integer> reso : resolutions){
							if((reso.get("width").intValue()== subscribeOptions.getResolutionWidth()) &&
									(reso.get("height").intValue()== subscribeOptions.getResolutionHeight())){
								isFind= true;
								break;
							}
						}
						
						if(!isFind){
							if (callback != null)
								callback.onFailure(new WoogeenException("Resolution is not supported."));
							return;
						}
					}
					
				}
			}
			JSONObject msg = new JSONObject();
			msg.put("streamId", stream.getId());
			msg.put("audio", isAudioSet);
			// video is false, true, or an object carrying the resolution when one was set.
			msg.put("video", isVideoSet ? (isResSet?msgvideo:true):false);

			// Registered before sending so the duplicate check above covers the wait for the ack.
			subscribeCallbacks.put(stream.getId(), callback);
			
			final boolean isVideoSetF = isVideoSet;
			final boolean isAudioSetF = isAudioSet;
			final VideoCodec videoCodecF = subscribeOptions ==
							null?DEFAULT_VIDEOCODEC:subscribeOptions.getVideoCodec();
			
			
			socketClient.sendMsg("subscribe", msg, "", new Ack() {
				@Override
				public void call(Object... args) {
					// Server return error or timeout, cancel subscribe and
					// notify client.
					if (args[0] != null
							&& (args[0].toString().equals("error") || args[0]
									.toString().equals("timeout"))) {
						if (callback != null)
							callback.onFailure(new WoogeenException(
									"Server replied with error message: "
											+ args[0].toString()));
						subscribeCallbacks.remove(stream.getId());
						return;
					}
					// Otherwise, continue subscribing.
					ConferencePeerConnectionChannel.setVideoCodecInternal(videoCodecF);
					ConferencePeerConnectionChannel peerConnection = new ConferencePeerConnectionChannel(socketClient, ConferenceClient.this, stream, isVideoSetF, isAudioSetF);
					
					remotePCChannels.add(peerConnection);
					peerConnection.sendOffer();
					// The callback is invoked later through onStreamActionSuccess.
				}
			});
		} catch (WoogeenException e) {
			if (callback != null)
				callback.onFailure(e);
		} catch (JSONException e) {
			// Should not reach here.
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
		}
	}

	/**
	 * Stop receiving remote stream. This method involves closing the {@link com.intel.webrtc.conference.ConferencePeerConnectionChannel}
	 * related to remote stream and unsubscribe the stream on the server. 
	 * @param stream The stream to be unsubscribed.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public synchronized void unsubscribe(RemoteStream stream, ActionCallback<Void> callback) {
		try {
			if (state != RoomState.CONNECTED) {
				throw new WoogeenException("Client is not joined to a conference.");
			}
			
			if (remotePCChannels == null || stream == null ||
				stream.getId().equals("")) {
				throw new WoogeenException("Stream is invalid.");
			}
			
			for (int i = 0; i < remotePCChannels.size(); i++) {
				ConferencePeerConnectionChannel peerConnectionChannel = remotePCChannels.get(i);
				if (peerConnectionChannel.getStreamId().equals(stream.getId())) {
					Log.d(TAG, "UnSubscribe" + stream.getId());
					// Unlike unpublish, this does not wait for a server ack; the channel is closed
					// and success is reported at once.
					socketClient.sendMsg("unsubscribe", stream.getId());
					peerConnectionChannel.close();
					remotePCChannels.remove(peerConnectionChannel);
					if (callback != null)
						callback.onSuccess(null);
					return;
				}
			}
			if (callback != null)
				callback.onFailure(new WoogeenException("Invalid remote stream."));
		} catch (WoogeenException e) {
			if (callback != null)
				callback.onFailure(e);
		}
	}
	
	public void startRecorder(ActionCallback<RecordAck> callback){
		
		if (state == RoomState.CONNECTED ) {
			startRecorder(null, callback);
		} else {
			if (callback != null)
				callback.onFailure(new WoogeenException("Client is not joined to a conference."));
			return;
		}	
	}

	/**
	 * Start recording a Mixed stream. Developers could choose to record either entire mixed stream or
	 * part of the stream in which only some audio/video streams are involved. If you would like to record
	 * an individual stream, you should call the method by passing a RecordOptions instance with audio stream
	 * ID specified  or with video stream ID specified.
	 * The record could last forever unless stopRecorder() function is called or exceed the duration limit of the server.
	 * @param options Record options.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void startRecorder(RecordOptions options,
			final ActionCallback<RecordAck> callback) {
		if (state == RoomState.CONNECTED) {

			try {
				
				JSONObject msg = new JSONObject();

				if (options != null) {
					if(!options.getRecorderId().equals("")){
						msg.put("recorderId", options.getRecorderId());
					}
					if(!options.getAudioStreamId().equals("")){
						msg.put("audioStreamId", options.getAudioStreamId());
					}
					if(!options.getVideoStreamId().equals("")){
						msg.put("videoStreamId", options.getVideoStreamId());
					}
					
					// Anything other than OPUS is sent as pcmu, and anything other than VP8 as
					// h264.
					String audioCodec = options.getAudioCodec().equals(AudioCodec.OPUS)?"opus":"pcmu";
					msg.put("audioCodec", audioCodec);
					
					String videoCodec = options.getVideoCodec().equals(VideoCodec.VP8)?"vp8":"h264";
					msg.put("videoCodec", videoCodec);
				}
				
				socketClient.sendMsg("startRecorder", msg,
						new Ack() {
							@Override
							public void call(Object... args) {
								Log.d(TAG, "startRecorder");
								if (callback == null)
									return;
								try {
									if (args[0].toString().equals("success")) {
										// This ack expects a JSONObject at args[1]; the external
										// output acks parse args[1] as a string instead.
										JSONObject result = (JSONObject) args[1];
										RecordAck ack = new RecordAck();
										ack.setPath(result.getString("path"));
										ack.setRecorderId(result.getString("recorderId"));
										callback.onSuccess(ack);
									} else {
										String error = (String) args[1].toString();
										callback.onFailure(new WoogeenException(error));
									}
								} catch (JSONException e) {
									if (callback != null)
										callback.onFailure(new WoogeenException("Start recorder failed."));
									return;
								}
							}

						});
			} catch (WoogeenException e) {
				if (callback != null)
					callback.onFailure(e);
			} catch (JSONException e) {
				if (callback != null)
					callback.onFailure(new WoogeenException("Start recorder failed" + e.getMessage()));
			}
		} else {
			if (callback != null
					)
				callback.onFailure(new WoogeenException(
						"Client is not joined to a conference."));
			return;
		}
	}

	/**
	 * Stop the recording of a Mixed stream.
	 * @param options Record options carrying the record ID that would be stopped.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void stopRecorder(RecordOptions options,
			final ActionCallback<RecordAck> callback) {
		if (state == RoomState.CONNECTED) {

			try {
				JSONObject msg = new JSONObject();

				// A recorder id is required, because it picks which recording to stop.
				if (options == null || options.getRecorderId().equals("")){				
					if (callback != null)
						callback.onFailure(new WoogeenException("Stop recorder failed. Need options."));
					return;
				}else
					msg.put("recorderId", options.getRecorderId());

				socketClient.sendMsg("stopRecorder", msg,
						new Ack() {
							@Override
							public void call(Object... args) {
								Log.d(TAG, "stopRecorder");
								if (callback == null)
									return;
								try {
									if (args[0].toString().equals("success")) {
										JSONObject result = (JSONObject) args[1];
										RecordAck ack = new RecordAck();
										ack.setRecorderId(result.getString("recorderId"));
										callback.onSuccess(ack);
									} else {
										String error = (String) args[1].toString();
										callback.onFailure(new WoogeenException(error));
									}
								} catch (JSONException e) {
									if (callback != null)
										callback.onFailure(new WoogeenException("Stop recorder failed."));
									return;
								}
							}

						});
			} catch (WoogeenException e) {
				if (callback != null)
					callback.onFailure(e);
			} catch (JSONException e) {
				if (callback != null)
					callback.onFailure(new WoogeenException("Stop recorder failed." + e.getMessage()));
			}
		} else {
			if (callback != null
					)
				callback.onFailure(new WoogeenException(
						"Client is not joined to a conference."));
			return;
		}	
	}
	
	/**
	 * Leave from a conferenceClient and return the connect result through ActionCallback&ltVoid&gt, including non-recoverable
	 * error. This function may involve disconnecting from the signaling server, closing active PeerConnections
	 * to prevent any future publishing or subscribing and disconnecting from message server, etc.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void leave(ActionCallback<Void> callback) {
		if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException(
						"Client is not joined to a conference."));
			return;
		}
		Log.d(TAG, "DisConnect");
		// Only the socket is closed here; peer channels and pending callbacks are handled in
		// onRoomDisconnect.
		socketClient.disconnect();

		users.clear();
		remoteStreams.clear();
		externalStreams.clear();

		if (callback != null)
			callback.onSuccess(null);

	}

	void onRoomConnected(final User user) {
		if (connectCallback != null)
			connectCallback.onSuccess(user);
		connectCallback = null;
	}

	/**
	 * The client is reset so a later join() starts clean.
	 */
	void onRoomConnectFailed(final Exception e) {
		if (connectCallback != null)
			connectCallback.onFailure(new WoogeenException(e.getMessage()));
		connectCallback = null;
		socketClient.disconnect();
		users.clear();
		remoteStreams.clear();
		externalStreams.clear();
	}

	void onStreamRemoved(Stream stream) {
		for (ConferenceClientObserver observer : roomClientObservers) {
			// TODO: This cast should be removed.
			observer.onStreamRemoved((RemoteStream) stream);
		}
	}

	void onStreamUpdated(final JSONObject msg) {
		if (msg == null || !msg.has("id") || !msg.has("event")) {
			Log.d(TAG, "Stream update message is invalid.");
			return;
		}

		try {
			final String streamId = msg.getString("id");
			final String event = msg.getString("event");
			// getString throws if "data" is missing, which ends up in the catch below and only
			// logs.
			final String data = msg.getString("data");

			for (int i = 0; i < remoteStreams.size(); i++) {
				RemoteStream stream = remoteStreams.get(i);
				if (stream.getId().equals(streamId)) {
					if (!(stream instanceof RemoteMixedStream)) {
						Log.d(TAG,	"Stream update event only supports mixed stream");
						return;
					}
					
					// VideoLayoutChanged is the only event handled, and only for mixed streams.
					if(!event.equals("VideoLayoutChanged")){
						Log.d(TAG,	"Unsupported event");
						return;
					}
					
					((RemoteMixedStream) stream).onVideoLayoutChanged(data);
					return;
				}
			}			
			Log.d(TAG, "Invalid stream or type.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tears down every channel and fails every pending publish/subscribe callback, then marks the
	 * room DISCONNECTED so join() can be called again. Channels are closed before callbacks fire,
	 * so a callback that calls publish() sees no stale channel.
	 */
	void onRoomDisconnect() {
		// Leave before publish complete(without receiving ack from server)
		while (localPCChannels != null && localPCChannels.size() > 0) {
			ConferencePeerConnectionChannel peerConnection = localPCChannels.get(0);
			peerConnection.close();
			localPCChannels.remove(peerConnection);
		}
		// Leave before subscribe complete(without receiving ack from server)
		while (remotePCChannels != null && remotePCChannels.size() > 0) {
			ConferencePeerConnectionChannel peerConnection = remotePCChannels
					.get(0);
			peerConnection.close();
			remotePCChannels.remove(peerConnection);
		}

		// Callbacks still in the table belong to offers that never reached onStreamActionSuccess
		// or onStreamActionFailed.
		if (publishCallbacks != null && publishCallbacks.size() > 0)
			invokeFailureOnAllCallbacks(ConferenceStreamAction.PUBLISH,
					new WoogeenException("Left conference before publish complete."));

		if (subscribeCallbacks != null && subscribeCallbacks.size() > 0)
			invokeFailureOnAllCallbacks(ConferenceStreamAction.SUBSCRIBE,
					new WoogeenException("Left conference before subscribe complete."));

		// Must come after the callbacks fire: a callback that calls join() right away would
		// otherwise be refused while the state is still CONNECTED.
		changeState(RoomState.DISCONNECTED);
		users.clear();
		remoteStreams.clear();
		externalStreams.clear();
	}

	/**
	 * Final step of publish/subscribe, reached after the offer exchange. Publish callbacks are
	 * keyed by media stream label and subscribe callbacks by stream id, the same keys publish()
	 * and subscribe() used when storing them.
	 */
	void onStreamActionSuccess(ConferenceStreamAction action, Stream stream) {
		switch (action) {
		case PUBLISH:
			ActionCallback<Void> publishCallback = publishCallbacks.get(stream.getMediaStream().label());
			if (publishCallback != null)
				publishCallback.onSuccess(null);
			publishCallbacks.remove(stream.getMediaStream().label());
			break;
		case SUBSCRIBE:
			ActionCallback<RemoteStream> subscribeCallback = subscribeCallbacks.get(stream.getId());
			if (subscribeCallback != null)
				subscribeCallback.onSuccess((RemoteStream) stream);
			subscribeCallbacks.remove(stream.getId());
			// Options given to subscribe(stream, options, cb) apply to one subscription only;
			// clearing them here stops a later plain subscribe() from inheriting the resolution or
			// codec.
			subscribeOptions = null;
			break;
		default:
			break;
		}
	}

	/**
	 * Mirror of onStreamActionSuccess. subscribeOptions was already cleared when the subscribe
	 * call returned, so the next plain subscribe() does not use the options from the failed call.
	 */
	void onStreamActionFailed(ConferenceStreamAction action, Stream stream, WoogeenException e) {
		String streamId = stream.getId();
		switch (action) {
		case PUBLISH:
			ActionCallback<Void> publishCallback =publishCallbacks.get(stream.getMediaStream().label());
			if (publishCallback != null)
				publishCallback.onFailure(e);
			publishCallbacks.remove(stream.getMediaStream().label());
			break;
		case SUBSCRIBE:
			ActionCallback<RemoteStream> subscribeCallback = subscribeCallbacks.get(streamId);
			if (subscribeCallback != null)
				subscribeCallback.onFailure(e);
			subscribeCallbacks.remove(stream.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Each entry is removed while being iterated, through the iterator, so both tables end up
	 * empty. A callback that re-enters publish or subscribe would change the table during this
	 * loop.
	 */
	@SuppressWarnings("unchecked")
	void invokeFailureOnAllCallbacks(ConferenceStreamAction action, WoogeenException e) {
		switch (action) {
		case PUBLISH:
			if (publishCallbacks == null)
				return;
			Iterator<Map.Entry<String, ActionCallback<Void>>> iterator = publishCallbacks.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, ActionCallback<Void>> entry = iterator.next();
				if (entry.getValue() != null) {
					entry.getValue().onFailure(e);
				}
				iterator.remove();
			}
			break;
		case SUBSCRIBE:
			if (subscribeCallbacks == null)
				return;
			Iterator<Map.Entry<String, ActionCallback<RemoteStream>>> iteratorRemote = subscribeCallbacks.entrySet().iterator();
			while (iteratorRemote.hasNext()) {
				Map.Entry<String, ActionCallback<RemoteStream>> entry = iteratorRemote.next();
				if (entry.getValue() != null) {
					entry.getValue().onFailure(e);
				}
				iteratorRemote.remove();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Get the statistics of a given stream. 
	 * @param stream The stream to get stats.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void getConnectionStats(Stream stream, ActionCallback<ConnectionStats> callback){
		if(stream == null || stream.getId().equals("")){
			if(callback != null) callback.onFailure(new WoogeenException("Invalid stream."));
			return;
		}
		
	    boolean found = false;
		String streamId = stream.getId();
		
		// Published channels are searched first; if both lists have the same id, only the
		// published channel's stats are returned.
		for(ConferencePeerConnectionChannel channel : localPCChannels){
			if(channel.getStreamId().equals(streamId)){
				channel.getStats(callback);
				found = true;
				break;
			}
		}
		
		for(ConferencePeerConnectionChannel channel : remotePCChannels){
		    if (found)
			break;
			
			if(channel.getStreamId().equals(streamId)){
				channel.getStats(callback);
				found = true;
				break;
			}
		}
		
		if(!found){
		    if(callback != null) callback.onFailure(new WoogeenException("There is no peerconnection channel to get statistics of the stream"));
		}
	}

	/**
	 * Send broadcast message to all the connected clients.
	 * @param message Message content.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void send(String message, ActionCallback<Void> callback){
		send(message, null, callback);
	}
	
	/**
	 * Send message to designated client in the session. If the target user could not be find,
	 * fail method should be invoked and the error message will be returned.
	 * @param message Message content.
	 * @param receiver The targeted client ID.
	 * @param callback The method will be called when either success or fail the method.
	 */
	public void send(String message, String receiver, ActionCallback<Void> callback){
		if(message == null){
			if(callback != null)
				callback.onFailure(new WoogeenException("message cannot be null."));
			return;
		}
	
		if (state != RoomState.CONNECTED) {
			if(callback != null)
				callback.onFailure(new WoogeenException("Client is not joined to a conference."));
			return;
		}
		
		try{
			JSONObject msg = new JSONObject();
			msg.put("type", "data");
			msg.put("data", message);
			// A null receiver means broadcast, sent as "all".
			if(receiver!=null)
				msg.put("receiver", receiver);
			else
				msg.put("receiver", "all");
			
			socketClient.sendMsg("customMessage", msg, new Ack() {

			@Override
			public void call(Object... args) {
				try{
					if(args[0].toString().equals("success")){
						if(callback!=null) callback.onSuccess(null);
					}else{
						if(callback!=null) callback.onFailure(new WoogeenException("Send message failed. Server returns: "+args[0].toString()));
					}
				}catch(Exception e){
					if(callback!=null) callback.onFailure(new WoogeenException("Send message failed."));
				}
			}

			});
		}catch(JSONException e){
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
		} catch (WoogeenException e) {
			if (callback != null)
				callback.onFailure(e);
		}
	}
	
	////////////////////////////////
	// private interfaces
	////////////////////////////////
	void changeState(RoomState s) {
		if (state != s) {
			Log.d(TAG, "Change State=" + s);
			state = s;
		}
	}
	
	/**
	 * Indexes the two lists as one range: i below localPCChannels.size() is a published channel,
	 * the rest are subscribed ones. Example: with 2 local and 3 remote channels, i = 3 maps to
	 * remotePCChannels.get(1).
	 */
	void removePeerConnectionChannel(String streamId) {
		// Invalid channel, return.
		if (remotePCChannels == null )
			return;

		// Only the first channel with a matching id is handled, because the method returns right
		// after it.
		for (int i = 0; i < (localPCChannels.size()+remotePCChannels.size()); i++) {
			ConferencePeerConnectionChannel peerConnectionChannel = null;
			if( i< localPCChannels.size()){
				peerConnectionChannel = localPCChannels.get(i);
			}else{
				peerConnectionChannel = remotePCChannels.get(i - localPCChannels.size());
			}
			
			if (peerConnectionChannel.getStreamId().equals(streamId)) {
				peerConnectionChannel.close();
				
				String cmd = "unsubscribe";
				// localPCChannels.size() is read again here before anything is removed, so the
				// branch agrees with the one used for lookup. Moving the remove above this test
				// would send "unsubscribe" for the last local channel.
				if(i< localPCChannels.size()){
					localPCChannels.remove(peerConnectionChannel);
					cmd="unpublish";
				}else{
					remotePCChannels.remove(peerConnectionChannel);
				}
					
				try {
					// A send failure is only logged; the channel is already closed and dropped
					// from the list either way.
					socketClient.sendMsg(cmd, streamId);
				} catch (WoogeenException e) {
					e.printStackTrace();
				}
				return;
			}
		}
	
	}

	/**
	 * The contains() check means a channel registered more than once is kept only once.
	 */
	void addLocalPeerConnectionChannel(ConferencePeerConnectionChannel channel) {
		if(channel == null)
			return;

		if(localPCChannels == null ){
			localPCChannels = new CopyOnWriteArrayList<ConferencePeerConnectionChannel>();
		}

		if(!localPCChannels.contains(channel))
			localPCChannels.add(channel);
	}
	
	/*
	 * Process Stream video operations
	 */
	/**
	 * Pause video track for a published stream for this client..
	 * @param stream
	 *            The stream to be paused.
	 */
	public void pauseVideo(final Publishable stream,
			final ActionCallback<Void> callback) {
		if (stream == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot pause video on a NULL stream."));
			return;
		}

		processStreamSetting(stream.getId(), true,
				ConferenceClient.MSG_VIDEO_OFF, callback);
	}

	/**
	 * Pause video track for a subscribed stream.
	 * @param stream
	 *            The stream to be paused.
	 */
	public void pauseVideo(final RemoteStream stream,
			final ActionCallback<Void> callback) {
		if (stream == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot pause video on a NULL stream."));
			return;
		}
		processStreamSetting(stream.getId(), false,
				ConferenceClient.MSG_VIDEO_OFF, callback);
	}
	
	
	/**
	 * Resume paused video track for a published stream.
	 * @param stream
	 *            The stream to be resumed.
	 */
	public void playVideo(final Publishable stream,
			final ActionCallback<Void> callback) {
		if (stream == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot play video on a NULL stream."));
			return;
		}
		processStreamSetting(stream.getId(), true,
				ConferenceClient.MSG_VIDEO_ON, callback);
	}

	/**
	 * Resume paused video track for a subscribed stream.
	 * @param stream
	 *            The stream to be resumed.
	 */
	public void playVideo(final RemoteStream stream,
			final ActionCallback<Void> callback) {
		if (stream == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot play video on a NULL stream."));
			return;
		}
		
		processStreamSetting(stream.getId(), false,
				ConferenceClient.MSG_VIDEO_ON, callback);
	}

	/**
	 * Pause audio track for a published stream.
	 * @param stream
	 *            The stream to be paused.
	 */
	public void pauseAudio(final Publishable stream,
			final ActionCallback<Void> callback) {
		if (stream == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot pause audio on a NULL stream."));
			return;
		}

		processStreamSetting(stream.getId(), true,
				ConferenceClient.MSG_AUDIO_OFF, callback);
	}

	/**
	 * Pause audio track for a subscribed stream.
	 * @param stream
	 *            The stream to be paused.
	 */
	public void pauseAudio(final RemoteStream stream,
			final ActionCallback<Void> callback) {
		if (stream == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot pause audio on a NULL stream."));
			return;
		}

		processStreamSetting(stream.getId(), false,
				ConferenceClient.MSG_AUDIO_OFF, callback);
	}

	/**
	 * Resume paused audio track for a published stream.
	 * @param stream
	 *            The stream to be resumed.
	 */
	public void playAudio(final Publishable stream,
			final ActionCallback<Void> callback) {
		if (stream == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot play audio on a NULL stream."));
			return;
		}

		processStreamSetting(stream.getId(), true,
				ConferenceClient.MSG_AUDIO_ON, callback);
	}

	/**
	 * Resume paused audio track for a subscribed stream.
	 * @param stream
	 *            The stream to be resumed.
	 */
	public void playAudio(final RemoteStream stream,
			final ActionCallback<Void> callback) {
		if (stream == null) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Cannot play audio on a NULL stream."));
			return;
		}

		processStreamSetting(stream.getId(), false,
				ConferenceClient.MSG_AUDIO_ON, callback);
	}
	
	/**
	 * Pause and play are sent as control messages; isLocal picks the "out" or "in" direction and
	 * which lists are checked for the id.
	 */
	private void processStreamSetting(String id, boolean isLocal, int action, final ActionCallback<Void> callback)
	{
		if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException("client is not connected to any room."));
			return;
		}

		if (id == null || id.equals("")) {
			if (callback != null)
				callback.onFailure(new WoogeenException("stream id is invalid."));
			return;
		}

		boolean isValid = false;
		
		try {
			if (isLocal) {
				for (int i = 0; i < localPCChannels.size(); i++) {
					ConferencePeerConnectionChannel channel = localPCChannels.get(i);
					if (channel.getStreamId().equals(id)) {
						isValid = true;
						break;
					}
				}
				
				for (int i = 0; i < externalStreams.size(); i++) {
					ExternalStream ss = externalStreams.get(i);
					if (ss.getId().equals(id)) {
						isValid = true;
						break;
					}
				}
			} else {
				for (int i = 0; i < remotePCChannels.size(); i++) {
					ConferencePeerConnectionChannel channel = remotePCChannels.get(i);
					if (channel.getStreamId().equals(id)) {
						isValid = true;
						break;
					}
				}
			}
			
			if (!isValid) {
				if (callback != null)
					callback.onFailure(new WoogeenException("invalid stream."));
				return;
			}
			
			JSONObject msg = mkCtrlPayload(id, isLocal, action);
			if (msg == null) {
				if (callback != null)
					callback.onFailure(new WoogeenException("failed to generate JSON message."));
				return;
			}

			socketClient.sendMsg("customMessage", msg, new Ack() {
				@Override
				public void call(Object... args) {
					if (args[0].toString().equals("success")) {
						if (callback != null)
							callback.onSuccess(null);						
					} else {
						if (callback != null)
							callback.onFailure(new WoogeenException("stream setting failed." + args[1].toString()));
					}
				}
			});		
		} catch (WoogeenException e) {
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getMessage()));			
		} catch (JSONException e) {
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getMessage()));						
		} catch (Exception e) {
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getMessage()));						
		}
	}
	

	/**
	 * Example: isLocal=false with MSG_AUDIO_OFF gives action "audio-in-off".
	 */
	private JSONObject mkCtrlPayload(String streamId, boolean isLocal, int action) throws Exception {
		JSONObject payload = new JSONObject();
		payload.put("streamId", streamId);

		String direction = (isLocal) ? "out" : "in";
		switch (action) {
		case ConferenceClient.MSG_VIDEO_OFF:
			payload.put("action", "video-" + direction + "-off");
			break;
		case ConferenceClient.MSG_VIDEO_ON:
			payload.put("action", "video-" + direction + "-on");
			break;
		case ConferenceClient.MSG_AUDIO_OFF:
			payload.put("action", "audio-" + direction + "-off");
			break;
		case ConferenceClient.MSG_AUDIO_ON:
			payload.put("action", "audio-" + direction + "-on");
			break;
		default:
			throw new WoogeenException("unknown action message");
		}
		
		JSONObject json = new JSONObject();
		json.put("type", "control");
		json.put("payload", payload);
		
		return json;
	}

	int getMaxVideoBw() {
		return maxVideoBw;
	}

	int getMaxAudioBw() {
		return maxAudioBw;
	}
	
	VideoCodec getVideoCodec(){
		return videoCodec;
	}
	
	/**
	 * This returns the live internal list, which leave() and disconnect handling clear.
	 */
	public List<User> getUsers() {
		return users;
	}

	public List<RemoteStream> getRemoteStreams() {
		return remoteStreams;
	}
	
	public void getRegion(RemoteStream stream, final ActionCallback<String> callback) {
	    	if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Conference is not connected."));
			return;
		}
		if(stream == null){
			if (callback != null)
				callback.onFailure(new WoogeenException("stream is invalid."));
			return;
		}
		
		Log.d(TAG, "getRegion: "+ stream.getId());
		
		JSONObject msg = null;
		try {
			msg = new JSONObject();
			msg.put("id", stream.getId());
			socketClient.sendMsg("getRegion", msg, new Ack(){
					@Override
					public void call(Object... args) {
						if (!args[0].toString().equals("success")) {
							if (callback != null)
								callback.onFailure(new WoogeenException(args[1].toString()));
							return;
						}

						try {
							String region = ((JSONObject)args[1]).getString("region");
							if(callback != null) callback.onSuccess(region);
						} catch (JSONException e) {
							if (callback != null)
								callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
							return;
						}			
					}
					
				});
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null)
				callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		} catch (WoogeenException e) {
			if (callback != null)
				callback.onFailure(e);
			return;
		}	
	}
	
	public void setRegion(RemoteStream stream, String region, final ActionCallback<Void> callback) {
	    if (state != RoomState.CONNECTED) {
			if (callback != null)
				callback.onFailure(new WoogeenException("Conference is not connected."));
			return;
		}
		if(stream == null || region == null){
			if (callback != null)
				callback.onFailure(new WoogeenException("stream or region is invalid."));
			return;
		}

		JSONObject msg = null;
		try {
			msg = new JSONObject();
			msg.put("id", stream.getId());
			msg.put("region", region);
			Log.d(TAG, "setRegion");
			socketClient.sendMsg("setRegion", msg, new Ack(){
					@Override
					public void call(Object... args) {
						if (!args[0].toString().equals("success")) {
							if (callback != null)
								callback.onFailure(new WoogeenException(args[1].toString()));
							return;
						}
						
						if(callback != null) callback.onSuccess(null);
					}});
		} catch (JSONException e) {
			e.printStackTrace();
			if(callback!=null) callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
			return;
		} catch (WoogeenException e) {
			if(callback!=null) callback.onFailure(e);
			return;
		}	
	}
	
	/**
	 * Called when messages come
	 * @param isPublish
	 * @param id
	 * @param msg
	 */
	@Override
	public void onMessage(boolean isPublish, String id, String msg) {
		
		ConferencePeerConnectionChannel peerConnectionChannel = null;
		
		if(isPublish){
			for(ConferencePeerConnectionChannel pcc : localPCChannels){
				if(pcc.getStreamId().equals(id)){
					peerConnectionChannel = pcc;
					break;
				}
			}
		}else{
			for(ConferencePeerConnectionChannel pcc : remotePCChannels){
				if(pcc.getStreamId().equals(id)){
					peerConnectionChannel = pcc;
					break;
				}
			}
		}
	
		if(peerConnectionChannel!=null) peerConnectionChannel.onMessage(msg);
		
	}

	/**
	 * Observer used to get callbacks of {@link ConferenceClient}.
	 *
	 */
	public interface ConferenceClientObserver {
		/**
		 * Triggered when new user joining the conference.
		 * @param user
		 *            The participating user. Refer to {@link User} for details.
		 */
		public void onUserJoined(User user);

		/**
		 * Triggered when some user left the conference.
		 * @param user
		 *            The participating user. Refer to {@link User} for details.
		 */
		public void onUserLeft(User user);

		/**
		 * Triggered when a new stream is added to the conference.
		 * @param stream
		 *            The new stream. Refer to {@link RemoteStream} for details.
		 */
		public void onStreamAdded(RemoteStream stream);

		/**
		 * Triggered when a stream is removed from the conference.
		 * @param stream
		 *            The removed stream. Refer to {@link RemoteStream} for
		 *            details.
		 */
		public void onStreamRemoved(RemoteStream stream);
		
		/**
		 * Triggered when recorder is started.
		 * @param recorderId
		 *            Recorder Id as the identifier of recorder.
		 */
		public void onRecorderAdded(String recorderId);
		
		/**
		 * Triggered when recorder is stopped.
		 * @param recorderId
		 *            Recorder Id as the identifier of recorder.
		 */
		public void onRecorderRemoved(String recorderId);
		
		/**
		 * Triggered when recorder file container changed, for example h264 to h265.
		 * @param recorderId
		 *            Recorder Id as the identifier of recorder.
		 */
		public void onRecorderContinued(String recorderId);

		/**
		 * Triggered when a stream receives a message from the conference.
		 * @param message message.
		 * @param from message sender.
		 * @param to message receiver.
		 */
		public void onMessageReceived(String message, String from, boolean to);

		/**
		 * Triggered when the connection to the signaling server is broken.
		 */
		public void onServerDisconnected();
	}
}
