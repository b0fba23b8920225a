/*
 * Receives share results as an integer code, with a message on failure.
 */
package com.lorbevio.sdk.facebook;

public interface FacebookListener {
    public abstract void onSuccess(int code);
    public abstract void onFailed(int code, String failMsg);
}
