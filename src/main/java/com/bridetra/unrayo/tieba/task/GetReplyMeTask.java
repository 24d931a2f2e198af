/*
 * Fetches one page of replies addressed to the current user through the SDK in the background and
 * reports the parsed ReplyListResponse under request code 905. Only the page number from the
 * parameters reaches the SDK. onPostExecute routes error code 0 to onResponse and anything else to
 * onError, both tagged with this task's hashCode.
 */
package com.bridetra.unrayo.tieba.task;

import android.os.AsyncTask;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.event2.login.TiebaMessageParams;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.ReplyListResponse;

import org.json.JSONException;

public class GetReplyMeTask extends
		AsyncTask<TiebaMessageParams, Void, ReplyListResponse> {
	private UploadCallback listener;

	public GetReplyMeTask(UploadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected ReplyListResponse doInBackground(TiebaMessageParams... args) {
		return loadReplyMe(args);
	}

	protected ReplyListResponse loadReplyMe(TiebaMessageParams... args) {
		// Only the first argument is used, and an empty argument list makes this throw.
		TiebaMessageParams param = args[0];
		ReplyListResponse replyListResponse=new ReplyListResponse();
		String data = TiebaSDK.getReplyMe(param.getPageNum());
		// A null SDK result or a parse failure becomes error code -1 so it reaches onError.
		if (data == null) {
			replyListResponse.setErrorCode(-1);
		} else {
			try {
				replyListResponse.parse(data);
			} catch (JSONException e) {
				e.printStackTrace();
				replyListResponse.setErrorCode(-1);
			}
		}
		return replyListResponse;
	}

	@Override
	protected void onPostExecute(ReplyListResponse result) {
		deliverResult(result);
	}

	protected void deliverResult(ReplyListResponse response) {
		if (response.getErrorCode() == 0) {
			listener.onResponse(905, response, this.hashCode());
		} else {
			listener.onError(905, this.hashCode(), response.getErrorCode(),response.getErrorMessage());
		}
	}
}
