/*
 * Stand-in for the WebRTC media engine's SdpObserver (libjingle_peerconnection is not served here): the
 * results of creating and applying session descriptions.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
