/*
 * Stand-in for the WebRTC media engine's VideoTrack (libjingle_peerconnection is not served here); there is
 * no renderer to attach.
 */
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    public VideoTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "video";
    }
}
