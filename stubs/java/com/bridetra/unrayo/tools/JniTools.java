// Stand-in for the SDK's native screen grab (a JNI library that reads the frame buffer). It draws
// the host activity's window into the same kind of pixel buffer instead.
package com.bridetra.unrayo.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bridetra.unrayo.UnrayoConfig;

import java.nio.ByteBuffer;

public class JniTools {

	/**
	 * A w x h picture of UnrayoConfig.activity's window: row by row, four bytes a pixel in R, G, B,
	 * A order, as BitmapSaver.save(Activity, byte[]) reads it. Call it on the UI thread.
	 */
	public byte[] getScreenShot(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		View decor = UnrayoConfig.activity.getWindow().getDecorView();
		decor.draw(new Canvas(bitmap));
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buffer);
		bitmap.recycle();
		return buffer.array();
	}
}
