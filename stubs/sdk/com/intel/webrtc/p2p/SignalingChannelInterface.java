/*
 * Stand-in for the Intel WebRTC SDK's SignalingChannelInterface (the SDK is not served here): the link
 * between a PeerClient and the signalling server, which the app implements. It carries the PeerClient's
 * JSON text messages to a peer by ID and reports the messages that peers send to it.
 */
package com.intel.webrtc.p2p;

import com.intel.webrtc.base.ActionCallback;

public interface SignalingChannelInterface {
    /**
     * Told of what arrives from the signalling server.
     */
    interface SignalingChannelObserver {
        /** A message from the peer peerId. */
        void onMessage(String peerId, String message);

        /** The link to the server is lost. */
        void onServerDisconnected();
    }

    void addObserver(SignalingChannelObserver observer);

    /**
     * Connects with a token; on success the result is a JSON object text holding this client's ID in "uid".
     */
    void connect(String token, ActionCallback<String> callback);

    void disconnect(ActionCallback<Void> callback);

    /** Sends message to the peer peerId; callback may be null. */
    void sendMessage(String message, String peerId, ActionCallback<Void> callback);
}
