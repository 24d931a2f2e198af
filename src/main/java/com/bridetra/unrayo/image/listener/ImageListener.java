package com.bridetra.unrayo.image.listener;

import android.graphics.Bitmap;

public interface ImageListener {

    /**
     * s is the request id the caller gave to ImageLoader.loadImage, returned unchanged.
     */
    public void onBitmapLoaded(Bitmap bitmap, int s);

    public void onFileLoaded(String path, int s);


    public void onError(StackTraceElement[] trace);
}
