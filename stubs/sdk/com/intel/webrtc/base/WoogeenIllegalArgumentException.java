/*
 * Stand-in for the Intel WebRTC SDK's WoogeenIllegalArgumentException (the SDK is not served here): a
 * WoogeenException for an invalid argument (peer ID, token, stream...).
 */
package com.intel.webrtc.base;

public class WoogeenIllegalArgumentException extends WoogeenException {
    public WoogeenIllegalArgumentException(String message) {
        super(message);
    }
}
