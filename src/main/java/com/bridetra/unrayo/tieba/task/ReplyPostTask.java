/*
 * Posts a reply to a thread through the SDK in the background and reports the parsed VcodeResponse
 * under request code 906. Unlike the page loaders, every outcome goes to onResponse. A null SDK
 * result is delivered as a null response, and a JSON failure is only logged, so the response is
 * delivered as far as parse filled it.
 */
package com.bridetra.unrayo.tieba.task;

import android.os.AsyncTask;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.event2.login.AnswerParams;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.VcodeResponse;

import org.json.JSONException;

public class ReplyPostTask extends
		AsyncTask<AnswerParams, Void, VcodeResponse> {
	private UploadCallback listener;

	public ReplyPostTask(UploadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected VcodeResponse doInBackground(AnswerParams... args) {
		return replyPost(args);
	}

	protected VcodeResponse replyPost(AnswerParams... args) {
		AnswerParams param = args[0];
		VcodeResponse vcodeResponse=new VcodeResponse();
		String data = TiebaSDK.replyPost(
					param.getForumId(), param.getForumName(), param.getThreadId(), param.getQuoteId(),
					param.getContent(), param.getVcode(), param.getVcodeMd5(), param.getFloorNum());
		if (data == null) {
			// The listener receives null here through onResponse, not an onError call.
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
		super.onPostExecute(response);
		listener.onResponse(906, response, this.hashCode());
	}
}
