/*
 * Stand-in for the social network SDK's FacebookOperationCanceledException (com.facebook). The
 * served SDK needs its vendor's servers and app, which can't be had here.
 */
package com.facebook;

/**
 * The user cancelled an operation.
 */
public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
