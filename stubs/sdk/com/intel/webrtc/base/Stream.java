/*
 * Stand-in for the Intel WebRTC SDK's Stream (the SDK is not served here): the base of local and remote
 * streams, holding the media engine's MediaStream.
 */
package com.intel.webrtc.base;

import org.webrtc.MediaStream;

public abstract class Stream {
    protected MediaStream mediaStream;

    public MediaStream getMediaStream() {
        return mediaStream;
    }
}
