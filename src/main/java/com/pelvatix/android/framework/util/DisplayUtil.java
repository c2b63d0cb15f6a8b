/*
 * Reads screen and window measurements and locks or releases the activity's screen orientation.
 * disableRotation combines the configuration orientation with the display's rotation to request a
 * fixed orientation, and enableRotation hands any orientation constant straight back to the
 * activity. The dp/px conversions and density read the context's DisplayMetrics.
 * getRealDeviceScreenSize uses real metrics on Jelly Bean and later, uses reflection before that,
 * and returns null when either path throws.
 */
package com.pelvatix.android.framework.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;

import com.pelvatix.android.framework.data.Size;

import java.lang.reflect.Method;

/**
 * Stateless static helpers; every method reads from the Activity, Context or View passed in and
 * keeps nothing between calls.
 */
public class DisplayUtil {
    public static int getStatusBarHeight(Activity act) {
        Rect rectangle = new Rect();
        Window window = act.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The value is the top edge of the window's visible frame in screen pixels, so it matches
        // the status bar height only where the status bar is the sole decoration above the window.
        return rectangle.top;
    }
    /**
     * Disable rotation
     *
     * @param activity
     */
    @SuppressLint("InlinedApi")
    public static void disableRotation(Activity activity) {
        // The configuration says portrait or landscape, and the display rotation says which way
        // round; the pair picks the locked value, e.g. portrait at ROTATION_180 gives the
        // reverse-portrait constant.
        int current_orientation = activity.getResources().getConfiguration().orientation;
        // The reverse orientations came with API 9. Their constants are inlined at compile time,
        // so the method still runs on older versions.
        int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        int SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        // Reverse constants are replaced by the plain ones here, so on these releases rotations 90
        // and 180 in portrait still lock to a valid portrait value.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        int rotation = 0;
        // Below Froyo only the older getOrientation call is used; from Froyo on, getRotation
        // supplies the Surface.ROTATION_* value.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
            rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        } else {
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }
        // An orientation other than portrait or landscape matches no inner branch, and nothing is
        // requested.
        if (rotation == Surface.ROTATION_0) {
            if (current_orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (current_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (rotation == Surface.ROTATION_90) {
            if (current_orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (current_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (rotation == Surface.ROTATION_180) {
            if (current_orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (current_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else if (rotation == Surface.ROTATION_270) {
            if (current_orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (current_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    /**
     * Enable the rotation of the device by unlocking (assuming lock == requested orientation, currently).
     *
     * @param activity
     */
    public static void enableRotation(Activity activity, int orientation) {
        // Any ActivityInfo.SCREEN_ORIENTATION_* value is accepted, so passing the unspecified or
        // sensor constant restores free rotation after disableRotation.
        activity.setRequestedOrientation(orientation);
    }

    public static boolean isInPortrait(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isInLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Point getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static int getDensity(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This is the density in dots per inch (e.g. 160 or 320), not the scale factor used by the
        // conversions below.
        return displayMetrics.densityDpi;
    }

    public static float convertDipToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplies by the density scale: 16 dp at a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float convertPixelToDip(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Inverse of the conversion above: 48 px at a density of 3.0 gives 16 dp.
        return px / metrics.density;
    }

    /**
     * @return size.Width and size.Height. will be null if error
     */
    public static Size getRealDeviceScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Size realSize = null;
        Display mdisp = activity.getWindowManager().getDefaultDisplay();
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // Real metrics cover the whole display, including areas taken by system bars that
                // the plain display metrics leave out.
                mdisp.getRealMetrics(metrics);
                int realWidth = metrics.widthPixels;
                int realHeight = metrics.heightPixels;

                realSize = new Size(realWidth, realHeight);
            } else {
                Method mGetRawH;
                // On older releases the raw size is read through reflection; a missing method or a
                // failed call throws and lands in the catch below.
                mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                int realWidth = (Integer) mGetRawW.invoke(mdisp);
                realSize = new Size(realWidth, (Integer) mGetRawH.invoke(mdisp));
            }
        } catch (Exception e) {
            // Any failure is only printed, leaving realSize null for the caller to check.
            e.printStackTrace();
        }

        return realSize;
    }
}
