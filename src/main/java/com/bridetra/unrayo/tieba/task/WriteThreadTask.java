/*
 * Creates a new thread through the SDK in the background, with title, content, vcode, an image
 * path and a location, and reports the parsed VcodeResponse under request code 903. All outcomes
 * reach the listener through onResponse, tagged with this task's hashCode. A null SDK result
 * arrives as null, and a parse failure is only logged.
 */
package com.bridetra.unrayo.tieba.task;

import android.os.AsyncTask;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.event2.data.PostData;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.VcodeResponse;

import org.json.JSONException;

public class WriteThreadTask extends AsyncTask<PostData, Void, VcodeResponse> {
	private UploadCallback listener;

	public WriteThreadTask(UploadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected VcodeResponse doInBackground(PostData... params) {
		return writeThread(params);
	}

	protected VcodeResponse writeThread(PostData... params) {
		PostData post = params[0];
		VcodeResponse vcodeResponse=new VcodeResponse();
		String data = TiebaSDK.writeThread(post.getForumId(), post.getForumName(),
					post.getTitle(), post.getContent(), post.getVcode(), post.getVcodeMd5(),
					post.getImagePath(), post.getLocation());
		if (data == null) {
			// Listeners must expect a null response in onResponse for this case.
			vcodeResponse = null;
		} else {
			try {
				vcodeResponse.parse(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return vcodeResponse;
	}

	@Override
	protected void onPostExecute(VcodeResponse result) {
		deliverResult(result);
	}

	protected void deliverResult(VcodeResponse response) {
		listener.onResponse(903, response, this.hashCode());
	}
}
