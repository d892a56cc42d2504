/*
 * Stand-in for the Intel WebRTC SDK's WoogeenP2PException (the SDK is not served here): a PeerClient
 * failure with its code.
 */
package com.intel.webrtc.p2p;

import com.intel.webrtc.base.WoogeenException;

public class WoogeenP2PException extends WoogeenException {
    public enum Code {
        /** The client or the peer connection is in the wrong state for the call. */
        P2P_CLIENT_INVALID_STATE,
        /** The signalling server could not deliver to the peer. */
        P2P_MESSAGING_TARGET_UNREACHABLE
    }

    private final Code code;

    public WoogeenP2PException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
