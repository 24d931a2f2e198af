/*
 * Loads a page of a thread's posts through the SDK in the background and reports the parsed
 * ThreadPageResponse to an UploadCallback under request code 902. loadThreadDetail forwards the
 * thread id, paging values, post id and three flags for detail, replies and reverse order.
 * deliverResult then runs on the UI thread and picks onResponse or onError by error code.
 */
package com.bridetra.unrayo.tieba.task;

import android.os.AsyncTask;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.event2.login.TiebaDetailParams;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.ThreadPageResponse;

import org.json.JSONException;

public class GetThreadDetailTask extends
		AsyncTask<TiebaDetailParams, Void, ThreadPageResponse> {
	private UploadCallback listener;

	public GetThreadDetailTask(UploadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected ThreadPageResponse doInBackground(TiebaDetailParams... args) {
		return loadThreadDetail(args);
	}

	protected ThreadPageResponse loadThreadDetail(TiebaDetailParams... args) {
		// Only args[0] is read, so the task must be executed with at least one parameter object.
		TiebaDetailParams param=args[0];
		ThreadPageResponse threadPageResponse=new ThreadPageResponse();
		String threadDetailResult = TiebaSDK
					.getThreadDetail(param.getThreadId(),
							param.getPageNum(), param.getPageSize(),
							param.getPostId(), param.getLoadDetail(),
							param.getLoadReplies(), param.getReverseOrder());
		// A null SDK result or a JSON failure becomes error code -1, which sends it to onError.
		if (threadDetailResult == null) {
			threadPageResponse.setErrorCode(-1);
		} else {
			try {
				threadPageResponse.parse(threadDetailResult);
			} catch (JSONException e) {
				e.printStackTrace();
				threadPageResponse.setErrorCode(-1);
			}
		}
		return threadPageResponse;
	}

	@Override
	protected void onPostExecute(ThreadPageResponse result) {
		deliverResult(result);
	}

	protected void deliverResult(ThreadPageResponse response) {
		// A response counts as successful only with error code 0. The -1 from a null or unparsable
		// SDK result goes to onError together with the response's message.
		if (response.getErrorCode() == 0) {
			listener.onResponse(902, response, this.hashCode());
		} else {
			listener.onError(902, this.hashCode(), response.getErrorCode(),response.getErrorMessage());
		}
	}
}
