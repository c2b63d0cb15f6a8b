/*
 * Stand-in for the services library's analytics StandardExceptionParser
 * (com.google.android.gms.analytics), which no registry serves here in the version the code uses.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Describes an exception in one line for an exception hit.
 */
public class StandardExceptionParser {

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	/**
	 * @return "Class (@file:method:line) {thread}", from the root cause and its first frame
	 */
	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
		StackTraceElement[] trace = cause.getStackTrace();
		if (trace.length > 0) {
			description.append(" (@").append(trace[0].getFileName()).append(':')
					.append(trace[0].getMethodName()).append(':').append(trace[0].getLineNumber())
					.append(')');
		}
		if (threadName != null) {
			description.append(" {").append(threadName).append('}');
		}
		return description.toString();
	}
}
