package com.bridetra.unrayo.image.listener;

import android.graphics.Bitmap;

public interface ImageListener {

    /**
     * requestId is the id the caller gave to ImageLoader.loadImage, returned unchanged.
     */
    public void onBitmapLoaded(Bitmap bitmap, int requestId);

    public void onFileLoaded(String path, int requestId);


    public void onError(StackTraceElement[] trace);
}
