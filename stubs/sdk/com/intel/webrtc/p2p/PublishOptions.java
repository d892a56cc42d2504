/*
 * Stand-in for the Intel WebRTC SDK's PublishOptions (the SDK is not served here): bandwidth caps for a
 * publish, in kbps; 0 leaves the SDP without a cap.
 */
package com.intel.webrtc.p2p;

public class PublishOptions {
    private int maximumVideoBandwidth = 0;
    private int maximumAudioBandwidth = 0;

    public int getMaximumVideoBandwidth() {
        return maximumVideoBandwidth;
    }

    public void setMaximumVideoBandwidth(int maximumVideoBandwidth) {
        this.maximumVideoBandwidth = maximumVideoBandwidth;
    }

    public int getMaximumAudioBandwidth() {
        return maximumAudioBandwidth;
    }

    public void setMaximumAudioBandwidth(int maximumAudioBandwidth) {
        this.maximumAudioBandwidth = maximumAudioBandwidth;
    }
}
