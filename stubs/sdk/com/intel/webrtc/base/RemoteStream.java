/*
 * Stand-in for the Intel WebRTC SDK's RemoteStream (the SDK is not served here): a stream a peer publishes
 * to us; its MediaStream is set when it arrives and cleared when it is removed.
 */
package com.intel.webrtc.base;

import org.webrtc.MediaStream;

public abstract class RemoteStream extends Stream {
    protected final String id;
    /** ID of the peer that publishes it. */
    protected final String remoteUserId;
    protected final boolean hasVideo;
    protected final boolean hasAudio;

    protected RemoteStream(String id, String remoteUserId, boolean hasVideo, boolean hasAudio) {
        this.id = id;
        this.remoteUserId = remoteUserId;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
    }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }
}
