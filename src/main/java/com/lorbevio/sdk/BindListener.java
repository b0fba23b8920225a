package com.lorbevio.sdk;

/**
 * Told how binding a third-party account to the logged-in user ended.
 */
public interface BindListener {
    public abstract void onSuccess(int code);
    public abstract void onFailed(int code, String failMsg);
}
