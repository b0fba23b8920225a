package com.lorbevio.sdk.google;

/**
 * Thrown when IabHelper is called out of order: not set up, disposed, or another async operation
 * in progress.
 */
public class MyIllegalStateException extends Exception {
	public MyIllegalStateException(String message) {
		super(message);
	}
}
