/*
 * Manages one client's peer-to-peer chat sessions on top of a signaling channel. It keeps one
 * P2PPeerConnectionChannel per remote peer id in a table and moves each channel through OFFERED,
 * PENDING, MATCHED, CONNECTING and CONNECTED as invitation, acceptance, denial and closing
 * messages go back and forth. Outgoing control messages are JSON objects with a "type" field sent
 * through the signaling client. Incoming ones arrive in onMessage and are routed to the signaling,
 * stream-type or peer-message handlers. connect must succeed first: most public calls check the
 * client state, and events reach registered observers on freshly started threads.
 */
package com.intel.webrtc.p2p;

import android.util.Log;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.ConnectionStats.AudioLevels;
import com.intel.webrtc.base.LocalStream;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.base.WoogeenIllegalArgumentException;
import com.intel.webrtc.p2p.P2PPeerConnectionChannel.PeerConnectionState;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * The PeerClient Object contains the basic function to API defined in PeerConnectionChannel.
 * It's a higher level encapsulation of <em>PeerConnectionChannel</em>.
 */
public final class PeerClient implements SignalingChannelInterface.SignalingChannelObserver {
    private final static String TAG = "WooGeen-PeerClient";
    public static final String CLIENT_VERSION_VALUE = "3.2";
    /**
     * User-agent JSON sent as the "ua" field of chat-invitation and chat-accepted messages. The
     * version constant is joined in without quotes, so it parses as a JSON number. The runtime
     * name is empty, so a receiver running dispatchPeerMessage gets a false runtime-name flag for
     * messages from this client.
     */
    private final String uaString = "{"+
            "\"runtime\":{\"name\":\"\",\"version\":\"\"},"+
            "\"sdk\":{\"type\":\"Android\",\"version\":" + CLIENT_VERSION_VALUE + "}"+
            "}";
    /**
     * Bandwidth limits taken from the last PublishOptions, read back through getMaxVideoBw and
     * getMaxAudioBw. They stay 0 until the four-argument publish runs, and they are shared by
     * every peer rather than kept per channel.
     */
    private int maxVideoBw = 0, maxAudioBw = 0;

    /**
     * Client lifecycle: connect moves DISCONNECTED to CONNECTING, then to CONNECTED or back to
     * DISCONNECTED. A successful disconnect and onServerDisconnected both return to DISCONNECTED.
     */
    enum PeerClientState {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    /**
     * Communication channel interface between client and signaling server.
     */
    private SignalingChannelInterface signalingClient;
    /**
     * state of <em>PeerClient</em>, which will change during its life time.
     */
    private PeerClientState peerState = PeerClientState.DISCONNECTED;
    /**
     * A channel between local and remote peer.
     */
    private Hashtable<String, P2PPeerConnectionChannel> peerConnectionChannelsHashTable =
            new Hashtable<String, P2PPeerConnectionChannel>();

    /**
     * Stream id to kind, filled by incoming "stream-type" messages. Entries are only added here,
     * never removed, so an id keeps its last reported kind.
     */
    Hashtable<String, StreamType> streamTypeHashtable =
            new Hashtable<String, StreamType>();
    /**
     * Stays null until a connect result is parsed. It is compared with remote ids in
     * dispatchPeerMessage to settle simultaneous invitations.
     */
    String selfId;    // Identification of local peer.

    /**
     * Observer of <em>PeerClient</em>.
     */
    private List<PeerClientObserver> peerObservers = new CopyOnWriteArrayList<PeerClientObserver>();

    /**
     * Constructor of <em>PeerClient</em>.
     */
    public PeerClient(PeerClientConfiguration configuration, SignalingChannelInterface signalingClient) {
        this.signalingClient = signalingClient;
        // Registering first means incoming messages and server-disconnect events reach this client
        // from the start; a null signaling client throws here.
        this.signalingClient.addObserver(this);
        // Applied after the channel is stored, so a null configuration still sets up defaults.
        configure(configuration);
    }

    /**
     * Configure the PeerConnectionChannel.
     */
    private void configure(PeerClientConfiguration configuration) {
        // A null configuration falls back to the default PeerClientConfiguration rather than
        // failing.
        if (configuration == null)
            configuration = new PeerClientConfiguration();
        // The codec and ICE servers go to static methods of P2PPeerConnectionChannel, so they
        // apply at class level rather than to this client alone.
        P2PPeerConnectionChannel.setVideoCodecInternal(configuration.getVideoCodec());
        for (PeerConnection.IceServer iceServer : configuration.getIceServers())
            P2PPeerConnectionChannel.addIceServerInternal(iceServer);
    }

    /**
     * Add Observer to the PeerClient
     */
    public void addObserver(PeerClientObserver observer) {
        // The list allows duplicates, so adding the same observer twice delivers each event to it
        // twice.
        peerObservers.add(observer);
    }

    /**
     * Remove Observer to the PeerClient
     */
    public void removeObserver(PeerClientObserver observer) {
        peerObservers.remove(observer);
    }

    /**
     * Connect to signaling server. If connects successfully, an ID string will be provided to
     * onSuccess() of callback, otherwise an error will be sent to onFailure().
     */
    public synchronized void connect(String token, final ActionCallback<String> callback) {
        // Both CONNECTING and CONNECTED are rejected, so only one connect attempt can be in flight
        // at a time; the method is synchronized with disconnect.
        if (peerState != PeerClientState.DISCONNECTED) {
            if (callback != null) {
                callback.onFailure(new WoogeenP2PException(
                        "PeerClient is connected or connecting to a signaling server.",
                        WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            }
            return;
        }

        // Both null and empty tokens fail immediately, with no state change.
        if (token == null || token.equals("")) {
            if (callback != null) {
                callback.onFailure(new WoogeenIllegalArgumentException("Token is invalid."));
            }
            return;
        }

        if (signalingClient == null) {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Signaling channel is invalid."));
            }
            return;
        }

        // The state is set before the asynchronous call, so a second connect made before the
        // result arrives is rejected by the check above.
        changeState(PeerClientState.CONNECTING);

        final ActionCallback<String> oldCallback = callback;
        // The signaling result arrives later on the signaling client's callback; everything below
        // runs at that point, not during this call.
        signalingClient.connect(token, new ActionCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Order matters: the state becomes CONNECTED and the caller's callback runs before
                // selfId is parsed, so code run inside that callback still sees the previous
                // selfId.
                changeState(PeerClientState.CONNECTED);
                if (oldCallback != null)
                    oldCallback.onSuccess(result);
                // The result is expected to be JSON with a "uid" string. If it is not, the error
                // is only printed, selfId keeps its old value, and the client still counts as
                // connected.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    selfId = jsonObject.getString("uid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(WoogeenException e) {
                // A failed connect returns to DISCONNECTED, so connect can be called again.
                changeState(PeerClientState.DISCONNECTED);
                if (oldCallback != null)
                    oldCallback.onFailure(e);
            }
        });
    }

    /**
     * Disconnect from signaling server. When it's disconnect from signaling, call to send txt,
     * publish or join in other peer's stream will be blocked.
     */
    public synchronized void disconnect(final ActionCallback<Void> callback) {
        // A client that is CONNECTING counts as connected here, so disconnect can interrupt a
        // pending connect.
        if (peerState == PeerClientState.DISCONNECTED) {
            if (callback != null)
                callback.onFailure(
                        new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                                WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            return;
        }

        Log.d(TAG, "Disconnect.");
        // Peers are closed first, while the signaling channel is still up, so each remote peer can
        // be sent a chat-closed message before the link goes away.
        stopAll();

        if (signalingClient == null) {
            callback.onFailure(
                    new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                            WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            changeState(PeerClientState.DISCONNECTED);
            return;
        }

        // Completion is asynchronous; the state changes only when the signaling client reports
        // success.
        signalingClient.disconnect(new ActionCallback<Void>() {

            @Override
            public void onSuccess(Void result) {
                // Only success resets the state. A failure leaves it as it was, usually CONNECTED,
                // even though every peer channel was already closed by stopAll.
                changeState(PeerClientState.DISCONNECTED);
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onFailure(WoogeenException e) {
                if (callback != null)
                    callback.onFailure(e);
            }
        });
    }

    /**
     * Invite a remote peer to chat.
     */
    public void invite(final String peerId, final ActionCallback<Void> callback) {
        Log.d(TAG, "Invite " + peerId);

        // Unlike accept, deny, publish and send, inviting requires the fully CONNECTED state;
        // CONNECTING is rejected too.
        if (peerState != PeerClientState.CONNECTED) {
            if (callback != null) {
                callback.onFailure(new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                        WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            }
            return;
        }

        if (peerId == null || peerId.equals("")) {
            if (callback != null) {
                callback.onFailure(new WoogeenIllegalArgumentException("Peer ID is invalid."));
            }
            return;
        }

        // A channel that is MATCHED, CONNECTING or CONNECTED blocks a new invitation. Any other
        // existing channel, such as an OFFERED or PENDING one, is closed and replaced by a fresh
        // one.
        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            P2PPeerConnectionChannel peerConnectionChannel =
                    peerConnectionChannelsHashTable.get(peerId);
            if (peerConnectionChannel.getState() == PeerConnectionState.MATCHED ||
                    peerConnectionChannel.getState() == PeerConnectionState.CONNECTING ||
                    peerConnectionChannel.getState() == PeerConnectionState.CONNECTED) {
                if (callback != null) {
                    callback.onFailure(
                            new WoogeenIllegalArgumentException("Peer ID is already invited"));
                }
                return;
            }
            peerConnectionChannel.close();
            peerConnectionChannelsHashTable.remove(peerId);
        }

        // The last argument marks the new channel as the caller. It is stored as OFFERED before
        // anything is sent, so an answer that comes back quickly already finds it in the table.
        final P2PPeerConnectionChannel peerConnectionChannel =
                new P2PPeerConnectionChannel(this, signalingClient, peerId, true);
        peerConnectionChannel.changeState(PeerConnectionState.OFFERED);
        peerConnectionChannelsHashTable.put(peerId, peerConnectionChannel);

        if (signalingClient == null) {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Signaling channel is invalid."));
            }
            return;
        }

        // A chat-closed goes out before the invitation with no callback, so the remote side drops
        // any stale channel for this peer. A remote that is itself inviting keeps its channel,
        // because dispatchPeerMessage ignores chat-closed while OFFERED.
        try {
            JSONObject message = new JSONObject();
            message.put("type", "chat-closed");
            signalingClient.sendMessage(message.toString(), peerId, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Success means the signaling client delivered the invitation, not that the peer accepted;
        // acceptance is reported later through onAccepted.
        ActionCallback<Void> callback2 = new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(WoogeenException e) {
                // When the invitation cannot be sent, the OFFERED channel is closed and removed,
                // so a later invite to the same peer starts clean. The error is replaced with a
                // target-unreachable code.
                peerConnectionChannel.close();
                peerConnectionChannelsHashTable.remove(peerId);
                if (callback != null) {
                    callback.onFailure(
                            new WoogeenP2PException("Target user is unreachable.",
                                    WoogeenP2PException.Code.P2P_MESSAGING_TARGET_UNREACHABLE));
                }
            }
        };

        try {
            JSONObject message = new JSONObject();
            message.put("type", "chat-invitation");
            message.put("ua", new JSONObject(uaString));

            signalingClient.sendMessage(message.toString(), peerId, callback2);
        } catch (JSONException e) {
            callback.onFailure(new WoogeenException(e.getLocalizedMessage()));
        }
    }

    /**
     * Stop the connection with one remote peer.
     */
    public void stop(final String peerId, final ActionCallback<Void> callback) {
        // Like invite, stop requires the CONNECTED state.
        if (peerState != PeerClientState.CONNECTED) {
            if (callback != null) {
                callback.onFailure(new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                        WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            }
            return;
        }

        if (peerId == null || peerId.equals("")) {
            if (callback != null) {
                callback.onFailure(new WoogeenIllegalArgumentException("Peer ID is invalid."));
            }
            return;
        }

        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            P2PPeerConnectionChannel peerConnectionChannel =
                    peerConnectionChannelsHashTable.get(peerId);
            if (peerConnectionChannel == null) {
                if (callback != null)
                    callback.onSuccess(null);
                return;
            }

            // The READY check applies only when a callback is given; with a null callback, a READY
            // channel falls through and is closed below.
            if (peerConnectionChannel.getState() == PeerConnectionState.READY && callback != null) {
                callback.onFailure(new WoogeenP2PException("Another PeerClient haven't connect to me before stop!",
                        WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
                return;
            }

            if (signalingClient == null) {
                if (callback != null) {
                    callback.onFailure(
                            new WoogeenIllegalArgumentException("Signaling channel is invalid."));
                }
                return;
            }

            // The chat-closed result is only logged. The local close and the success callback
            // below do not wait for it.
            try {
                ActionCallback<Void> callback2 = new ActionCallback<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        Log.d(TAG, "SendMessage successfully");
                    }

                    @Override
                    public void onFailure(WoogeenException e) {
                        Log.d(TAG, "SendMessage failed");
                    }
                };

                JSONObject message = new JSONObject();
                message.put("type", "chat-closed");
                signalingClient.sendMessage(message.toString(), peerId, callback2);
            } catch (JSONException e) {
                if (callback != null) {
                    callback.onFailure(
                            new WoogeenException(e.getLocalizedMessage()));
                }
                return;
            }

            // The channel is closed and removed right after the send is queued, so a late reply
            // from that peer finds no entry and is ignored by dispatchPeerMessage.
            peerConnectionChannel.close();
            peerConnectionChannelsHashTable.remove(peerId);
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            if (callback != null) {
                callback.onFailure(new WoogeenIllegalArgumentException("Invalid Peer ID."));
            }
        }
    }

    /**
     * Accept an invitation from a remote peer.
     */
    public void accept(final String peerId, final ActionCallback<Void> callback) {
        // With a DISCONNECTED client, the failure is reported and the call returns.
        if (peerState == PeerClientState.DISCONNECTED) {
            if (callback != null) {
                callback.onFailure(new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                        WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            }
            return;
        }
        if (peerId == null || peerId.equals("")) {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Invalid Peer ID."));
            }
            return;
        }
        Log.d(TAG, "Accept " + peerId);
        // Only a channel created by an incoming chat-invitation can be accepted, and such a
        // channel starts in PENDING.
        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            P2PPeerConnectionChannel peerConnectionChannel = peerConnectionChannelsHashTable.get
                    (peerId);
            if (peerConnectionChannel == null) {
                return;
            }
            if (peerConnectionChannel.getState() == PeerConnectionState.PENDING) {
                // The state moves to MATCHED before the message is sent. If the signaling client
                // then proves to be null, the channel stays MATCHED with no reply sent.
                peerConnectionChannel.changeState(PeerConnectionState.MATCHED);
                if (signalingClient == null) {
                    if (callback != null) {
                        callback.onFailure(
                                new WoogeenIllegalArgumentException("Signaling channel is invalid."));
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "chat-accepted");
                    jsonObject.put("ua", new JSONObject(uaString));
                    ActionCallback<Void> callback2 = new ActionCallback<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            Log.d(TAG, "SendMessage Accept successfully");
                        }

                        @Override
                        public void onFailure(WoogeenException e) {
                            Log.d(TAG, "SendMessage Accept failed");
                        }
                    };
                    // Sending the acceptance is asynchronous and its outcome is only logged. The
                    // inviter answers with a chat-accepted handled in dispatchPeerMessage, which
                    // also accepts a PENDING channel.
                    signalingClient.sendMessage(jsonObject.toString(), peerId, callback2);
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailure(
                                new WoogeenException(e.getLocalizedMessage()));
                    }
                    return;
                }
                // Success here means the acceptance was queued; the chat itself starts later when
                // signaling moves the channel on.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                if (callback != null) {
                    callback.onFailure(
                            new WoogeenIllegalArgumentException("Invalid Peer ID."));
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Invalid Peer ID."));
            }
        }
    }

    /**
     * Deny an invitation from a remote peer.
     */
    public void deny(final String peerId, final ActionCallback<Void> callback) {
        if (peerState == PeerClientState.DISCONNECTED) {
            if (callback != null) {
                callback.onFailure(new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                        WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            }
            return;
        }

        if (peerId == null || peerId.equals("")) {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Peer ID is invalid."));
            }
            return;
        }
        Log.d(TAG, "Deny peer:" + peerId);
        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            P2PPeerConnectionChannel peerConnectionChannel =
                    peerConnectionChannelsHashTable.get(peerId);
            // Only a PENDING invitation can be denied; any other state reports an invalid peer id.
            if (peerConnectionChannel.getState() == PeerConnectionState.PENDING) {
                if (signalingClient == null) {
                    if (callback != null) {
                        callback.onFailure(
                                new WoogeenIllegalArgumentException("Signaling Channel is invalid."));
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "chat-denied");
                    ActionCallback<Void> callback2 = new ActionCallback<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            Log.d(TAG, "SendMessage successfully");
                        }

                        @Override
                        public void onFailure(WoogeenException e) {
                            Log.d(TAG, "SendMessage failed");
                        }
                    };
                    signalingClient.sendMessage(jsonObject.toString(), peerId, callback2);
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailure(
                                new WoogeenException(e.getLocalizedMessage()));
                    }
                    return;
                }
                // The entry is dropped from the table as soon as the denial is queued, so the same
                // peer can send a new invitation later and be treated as new.
                peerConnectionChannelsHashTable.remove(peerId);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                if (callback != null) {
                    callback.onFailure(
                            new WoogeenIllegalArgumentException("Invalid Peer ID."));
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Invalid Peer ID."));
            }
        }
    }

    /**
     * Send local stream to remote peer with the given bandwidth limits. The connection to the
     * remote peer should already be established.
     */
    public void publish(LocalStream stream, String peerId, PublishOptions options,
                        ActionCallback<Void> callback) {
        // Only this overload sets the limits, and they stay set. For example, limits of 500 and 50
        // from one call still apply to later calls of the three-argument publish to any peer.
        this.maxVideoBw = options.getMaximumVideoBandwidth();
        this.maxAudioBw = options.getMaximumAudioBandwidth();
        publish(stream, peerId, callback);
    }

    public void publish(LocalStream stream, String peerId, ActionCallback<Void> callback) {
        if (peerState == PeerClientState.DISCONNECTED) {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                                WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            }
            return;
        }

        if (stream == null || stream.getMediaStream() == null || peerId == null || peerId.equals("")) {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Peer ID or stream is invalid."));
            }
            return;
        }
        Log.d(TAG, "Publish stream");
        // Publishing requires a channel whose state is CONNECTED; invite or accept alone is not
        // enough.
        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            P2PPeerConnectionChannel channel = peerConnectionChannelsHashTable.get(peerId);
            // As in stop, the state check applies only when a callback is given; with a null
            // callback, publishing goes ahead in any channel state.
            if (channel.getState() != PeerConnectionState.CONNECTED && callback != null) {
                callback.onFailure(
                        new WoogeenP2PException("Another PeerClient haven't connect to me before publish stream!",
                                WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
                return;
            }
            // The stream kind is announced before the media, so the receiver's streamTypeHashtable
            // can hold the stream name by the time the stream shows up.
            sendStreamInfo(stream.getName(), peerId);
            channel.publish(stream, callback);
        } else {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Connection to remote Peer is not " +
                                "established."));
            }
        }
    }

    /**
     * Stop publish the local stream to specific remote peer.
     */
    public void unpublish(LocalStream stream, String peerId, ActionCallback<Void> callback) {
        if (peerState == PeerClientState.DISCONNECTED) {
            if (callback != null) {
                callback.onFailure(new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                        WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            }
            return;
        }

        if (stream == null || stream.getMediaStream() == null || peerId == null || peerId.equals("")) {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Invalid Stream or Peer ID."));
            }
            return;
        }
        Log.d(TAG, "Un-Publish peerId:" + peerId);
        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            P2PPeerConnectionChannel channel = peerConnectionChannelsHashTable.get(peerId);
            if (channel.getState() != PeerConnectionState.CONNECTED && callback != null) {
                callback.onFailure(
                        new WoogeenP2PException("Another PeerClient haven't connect to me before unpublish stream!",
                                WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
                return;
            }
            // Removal is delegated to the channel, which reports the result through the same
            // callback.
            channel.unpublish(stream, callback);
        } else {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Invalid Peer ID."));
            }
        }
    }

    /**
     * Get the ConnectStats of a peer
     *
     * @param peerId The identity within a PeerClient Object.
     */
    public void getConnectionStats(final String peerId, final ActionCallback<ConnectionStats> callback) {
        getConnectionStats(peerId , null , callback);
    }

    /**
     * Get ConnectStats with specific stream of a peer.
     *
     * @param peerId The identity within a PeerClient Object.
     * @param stream Could be LocalStream or RemoteStream.
     */
    public void getConnectionStats(final String peerId ,final Stream stream,
            final ActionCallback<ConnectionStats> callback) {

        // A null stream, passed by the two-argument overload, asks the channel for stats of the
        // whole connection. An unknown peer id fails at once, and that path calls the callback
        // without a null check.
        P2PPeerConnectionChannel channel = peerConnectionChannelsHashTable.get(peerId) ;
        if(channel != null)
            channel.getStats(stream , callback) ;
        else
            callback.onFailure(new WoogeenException("peerId is invalid."));
    }

    /**
     * Get the audio levels of the connection with a peer.
     *
     * @param peerId Destined peer id.
     * @param callback {@link ActionCallback} notified once statistics of the PeerConnection is available.
     */
    public void getAudioLevels(final String peerId , final ActionCallback<AudioLevels> callback) {
        // The raw stats are converted into AudioLevels on success. Any failure is reported with a
        // fixed message, and the original exception is dropped.
        getConnectionStats(peerId, new ActionCallback<ConnectionStats>() {
            @Override
            public void onSuccess(ConnectionStats result) {
                AudioLevels audioLevels = new AudioLevels(result);
                if(callback != null) callback.onSuccess(audioLevels);
            }

            @Override
            public void onFailure(WoogeenException e) {
                if(callback != null)callback.onFailure(new WoogeenException("Failed to get connection stats."));
            }
        });
    }

    /**
     * Terminate connection to all peer, and stop publish to any peer
     */
    private void stopAll() {
        // The keys are copied into a list first, so closing channels while looping does not
        // disturb iteration over the live table.
        List<String> peerIds = new ArrayList<String>(peerConnectionChannelsHashTable.keySet());
        for (String peerId : peerIds) {
            if (signalingClient != null) {
                try {
                    JSONObject tempJson = new JSONObject();
                    tempJson.put("type", "chat-closed");
                    // A null callback means the chat-closed send is fire-and-forget; a failure to
                    // deliver it does not stop the loop.
                    signalingClient.sendMessage(tempJson.toString(), peerId, null);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            P2PPeerConnectionChannel peerConnectionChannel = peerConnectionChannelsHashTable.get(peerId);
            if (peerConnectionChannel == null) {
                continue;
            }
            peerConnectionChannel.close();
        }
        // Clearing after the loop empties the table, including entries that a concurrent message
        // may have added while the loop ran.
        peerConnectionChannelsHashTable.clear();
    }

    /**
     * Handles the session control messages: chat-invitation, chat-denied, chat-accepted,
     * chat-closed and chat-negotiation-needed. Messages of any other type are ignored.
     */
    void dispatchPeerMessage(JSONObject message, String peerId) {
        String type;
        // Stays false unless the message carries a "ua" object whose runtime name equals the fixed
        // string below.
        boolean isFireFox = false;
        try {
            type = message.getString("type");
            if (message.has("ua")) {
                JSONObject ua = message.getJSONObject("ua");
                // A "ua" without a "runtime" object or a "name" throws, and the whole message is
                // then dropped by the catch below, not just the flag.
                isFireFox = ua.getJSONObject("runtime").getString("name").equals("FireFox");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }

        if (type.equals("chat-invitation")) {
            // A first invitation from an unknown peer creates a callee channel, isCaller false, in
            // PENDING and notifies observers. The channel then waits for accept or deny.
            if (!peerConnectionChannelsHashTable.containsKey(peerId)) {
                P2PPeerConnectionChannel peerConnectionChannel =
                        new P2PPeerConnectionChannel(this, signalingClient, peerId, false);
                peerConnectionChannel.setDestFireFox(isFireFox);
                peerConnectionChannelsHashTable.put(peerId, peerConnectionChannel);
                peerConnectionChannel.changeState(PeerConnectionState.PENDING);
                onInvited(peerId);

            } else {
                P2PPeerConnectionChannel peerConnectionChannel =
                        peerConnectionChannelsHashTable.get(peerId);
                // Both sides have invited each other. Exactly one must become the callee, so ids
                // are compared as strings. For example, with selfId "a1" and peerId "b2",
                // "b2".compareTo("a1") > 0, so this side accepts. The side with selfId "b2" sees
                // "a1", gets a negative result, and stays caller.
                if (peerConnectionChannel.getState() == PeerConnectionState.OFFERED) {
                    // The larger remote id wins the caller role: this side sends chat-accepted
                    // itself and turns into the callee in MATCHED, skipping PENDING and any
                    // observer onInvited call.
                    if (signalingClient != null && peerId.compareTo(selfId) > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "chat-accepted");
                            jsonObject.put("ua", new JSONObject(uaString));
                            signalingClient.sendMessage(jsonObject.toString(), peerId, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        peerConnectionChannel.setIsCaller(false);
                        peerConnectionChannel.changeState(PeerConnectionState.MATCHED);
                    } else {
                        // This side keeps the caller role and stays OFFERED until the other side's
                        // chat-accepted arrives and is handled by the branch below.
                        peerConnectionChannel.setIsCaller(true);
                        peerConnectionChannel.setDestFireFox(isFireFox);
                    }
                }
            }
        } else if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            P2PPeerConnectionChannel peerConnectionChannel =
                    peerConnectionChannelsHashTable.get(peerId);
            // A denial counts only for an invitation this side sent, so the channel must still be
            // OFFERED. It is then closed, removed and reported.
            if (type.equals("chat-denied") &&
                peerConnectionChannel.getState() == PeerConnectionState.OFFERED) {
                peerConnectionChannel.close();
                peerConnectionChannelsHashTable.remove(peerId);
                onDenied(peerId);
            } else if (type.equals("chat-accepted") &&
                    (peerConnectionChannel.getState() == PeerConnectionState.OFFERED ||
                            peerConnectionChannel.getState() == PeerConnectionState.PENDING)) {
                // Accepted from OFFERED or PENDING; PENDING covers a callee channel set up before
                // the invitation that the other side answered. The channel is told first, then
                // observers are notified.
                peerConnectionChannel.changeState(PeerConnectionState.MATCHED);
                peerConnectionChannel.setDestFireFox(isFireFox);
                peerConnectionChannel.onAccepted();
                onAccepted(peerId);
            } else if (type.equals("chat-closed") &&
                    (peerConnectionChannel.getState() != PeerConnectionState.OFFERED)) {
                // Reached for chat-closed only when the channel is not OFFERED, because the
                // preceding else-if condition excludes it. An inviter therefore survives the
                // chat-closed that the remote's own invite sends before its invitation.
                peerConnectionChannel.close();
                peerConnectionChannelsHashTable.remove(peerId);
            } else if (type.equals("chat-negotiation-needed")) {
                // Renegotiation is passed to the channel whatever state it is in.
                peerConnectionChannel.dispatchRenegotiation();
            }
        }
    }

    /**
     * Announces a stream to one peer as a "stream-type" message. The kind is always "video", which
     * the receiver's onMessage maps to CAMERA. Failures are only printed.
     */
    private void sendStreamInfo(String stream, String peerId) {
        try {
            JSONObject tempJson = new JSONObject();
            tempJson.put("streamId", stream);
            tempJson.put("type", "video");

            JSONObject data = new JSONObject();
            data.put("type", "stream-type");
            data.put("data", tempJson);
            signalingClient.sendMessage(data.toString(), peerId, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A later message with the same stream id overwrites the earlier kind.
     */
    void dispatchStreamInfo(String streamId, StreamType streamType) {
        streamTypeHashtable.put(streamId, streamType);
    }

    /**
     * Carries the data of "chat-signal" messages to the matching channel; data for a peer with no
     * channel is silently dropped.
     */
    void dispatchSignalingMsg(String peerId, String data) {
        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            P2PPeerConnectionChannel peerConnectionChannel =
                    peerConnectionChannelsHashTable.get(peerId);
            // The first signaling data after a match moves the channel to CONNECTING. Other states
            // are left as they are and the data is still passed on.
            if (peerConnectionChannel.getState() == PeerConnectionState.MATCHED) {
                peerConnectionChannel.changeState(PeerConnectionState.CONNECTING);
            }
            peerConnectionChannel.dispatchMessage(data);
        }
    }

    /**
     * Send text data through data channel. This function can be used for chat text during
     * communication.
     */
    public void send(String message, String peerId, ActionCallback<Void> callback) {
        if (peerState == PeerClientState.DISCONNECTED) {
            if (callback != null) {
                callback.onFailure(new WoogeenP2PException("PeerClient haven't connect to a signaling server.",
                        WoogeenP2PException.Code.P2P_CLIENT_INVALID_STATE));
            }
            return;
        }

        // Null and empty values both fail, so an empty text can never be sent.
        if (peerId == null || message == null || peerId.equals("") || message.equals("")) {
            if (callback != null) {
                callback.onFailure(
                        new WoogeenIllegalArgumentException("Peer ID or message is invalid."));
            }
            return;
        }
        // The limit counts UTF-16 chars, not bytes: 65535 chars pass and 65536 fail, even though
        // multi-byte text of fewer chars can exceed 64KB when encoded.
        if (message.length() > 65535) {
            if (callback != null) {
                callback.onFailure(new WoogeenIllegalArgumentException(
                        "The message should be shorter than 64KB."));
            }
            return;
        }
        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            Log.d(TAG, "Send data:" + message + " to peer:" + peerId);

            P2PPeerConnectionChannel peerConnectionChannel =
                    peerConnectionChannelsHashTable.get(peerId);
            if (peerConnectionChannel == null) {
                if (callback != null) {
                    callback.onFailure(new WoogeenIllegalArgumentException("Invalid Peer ID."));
                }
                return;
            }
            // Data goes only through a CONNECTED channel. sendData reports problems by throwing,
            // which becomes the callback's failure.
            if (peerConnectionChannel.getState() == PeerConnectionState.CONNECTED) {
                try {
                    peerConnectionChannel.sendData(message);
                } catch (WoogeenException e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                if (callback != null) {
                    callback.onFailure(
                            new WoogeenIllegalArgumentException("PeerConnection state invalid."));
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(new WoogeenIllegalArgumentException("Invalid Peer ID."));
            }
        }
    }

    /**
     * Change the PeerClient state to <em>PeerClientState.CONNECTED</em>,
     * <em>PeerClientState.CONNECTING</em> or <em>PeerClientState.DISCONNECTED</em>
     */
    void changeState(PeerClientState state) {
        // Logs and assigns only when the value really changes. This method is not synchronized
        // itself, so ordering relies on callers such as connect and disconnect.
        if (peerState != state) {
            peerState = state;
            Log.d(TAG, "PeerClient State:" + peerState);
        }
    }

    PeerClientState getPeerState() {
        return peerState;
    }

    /**
     * Package-level teardown of one peer: it notifies the remote with chat-closed, then closes and
     * removes the local channel. An unknown peer id does nothing.
     */
    void removePeerConnection(String peerId) {
        if (peerConnectionChannelsHashTable.containsKey(peerId)) {
            if (signalingClient != null) {
                try {
                    JSONObject tempJson = new JSONObject();
                    tempJson.put("type", "chat-closed");
                    signalingClient.sendMessage(tempJson.toString(), peerId, null);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            peerConnectionChannelsHashTable.get(peerId).close();
            peerConnectionChannelsHashTable.remove(peerId);
        }
    }

    /**
     * Defines the callback of actions in <em>PeerClient</em>.
     */
    public interface PeerClientObserver {
        /**
         * Invoked when local peer receive an invitation from remote peer.
         *
         * @param peerId Remote peer ID
         */
        void onInvited(String peerId);

        /**
         * Invoked when remote peer denied the chat request.
         *
         * @param peerId Remote peer ID
         */
        void onDenied(String peerId);

        /**
         * Invoked when remote peer accept local peer's chat request.
         *
         * @param peerId Remote peer ID
         */
        void onAccepted(String peerId);

        /**
         * Invoked when PeerConnection channel is ready.
         *
         * @param peerId Remote peer ID
         */
        void onChatStarted(String peerId);

        /**
         * Invoked when PeerConnection channel is shut down.
         *
         * @param peerId Remote peer ID
         */
        void onChatStopped(String peerId);

        /**
         * Invoked when signaling channel is disconnected.
         */
        void onServerDisconnected();

        /**
         * Invoked when remote has connected and there is a remote stream added.
         *
         * @param stream Remote stream which user could watch.
         */
        void onStreamAdded(RemoteStream stream);

        /**
         * Invoked when a remote stream is removed.
         *
         * @param stream Removed remote stream.
         */
        void onStreamRemoved(RemoteStream stream);

        /**
         * Invoked when PeerClient receive data from remote.
         *
         * @param peerID Remote peer ID
         * @param message Data from remote
         */
        void onDataReceived(String peerID, String message);
    }

    //  PeerClient dispatch PeerConnectionChannel event to it's observers.
    //
    void onInvited(final String peerId) {
        // Observers are notified on a separate thread.
        new Thread() {
            // Each event runs on a new thread, so observers are called off the caller's thread,
            // and the order between events is not guaranteed. peerObservers is a copy-on-write
            // list, so adding or removing an observer during dispatch does not disturb the loop.
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onInvited(peerId);
                }
            }
        }.start();
    }

    /**
     * Each of these dispatchers copies its arguments into final locals and fans out on a new
     * thread, exactly like onInvited.
     */
    void onDenied(final String peerId) {
        new Thread() {
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onDenied(peerId);
                }
            }
        }.start();
    }

    void onAccepted(final String peerId) {
        new Thread() {
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onAccepted(peerId);
                }
            }
        }.start();
    }

    void onChatStarted(final String peerId) {
        new Thread() {
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onChatStarted(peerId);
                }
            }
        }.start();
    }

    void onChatStopped(final String peerId) {
        new Thread() {
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onChatStopped(peerId);
                }
            }
        }.start();
    }

    void onDataReceived(final String peerId, final String message) {
        new Thread() {
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onDataReceived(peerId, message);
                }
            }
        }.start();
    }

    /**
     * The stream is cast to RemoteStream inside the new thread, so any other Stream type fails
     * there rather than in the caller. The peer id is not passed on to observers.
     */
    void onStreamAdded(final String peerId, final Stream stream) {
        new Thread() {
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onStreamAdded((RemoteStream) stream);
                }
            }
        }.start();
    }

    void onStreamRemoved(final String peerId, final Stream stream) {
        new Thread() {
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onStreamRemoved((RemoteStream) stream);
                }
            }
        }.start();
    }


    // PeerClient dispatch SignalingChannel error.
    //
    @Override
    public void onServerDisconnected() {
        // The state changes at once on the calling thread, before observers run. Peer channels are
        // left open here; onForceDisconnect is the path that closes them.
        changeState(PeerClientState.DISCONNECTED);
        new Thread() {
            public void run() {
                for (PeerClientObserver observer : peerObservers) {
                    observer.onServerDisconnected();
                }
            }
        }.start();
    }

    // Closes all peer connections.
    void onForceDisconnect() {
        // Closes every peer channel, sending chat-closed where possible, without changing the
        // client state.
        stopAll();
    }

    int getMaxVideoBw() {
        return maxVideoBw;
    }

    int getMaxAudioBw() {
        return maxAudioBw;
    }

    /**
     * Entry point for every signaling message. "chat-signal" and "stream-type" are handled here,
     * and every other type goes to dispatchPeerMessage.
     */
    @Override
    public void onMessage(String peerId, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.getString("type");
            if (type.equals("chat-signal")) {
                // The data is passed on as a raw string for the channel to parse.
                String data = jsonObject.getString("data");
                dispatchSignalingMsg(peerId, data);
            } else if (type.equals("stream-type")) {
                JSONObject data = jsonObject.getJSONObject("data");
                String streamIdType = data.getString("type");
                String streamId= data.getString("streamId");
                StreamType streamType;
                // Only "screen" yields SCREEN. "video" and any unknown kind both map to CAMERA, so
                // a missing match never drops the entry.
                if("video".equals(streamIdType)){
                    streamType = StreamType.CAMERA;
                } else if("screen".equals(streamIdType)) {
                    streamType = StreamType.SCREEN;
                } else {
                    streamType = StreamType.CAMERA;
                }
                dispatchStreamInfo(streamId, streamType);
            } else {
                dispatchPeerMessage(jsonObject, peerId);
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing field drops the whole message after printing the error;
            // nothing is reported to observers.
            e.printStackTrace();
        }
    }

    /**
     * The kind recorded for a remote stream id in streamTypeHashtable.
     */
    enum StreamType {
        CAMERA, SCREEN
    }
}
