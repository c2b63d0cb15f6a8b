package com.pelvatix.android.framework.network;

/**
 * The Class RestException.
 */
public class RestException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3305240511286507532L;

	/**
	 * The Enum RestErrorType.
	 */
	public static enum RestErrorType {
		
		/** The connection error. */
		CONNECTION_ERROR,
		
		/** The response status code not ok. */
		RESPONSE_STATUS_CODE_NOT_OK,
		
		/** The response invalid json format. */
		RESPONSE_INVALID_JSON_FORMAT,
		
		/** The error from web service. */
		ERROR_FROM_WEB_SERVICE
	};
	
	/** The error code. */
	private String errorCode;
	
	/** The error stack trace. */
	private String errorStackTrace;
	
	/** The error type. */
	private RestErrorType errorType;
	
	/**
	 * Instantiates a new rest exception.
	 *
	 * @param errorMessage the error message
	 * @param errorType the error type
	 */
	public RestException(final String errorMessage, final RestErrorType errorType) {
		// errorCode and errorStackTrace stay null with this constructor.
		super(errorMessage);
		this.errorType = errorType;
	}
	
	/**
	 * Instantiates a new rest exception.
	 *
	 * @param errorMessage the error message
	 * @param errorType the error type
	 * @param throwable the throwable
	 */
	public RestException(final String errorMessage, final RestErrorType errorType, Throwable throwable) {
		// The throwable is kept as the cause, so getCause returns it.
		super(errorMessage, throwable);
		this.errorType = errorType;
	}
	
	/**
	 * Instantiates a new rest exception.
	 *
	 * @param errorMessage the error message
	 * @param errorCode the error code
	 * @param errorStackTrace the error stack trace
	 */
	public RestException(final String errorMessage, final String errorCode, final String errorStackTrace) {
		// Used for failures reported in the response body, so the type is always
		// ERROR_FROM_WEB_SERVICE. RestClient passes empty strings for absent fields, so the
		// message may be empty.
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorStackTrace = errorStackTrace;
		this.errorType = RestErrorType.ERROR_FROM_WEB_SERVICE;
	}
	
	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 */
	public String getErrorCode() {
        // Null unless the three-string constructor was used.
        return errorCode;
    }
	
	/**
	 * Gets the error stack trace.
	 *
	 * @return the error stack trace
	 */
	public String getErrorStackTrace() {
        return errorStackTrace;
    }
	
	/**
	 * Gets the error type.
	 *
	 * @return the error type
	 */
	public RestErrorType getErrorType() {
        return errorType;
    }
}
