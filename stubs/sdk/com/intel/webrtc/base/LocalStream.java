/*
 * Stand-in for the Intel WebRTC SDK's LocalStream (the SDK is not served here): a stream captured here and
 * published to peers. Its name is its MediaStream's label, which is how the remote side finds it again.
 */
package com.intel.webrtc.base;

public abstract class LocalStream extends Stream {
    public String getName() {
        return mediaStream.label();
    }
}
