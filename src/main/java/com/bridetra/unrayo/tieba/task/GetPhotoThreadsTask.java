/*
 * Loads a page of photo threads for a bar through the SDK in the background and reports it to an
 * UploadCallback under request code 908. loadPhotoThreads passes the bar name, page number, page
 * size and photo size to the SDK and parses the JSON into a PhotoListResponse. deliverResult then
 * splits success from failure on the UI thread.
 */
package com.bridetra.unrayo.tieba.task;

import android.os.AsyncTask;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.event2.login.PhotoThreadsParams;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.PhotoListResponse;

import org.json.JSONException;

public class GetPhotoThreadsTask extends
		AsyncTask<PhotoThreadsParams, Void, PhotoListResponse> {
	private UploadCallback listener;

	public GetPhotoThreadsTask(UploadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected PhotoListResponse doInBackground(PhotoThreadsParams... args) {
		return loadPhotoThreads(args);
	}

	protected PhotoListResponse loadPhotoThreads(PhotoThreadsParams... args) {
		PhotoThreadsParams param = args[0];
		PhotoListResponse photoListResponse=new PhotoListResponse();
		String data = TiebaSDK.getPhotoThreads(param.getBarName(),
					param.getPageNum(), param.getPageSize(), param.getPhotoSize());
		// A null SDK result or a parse failure becomes error code -1 and goes to onError.
		if (data == null) {
			photoListResponse.setErrorCode(-1);
		} else {
			try {
				photoListResponse.parse(data);
			} catch (JSONException e) {
				e.printStackTrace();
				photoListResponse.setErrorCode(-1);
			}
		}
		return photoListResponse;
	}

	@Override
	protected void onPostExecute(PhotoListResponse result) {
		deliverResult(result);
	}

	protected void deliverResult(PhotoListResponse response) {
		// Zero is the only success code. Any nonzero code, including the -1 set in
		// loadPhotoThreads, goes to onError with the response's message and this task's hashCode
		// as tag.
		if (response.getErrorCode() == 0) {
			listener.onResponse(908, response, this.hashCode());
		} else {
			listener.onError(908, this.hashCode(), response.getErrorCode(),response.getErrorMessage());
		}
	}
}
