/*
 * Writes pictures to files through write, which creates the parent folder, compresses and closes
 * the stream it opened: the activity overload turns a raw screen buffer into a PNG at a fixed
 * path, the named one stores a JPEG in app storage and returns its path. calculateInSampleSize
 * picks a decode scale from bounds in options.
 */
package com.bridetra.unrayo.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.bridetra.unrayo.util.ConstantsHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes pictures to files.
 */
public class BitmapSaver {

	private static Logger logger = Logger.getLogger(BitmapSaver.class.getName());

	/**
	 * Writes a screen grab to ConstantsHolder.SCREENSHOT_PATH as PNG. The buffer holds
	 * widthPixels x heightPixels pixels of the activity's display, row by row, four bytes each in
	 * R, G, B, A order (JniTools.getScreenShot).
	 */
	public static void save(Activity activity, byte[] pixels) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		// The buffer must hold width x height x 4 bytes, e.g. 8,294,400 for a 1080 x 1920 display;
		// a shorter one makes copyPixelsFromBuffer throw.
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
		write(new File(ConstantsHolder.SCREENSHOT_PATH), bitmap, Bitmap.CompressFormat.PNG);
		bitmap.recycle();
	}

	/**
	 * Writes the bitmap as JPEG under the app's files directory.
	 *
	 * @return the file's path, or null when it could not be written
	 */
	public static String save(Context context, String name, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), name);
		return write(file, bitmap, Bitmap.CompressFormat.JPEG) ? file.getAbsolutePath() : null;
	}

	/**
	 * The largest power of two that keeps the decoded picture at least reqWidth x reqHeight; 1 when
	 * the wanted size is unknown (0).
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		// Example: a 4000 x 3000 picture wanted at 500 x 500 halves to 2000 x 1500; the loop
		// doubles to 2 and 4, then stops because 1500 / 4 = 375 is below 500, so 4 is returned and
		// the decode is 1000 x 750.
		while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static boolean write(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90 applies to JPEG; PNG is lossless and ignores it.
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			logger.info("cannot write " + file + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
