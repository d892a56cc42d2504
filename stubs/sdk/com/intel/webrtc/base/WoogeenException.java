/*
 * Stand-in for the Intel WebRTC SDK's WoogeenException (the SDK is not served here): the error every
 * ActionCallback failure carries.
 */
package com.intel.webrtc.base;

public class WoogeenException extends Exception {
    public WoogeenException(String message) {
        super(message);
    }
}
