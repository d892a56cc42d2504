/*
 * Stand-in for the Intel WebRTC SDK's RemoteScreenStream (the SDK is not served here): a remote stream the
 * peer announced as a screen-sharing stream.
 */
package com.intel.webrtc.base;

public class RemoteScreenStream extends RemoteStream {
    public RemoteScreenStream(String id, String remoteUserId, boolean hasVideo, boolean hasAudio) {
        super(id, remoteUserId, hasVideo, hasAudio);
    }
}
