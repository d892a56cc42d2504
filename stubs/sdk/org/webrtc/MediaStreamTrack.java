/*
 * Stand-in for the WebRTC media engine's MediaStreamTrack (libjingle_peerconnection is not served here): a
 * track's ID and kind; no media runs through it.
 */
package org.webrtc;

public abstract class MediaStreamTrack {
    private final String id;

    protected MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** "audio" or "video". */
    public abstract String kind();
}
