/*
 * Stand-in for the WebRTC media engine's AudioTrack (libjingle_peerconnection is not served here).
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "audio";
    }
}
