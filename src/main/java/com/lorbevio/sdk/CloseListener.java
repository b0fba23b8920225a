package com.lorbevio.sdk;

/**
 * Told when the SDK's screens are closed.
 */
public interface CloseListener {
    public abstract void onClose();
}
