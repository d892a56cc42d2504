/*
 * Stand-in for the Intel WebRTC SDK's ActionCallback (the SDK is not served here): the result of an
 * asynchronous action, a value on success or a WoogeenException on failure.
 */
package com.intel.webrtc.base;

public interface ActionCallback<T> {
    void onSuccess(T result);

    void onFailure(WoogeenException e);
}
