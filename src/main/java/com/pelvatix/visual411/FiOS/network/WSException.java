package com.pelvatix.visual411.FiOS.network;

/**
 * An error the web service reported in the body of an otherwise successful reply, through its
 * errorCode and errorMessage fields.
 */
public class WSException extends Exception {

	private static final long serialVersionUID = -1457830928561284790L;

	private final String errorCode;

	/**
	 * The message becomes getMessage().
	 */
	public WSException(String errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
