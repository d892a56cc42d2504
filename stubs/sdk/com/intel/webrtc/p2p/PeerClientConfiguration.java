/*
 * Stand-in for the Intel WebRTC SDK's PeerClientConfiguration (the SDK is not served here): the ICE
 * servers and the preferred video codec a PeerClient's connections use.
 */
package com.intel.webrtc.p2p;

import com.intel.webrtc.base.MediaCodec;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

public class PeerClientConfiguration {
    private List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
    private MediaCodec.VideoCodec videoCodec = MediaCodec.VideoCodec.VP8;

    public List<PeerConnection.IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(List<PeerConnection.IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    public MediaCodec.VideoCodec getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(MediaCodec.VideoCodec videoCodec) {
        this.videoCodec = videoCodec;
    }
}
