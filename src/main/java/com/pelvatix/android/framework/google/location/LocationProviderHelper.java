/*
 * Checks whether the device's network and GPS location providers are enabled, records each
 * disabled one as an error type, and decides whether that state is acceptable.
 * checkLocationProviders builds a response holding the error set and an optional listener.
 * resolveLocationProviders asks that response for isSuccess and, on failure, shows a confirmation
 * dialog that can open the system location settings. A separate lookup turns an integer connection
 * result code into a message string.
 */
package com.pelvatix.android.framework.google.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.visual411.FiOS.R;

import java.util.EnumSet;

public class LocationProviderHelper {

    public static class LocationProviderVerifyResponse {

        /**
         * Starts empty, so a response built without setErrorTypes counts as success under the
         * default rule.
         */
        private EnumSet<ErrorType> errorTypes = EnumSet.noneOf(ErrorType.class);

        /**
         * Set only by checkLocationProviders, which reaches this private field directly from the
         * enclosing class; when present it replaces the default rule.
         */
        private OnCheckProviderListener onCheckProviderListener;

        public boolean isSuccess() {
            // A supplied listener fully decides acceptance, so it may reject even an empty set.
            if (onCheckProviderListener != null) {
                return onCheckProviderListener.isAcceptable(errorTypes);
            } else {
                if (errorTypes.isEmpty()) {
                    return true;
                }
                // The default rule accepts exactly one disabled provider: {GPS_NOT_AVAILABLE}
                // gives true, {NETWORK_NOT_AVAILABLE} gives true, and only both together reach the
                // false branch.
                if ((errorTypes.contains(ErrorType.GPS_NOT_AVAILABLE) && !errorTypes
                        .contains(ErrorType.NETWORK_NOT_AVAILABLE))
                        || (!errorTypes.contains(ErrorType.GPS_NOT_AVAILABLE) && errorTypes
                                .contains(ErrorType.NETWORK_NOT_AVAILABLE))) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        public EnumSet<ErrorType> getErrorTypes() {
            // Returns the set itself, so changes a caller makes to it change later isSuccess
            // results.
            return errorTypes;
        }

        public void setErrorTypes(EnumSet<ErrorType> errorTypes) {
            // Must not be null while no listener is set, because isSuccess then calls isEmpty on
            // it.
            this.errorTypes = errorTypes;
        }
    }

    /* ~ Constants */
    public static enum ErrorType {
        NETWORK_NOT_AVAILABLE, GPS_NOT_AVAILABLE
    };

    public interface OnCheckProviderListener {

        /**
         * Receives the set of disabled providers, which may be empty; returning false makes
         * resolveLocationProviders show its dialog.
         */
        public boolean isAcceptable(EnumSet<ErrorType> errorTypes);
    }

    /* ~ Public Methods */

    public static LocationProviderVerifyResponse checkLocationProviders(Context context) {
        return checkLocationProviders(context, null);
    }

    public static LocationProviderVerifyResponse checkLocationProviders(Context context,
            OnCheckProviderListener onCheckProviderListener) {

        EnumSet<ErrorType> errorTypes = EnumSet.noneOf(ErrorType.class);

        // Each provider is queried once here, so the response is a snapshot; it does not follow
        // later changes in the settings.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            errorTypes.add(ErrorType.NETWORK_NOT_AVAILABLE);
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            errorTypes.add(ErrorType.GPS_NOT_AVAILABLE);
        }

        LocationProviderVerifyResponse response = new LocationProviderVerifyResponse();
        response.setErrorTypes(errorTypes);
        // A null listener leaves the response on the default one-of-two rule.
        response.onCheckProviderListener = onCheckProviderListener;

        return response;
    }

    public static void resolveLocationProviders(final Activity activity, LocationProviderVerifyResponse response,
            final OnCancelListener onCancelListener) {
        // A requestCode of -1 makes the settings screen open with startActivity, so the activity
        // gets no result callback.
        resolveLocationProviders(activity, response, onCancelListener, -1);
    }

    public static void resolveLocationProviders(final Activity activity, LocationProviderVerifyResponse response,
            final OnCancelListener onCancelListener, final int requestCode) {

        // When the response is acceptable nothing is shown and neither listener is ever called.
        if (!response.isSuccess()) {

            // show an alert dialog showing that location inputs are not enabled in the phone --
            // with an option to go to the settings menu where the device location settings can be enabled

            AlertCreator.createConfirmationMessage(null,
                    R.string.message_location_services_enabling_suggestion, activity, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Zero or any positive code opens settings for a result, so the caller
                            // can recheck providers with checkLocationProviders when it returns;
                            // negative codes just launch the screen.
                            if (requestCode >= 0) {
                                activity.startActivityForResult(intent, requestCode);
                            } else {
                                activity.startActivity(intent);
                            }
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button passes its own dialog to the cancel listener; a
                            // null listener makes that button only dismiss.
                            if (onCancelListener != null) {
                                onCancelListener.onCancel(dialog);
                            }
                        }
                    }, null).show();
        }

    }

    public static String getConnectionErrorMessage(Context context, int resultCode) {
        String statusMsg = null;
        // Codes 0 through 15 and 1500 each map to their own string resource; any other value falls
        // to the default branch.
        switch (resultCode) {
            case 15:
                statusMsg = context.getString(R.string.connection_result_interrupted);
                break;
            case 14:
                statusMsg = context.getString(R.string.connection_result_timeout);
                break;
            case 13:
                statusMsg = context.getString(R.string.connection_result_canceled);
                break;
            case 12:
                statusMsg = context.getString(R.string.connection_result_date_invalid);
                break;
            case 11:
                statusMsg = context.getString(R.string.connection_result_license_check_failed);
                break;
            case 10:
                statusMsg = context.getString(R.string.connection_result_developer_error);
                break;
            case 9:
                statusMsg = context.getString(R.string.connection_result_service_invalid);
                break;
            case 8:
                statusMsg = context.getString(R.string.connection_result_internal_error);
                break;
            case 7:
                statusMsg = context.getString(R.string.connection_result_network_error);
                break;
            case 6:
                statusMsg = context.getString(R.string.connection_result_resolution_required);
                break;
            case 5:
                statusMsg = context.getString(R.string.connection_result_invalid_account);
                break;
            case 4:
                statusMsg = context.getString(R.string.connection_result_sign_in_required);
                break;
            case 3:
                statusMsg = context.getString(R.string.connection_result_service_disabled);
                break;
            case 2:
                statusMsg = context.getString(R.string.connection_result_service_version_update_required);
                break;
            case 1:
                statusMsg = context.getString(R.string.connection_result_service_missing);
                break;
            case 1500:
                statusMsg = context.getString(R.string.connection_result_drive_external_storage_required);
                break;
            case 0:
                statusMsg = context.getString(R.string.connection_result_success);
                break;
            default:
                // Unlisted codes are not localized and embed the raw number, for example 42 yields
                // "Unknown (42)".
                statusMsg = "Unknown (" + resultCode + ")";
                break;
        }
        return statusMsg;
    }
}
