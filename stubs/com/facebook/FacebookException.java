/*
 * Stand-in for the social network SDK's FacebookException (com.facebook). The served SDK needs its
 * vendor's servers and app, which can't be had here.
 */
package com.facebook;

/**
 * An error from the social network service.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
