package com.pelvatix.visual411.FiOS.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayUtil {
	
	/**
	 * Determines whether the device meets the minimum requirements for Google Play.
	 * @param pActivity The activity.
	 * @return Indicates whether it is successful.
	 */
	public static  boolean checkPlayServices(Activity pActivity) { 
		// Never shows a dialog, so the -1 request code is never used.
		return checkPlayServices(pActivity, false, -1);
	}
	
	/**
	 * Determines whether the device meets the minimum requirements for Google Play.
	 * @param pActivity The activity.
	 * @param pAttemptResolution Attempt a corrective action dialog if a problem is encountered.
	 * @param pResolutionRequestCode The resolution request code.
	 * @return Indicates whether it is successful.
	 */
	public static  boolean checkPlayServices(Activity pActivity, boolean pAttemptResolution, int pResolutionRequestCode) {
	    boolean isValid = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(pActivity);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        // The error dialog appears only when requested and the error is user-recoverable. The
	        // method still returns false in that case.
	        if (pAttemptResolution && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, pActivity, pResolutionRequestCode).show();
	        } 
	    } else {
	    	isValid = true;
	    }
	    return isValid;
	}
}
