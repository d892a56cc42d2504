/*
 * Stand-in for the Intel WebRTC SDK's RemoteCameraStream (the SDK is not served here): a remote stream the
 * peer announced as a camera ("video") stream.
 */
package com.intel.webrtc.base;

public class RemoteCameraStream extends RemoteStream {
    public RemoteCameraStream(String id, String remoteUserId, boolean hasVideo, boolean hasAudio) {
        super(id, remoteUserId, hasVideo, hasAudio);
    }
}
