package com.bridetra.unrayo.tieba.task;

import android.os.AsyncTask;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.event2.login.TiebaVcodeRefreshRequest;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.VcodeInfo;

/**
 * Asks the SDK for a fresh verification code and reports it under request code 904. A null result
 * is delivered as a null VcodeInfo.
 */
public class ChangeVcodeTask extends
		AsyncTask<TiebaVcodeRefreshRequest, Void, VcodeInfo> {
	private UploadCallback listener;

	public ChangeVcodeTask(UploadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected VcodeInfo doInBackground(TiebaVcodeRefreshRequest... args) {
		return loadVcodeChange(args);
	}

	protected VcodeInfo loadVcodeChange(TiebaVcodeRefreshRequest... args) {
		TiebaVcodeRefreshRequest param = args[0];
		VcodeInfo itemInfo=new VcodeInfo();
		String[] result = TiebaSDK.changeVcode(param.getForumName(), param.getThreadId(),
					param.getForumId(), param.getVcodeType());
		if (result == null) {
			itemInfo=null;
		} else {
			// The SDK array must hold at least three entries, or indexing throws. Entry 0 is the
			// vcode MD5, 1 the picture URL and 2 the vcode type.
			itemInfo.setVcodeMd5(result[0]);
			itemInfo.setVcodePicUrl(result[1]);
			itemInfo.setVcodeType(result[2]);
		}
		return itemInfo;
	}

	@Override
	protected void onPostExecute(VcodeInfo result) {
		deliverResult(result);
	}

	protected void deliverResult(VcodeInfo response) {
		listener.onResponse(904, response, this.hashCode());
	}
}
