/*
 * Loads one page of a bar's threads through the SDK on a background thread and reports it to an
 * UploadCallback under request code 907. doInBackground hands its arguments to loadBarData, which
 * parses the SDK's JSON into a ForumPageResponse. onPostExecute then passes the result to
 * deliverResult on the UI thread, which calls onResponse for error code 0 and onError otherwise,
 * tagged with this task's hashCode.
 */
package com.bridetra.unrayo.tieba.task;

import android.os.AsyncTask;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.event2.login.BarDataParams;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.ForumPageResponse;

import org.json.JSONException;

public class GetBarDataTask extends AsyncTask<BarDataParams, Void, ForumPageResponse> {
	private UploadCallback listener;

	public GetBarDataTask(UploadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected ForumPageResponse doInBackground(BarDataParams... args) {
		return loadBarData(args);
	}

	protected ForumPageResponse loadBarData(BarDataParams... args) {
		// Only the first argument is read, so execute must be given at least one or indexing
		// throws.
		BarDataParams param = args[0];
		ForumPageResponse forumPageResponse=new ForumPageResponse();
		String data = TiebaSDK.getBarData(param.getBarName(), param.getOnlyGood(),
					param.getPageNum(), param.getPageSize());
		// A null SDK result or a JSON failure is turned into error code -1 so deliverResult routes
		// it to onError.
		if (data == null) {
			forumPageResponse.setErrorCode(-1);
		} else {
			try {
				forumPageResponse.parse(data);
			} catch (JSONException e) {
				e.printStackTrace();
				forumPageResponse.setErrorCode(-1);
			}
		}
		return forumPageResponse;
	}

	@Override
	protected void onPostExecute(ForumPageResponse result) {
		deliverResult(result);
	}

	protected void deliverResult(ForumPageResponse response) {
		if (response.getErrorCode() == 0) {
			listener.onResponse(907, response, this.hashCode());
		} else {
			listener.onError(907, this.hashCode(), response.getErrorCode(),response.getErrorMessage());
		}
	}
}
