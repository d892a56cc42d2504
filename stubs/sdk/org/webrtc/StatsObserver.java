/*
 * Stand-in for the WebRTC media engine's StatsObserver (libjingle_peerconnection is not served here): gets
 * the reports of PeerConnection.getStats.
 */
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
