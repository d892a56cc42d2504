/*
 * Stand-in for the Intel WebRTC SDK's MediaCodec (the SDK is not served here): the video codecs a client
 * may prefer. Each name is the codec name in the SDP's rtpmap lines.
 */
package com.intel.webrtc.base;

public class MediaCodec {
    public enum VideoCodec {
        VP8, H264
    }
}
