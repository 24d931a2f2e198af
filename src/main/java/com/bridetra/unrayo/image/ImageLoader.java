/*
 * Serves images or files from a local cache and downloads them over HTTP when the cached copy is
 * missing, empty or older than the request allows. loadImage resolves the request path inside a
 * storage root, which is either the internal files directory or a folder on external storage. It
 * then either answers the listener at once from the cache or starts an ImageDownloadTask. The task
 * writes the response into that same cached file, so a later request for the path finds it. Type 1
 * requests get a decoded Bitmap, and any other type gets the file's absolute path.
 */
package com.bridetra.unrayo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.bridetra.unrayo.image.listener.ImageListener;
import com.bridetra.unrayo.image.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;

public class ImageLoader {

    /**
     * Chooses the storage root in resolveFile: true puts files under the external storage
     * directory plus folder, false under the internal files directory, where folder is not used.
     */
    private boolean externalStorage = false;
    /**
     * Used only as a path segment wrapped in slashes; a null folder yields the segment "/null/".
     */
    private String folder;

    /**
     * Prefix for every download URL. If setBaseUrl never runs, the URL starts with the text
     * "null", URL parsing fails, and the task reports onError.
     */
    private String baseUrl;

    /**
     * Needed for getFilesDir when storage is internal; the external branch does not use it.
     */
    private Context context;

    public ImageLoader(Context context, String folder, boolean externalStorage){

        this.folder = folder;
        this.externalStorage = externalStorage;
        this.context = context;


    }

    public boolean isExternalStorage() {
        return externalStorage;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getFolderPath(){
        // For a folder of "img" this returns "/img/", which is appended directly to the external
        // storage directory path.
        return "/" + this.folder + "/";
    }

    public Context getContext(){
        return this.context;
    }


    /**
     * Uses the cached file only if it is non-empty and was modified after the request's expiry.
     * Otherwise it downloads baseUrl + path asynchronously. On a cache hit the listener is called
     * synchronously on the caller's thread.
     */
    public void loadImage(ImageRequest request, ImageListener listener, int requestId){
        // Only the request is checked. The listener is called directly on a cache hit, so it must
        // not be null there.
        if(request == null){
            throw new InvalidParameterException();
        }

        // Resolved first, so a path that escapes the storage root throws before any download
        // starts.
        File cachedFile = resolveFile(request.getPath(), this.context);
        // A file modified exactly at the expiry time counts as stale and is fetched again.
        if(!cachedFile.exists() || cachedFile.length() <= 0 || cachedFile.lastModified() <= request.getExpireTime().getTimeInMillis()) {


            // Reached on a miss. For an expiry of 10:00, a file last written at 09:55 lands here,
            // while one written at 10:05 is served from the cache.
            ImageDownloadTask task = new ImageDownloadTask();
            task.setType(request.getType());
            // Each call makes its own task, so two requests for one path made before either
            // finishes both download and both write the same file.
            task.setFile(cachedFile);
            task.setListener(listener);
            task.setRequestId(requestId);
            // The URL is baseUrl followed directly by path, with no separator inserted.
            task.execute(new String[]{this.getBaseUrl() + request.getPath()});
        }else{
            // Only type 1 is decoded; every other type value is treated as a file request.
            if(request.getType() == 1){
                // Cache hits use the sampled decode, so this bitmap can be smaller than the
                // full-size one delivered after a download.
                listener.onBitmapLoaded(decodeSampledBitmap(cachedFile), requestId);
            } else listener.onFileLoaded(cachedFile.getAbsolutePath(), requestId);
        }

    }

    /**
     * Uses two passes: the first reads only the dimensions, the second decodes with a power-of-two
     * inSampleSize. Halving stops once either side would fall below 270. For example, 2000x1500
     * becomes 1000x750, then 500x375, then stops, giving scale 4. Returns null if the file is
     * missing.
     */
    private Bitmap decodeSampledBitmap(File file){
        Bitmap result = null;

        try
        {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight.
            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            final int REQUIRED_SIZE=270;
            int width=bounds.outWidth;
            int height=bounds.outHeight;
            // A side under 540 stops the loop at once: for 800x500, 500/2 is 250, which is below
            // 270, so scale stays 1.
            int scale=1;
            while(true)
            {
                // Halving only when both halves stay at least 270 keeps each sampled side at 270
                // or more whenever the source was that large.
                if(width/2<REQUIRED_SIZE || height/2<REQUIRED_SIZE)
                {
                    break;
                }
                width/=2;
                height/=2;
                scale*=2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Always a power of two, because the loop only ever doubles it.
            options.inSampleSize=scale;

            in = new FileInputStream(file);
            result = BitmapFactory.decodeStream(in, null, options);
            in.close();

        }
        catch(IOException e)
        {
        }

        // Also null when either read throws, since the catch swallows the IOException; loadImage
        // passes that null straight to the listener.
        return result;
    }

    /**
     * Throws InvalidParameterException when the canonical path leaves the storage root, for
     * example through "..", and also when canonicalising fails. A separator is appended before
     * startsWith, so a sibling directory sharing the prefix is not accepted.
     */
    private File resolveFile(String path, Context context){
        File base;
        // For a folder of "img" this is the external storage path followed by /img/.
        if(isExternalStorage()) base = new File(Environment.getExternalStorageDirectory() + getFolderPath());
        else base = context.getFilesDir();
        // path is taken relative to base; with this File constructor, even a path starting with a
        // slash ends up under base.
        File file = new File(base, path);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // With a base of /data/files, /data/files/a.png passes, while /data/files2/a.png and
            // /data/x both throw.
            if(!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)){
                throw new InvalidParameterException();
            }
        } catch (IOException e) {
            throw new InvalidParameterException();
        }
        // Returns the File as built, not its canonical form; the check above only confirms where
        // it points.
        return file;
    }


    /**
     * doInBackground runs downloadFile off the UI thread. onPostExecute reports a finished download
     * on the UI thread, then clears bitmap and file so the task holds no reference to them.
     */
    private class ImageDownloadTask extends AsyncTask{
        private ImageListener listener;
        private int type;
        /**
         * Stays -1 only if setRequestId is never called; loadImage always sets it before execute.
         */
        private int requestId = -1;
        private File file;
        /**
         * Filled in the background by downloadFile and read on the UI thread in
         * onDownloadComplete.
         */
        private Bitmap bitmap;



        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because loadImage passes a String[] to execute; params of any other
            // array type would throw ClassCastException.
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Receives downloadFile's return value: the file path on success, or null after a
            // failure.
            onDownloadComplete((String) o);
        }

        public ImageListener getListener() {
            return listener;
        }

        public void setListener(ImageListener listener) {
            this.listener = listener;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }



        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getRequestId() {
            return requestId;
        }

        public void setRequestId(int requestId) {
            this.requestId = requestId;
        }

        protected String downloadFile(String... urls){
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream stream = null;
            try{

                //Create a new URL object
                URL url = new URL(urls[0]);

                //Create a new HTTP URL connection
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);

                connection.connect();

                // Written to the very file the cache check reads, its folders made first.
                getFile().getParentFile().mkdirs();
                // The output file is created before getInputStream, which throws on an HTTP error
                // status. The catch then deletes the new file, so error responses are never
                // cached.
                stream = new FileOutputStream(getFile());

                //Stream used for reading the data from the internet
                inputStream = connection.getInputStream();


                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                // read returns -1 at the end of the stream, which ends the copy loop.
                int len;

                //Read 1024 bytes in a loop
                while((len = inputStream.read(buffer)) > 0 ){
                    stream.write(buffer,0, len);
                }
                //Close the stream
                stream.close();
            }catch(Exception e){
                e.printStackTrace();
                // The partial file is dropped, so the cache check does not take it. onError runs on
                // the background thread, and the null result keeps onDownloadComplete silent.
                getFile().delete();
                if(getListener() != null) getListener().onError(e.getStackTrace());
                return null;
            }finally{
                try{
                    if(inputStream != null) inputStream.close();
                    // After a successful loop the stream is already closed, and closing it again
                    // has no effect.
                    if(stream != null) stream.close();
                }catch(IOException e){
                }
                if(connection != null) connection.disconnect();
            }

            // Decodes the whole file here, unlike the sampled decode used on a cache hit.
            if(getType() == 1){
                // decodeFile returns null when the content is not a decodable image, and that null
                // is what the listener receives.
                setBitmap(BitmapFactory.decodeFile(getFile().getAbsolutePath()));
            }

            return getFile().getAbsolutePath();
        }


        protected void onDownloadComplete(String result) {
            // A failed download returned null and has already called onError, so nothing more is
            // reported here.
            if(getListener() != null && result != null){
                if(getType() == 1) getListener().onBitmapLoaded(getBitmap(), getRequestId());
                else getListener().onFileLoaded(getFile().getAbsolutePath(), getRequestId());
            }

            setBitmap(null);
            setFile(null);

        }
    }
}
