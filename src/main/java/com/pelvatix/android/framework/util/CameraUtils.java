package com.pelvatix.android.framework.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds timestamped file locations for camera captures in the app's external pictures folder.
 */
public class CameraUtils {

	private final static String LOG_TAG = CameraUtils.class.getSimpleName();

	private CameraUtils() {
	}

	public enum MediaType {
		IMAGE, VIDEO
	};

	/**
	 * Create a file Uri for saving images or video.
	 */
	public static Uri getOutputMediaFileUri(Context context, MediaType type) {
		File mediaFile = getOutputMediaFile(context, type);
		return (mediaFile == null) ? null : Uri.fromFile(mediaFile);
	}

	/**
	 * Create a File for saving an image or video.
	 */
	public static File getOutputMediaFile(Context context, MediaType type) {
		// Every storage state except MEDIA_REMOVED goes ahead, including unmounted or read-only
		// storage. Removed storage, or a pictures folder the system can't give, yields null.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			File mediaStorageDir = context
					.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (mediaStorageDir == null) {
				return null;
			}

			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.US).format(new Date());
			File mediaFile = null;

			// Names use second resolution, so two captures in the same second get the same path.
			// The file itself is not created here.
			if (type == MediaType.IMAGE) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_" + timeStamp + ".jpg");
			} else if (type == MediaType.VIDEO) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "VID_" + timeStamp + ".mp4");
			}

			return mediaFile;
		}

		return null;
	}
}
