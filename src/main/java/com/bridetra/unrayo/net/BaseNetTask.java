package com.bridetra.unrayo.net;

import android.os.Handler;

/**
 * Request state is set through these setters before run. setUserId and setType do nothing unless
 * overridden.
 */
public abstract class BaseNetTask implements Runnable {
    protected abstract void setFilePath(String filePath);

    protected abstract void setUrl(String url);

    protected abstract void setHandler(Handler handler);

    protected abstract int getRequestCode();

    protected abstract void setRequestCode(int requestCode);


    protected abstract void setRequestBody(String requestBody);

    protected abstract void cancel();


    protected void setUserId(String userId) {

    }

    protected void setType(String type) {

    }


}
