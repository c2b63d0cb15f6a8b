package com.pelvatix.visual411.FiOS.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvatix.android.framework.network.HttpClientFactory;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.setting.AppSettings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The Class UncaughtExceptionHandler catches uncaught exception caused by application. 
 * If in debug mode, the exception trace data is stored in the private stack.trace file 
 * before the default handler takes over. When the app runs next time, the stored trace 
 * can be sent out via email if the stack.trace file is found in local storage. 
 */
public class UncaughtExceptionHandlerByEmail implements Thread.UncaughtExceptionHandler {
	//default thrown exception handler
	private Thread.UncaughtExceptionHandler mDefaultUEH;
	
	// the context of the activity  
	private Context mContext;
	
	private static final String LOG_TAG = UncaughtExceptionHandlerByEmail.class.getSimpleName();
	private static final String STACK_TRACE_FILE_NAME = "stack.trace";

	/**
	 * Instantiates a new uncaught exception handler by email.
	 * 
	 * @param context
	 *            the current app context
	 */
	public UncaughtExceptionHandlerByEmail(Context context) {
		mContext = context;
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		
		boolean isDebugMode = mContext.getResources().getBoolean(R.bool.EnableDebugPreference);
		Log.w(LOG_TAG, "EnableDebugPreference : " + isDebugMode);
		
		AppSettings prefs = new AppSettings(mContext);
		// A stored debug preference overrides the resource flag, which only serves as the fallback
		// when no preference is set.
		isDebugMode = prefs.getBoolean(mContext.getString(R.string.pref_key_debug_mode), isDebugMode);
		
		Log.w(LOG_TAG, "In Debug Mode : " + isDebugMode);
		
		// If debug is turned on build report to write to the app's private storage
		if (isDebugMode) {
			StackTraceElement[] arr = throwable.getStackTrace();
			
			String report =  throwable.toString() + "\n\n";
			report += "--------- Stack trace ---------\n\n";
			
			for (int i = 0; i < arr.length; i++) {
				report += "    " + arr[i].toString() + "\n";
			}
			report += "-------------------------------\n\n";

			// If the exception was thrown in a background thread inside
			// AsyncTask, then the actual exception can be found with getCause
			report += "--------- Cause ---------\n\n";
			
			// Only one level of cause is reported; deeper causes are not included.
			Throwable cause = throwable.getCause();
			if (cause != null) {
				report += cause.toString() + "\n\n";
				arr = cause.getStackTrace();
				for (int i = 0; i < arr.length; i++) {
					report += "    " + arr[i].toString() + "\n";
				}
			}
			report += "-------------------------------\n\n";

			// Device information taken from the application user agent.
			report += "--------- Mobile device information ---------\n\n";
			report += HttpClientFactory.getApplicationUserAgent(mContext) + "\n\n";
			report += "-------------------------------\n\n";

			Log.w(LOG_TAG, "Log Message: \n" + report); 
			// write to stack.trace in private file of this app
			try {
				// MODE_PRIVATE replaces any existing file, so only the most recent crash is kept.
				FileOutputStream trace = mContext.openFileOutput(STACK_TRACE_FILE_NAME,
						Context.MODE_PRIVATE);
				try {
					trace.write(report.getBytes());
				} finally {
					trace.close();
				}
			} catch (IOException ioe) {
				Log.e(LOG_TAG, "Cannot create file \"stack.trace\".");
			}
		}
		// Always called, debug or not, so the platform's normal crash handling still runs after
		// the report is saved.
		mDefaultUEH.uncaughtException(thread, throwable);
	}

	/**
	 * Send application crash error log to email.
	 * 
	 * @param context the current activity context
	 * @return true, if successful to send error log and false otherwise
	 */
	public static boolean sendStackTraceEmail(Context context) {
		// Stays false when no trace file exists, meaning no crash was recorded since the last
		// send.
		boolean result = false;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(STACK_TRACE_FILE_NAME)));
			String line = "";
			String body = "";

			try {
				while ((line = reader.readLine()) != null) {
					body += line + "\n";
				}
			} finally {
				reader.close();
			}
		
			String emailSubject = context.getString(R.string.DefaultSupportEmailSubject);
			String supportEmails = context.getString(R.string.DefaultSupportEmails);
			
			// Splits on commas without trimming, so "a,b" gives two recipients, but "a, b" keeps
			// the leading space on the second.
			String[] emailsArray = supportEmails.split(",");
			
			sendEmail(context, emailSubject, body, emailsArray);

			// Deleted right after the chooser is started, whether or not the user actually sends
			// the email, so each trace is offered once.
			context.deleteFile(STACK_TRACE_FILE_NAME);
			result = true;

		} catch (FileNotFoundException fnfe) {
			// Ignore
		} catch (IOException ioe) {
			result = false;
			Log.e(LOG_TAG, "Cannot find file \"stack.trace\".");
		}
		
		return result;
	}

	/**
	 * Send email.
	 * 
	 * @param context the current activity context
	 * @param subject the email subject
	 * @param body the email body
	 * @param to the recipient list
	 */
	public static void sendEmail(Context context, String subject, String body, String[] to) {
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The message/rfc822 type limits the chooser to apps that handle email.
		sendIntent.setType("message/rfc822");
		
		final String title = "Choose email application";
	    Intent chooser = Intent.createChooser(sendIntent, title);
	    context.startActivity(chooser);

		Log.w(LOG_TAG, "Email application is requested.");
	}

}
