package com.bridetra.unrayo.tieba.task;

import android.os.AsyncTask;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.event2.login.TiebaVcodeRefreshRequest;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.ItemInfo;

/**
 * Asks the SDK for a fresh verification code and reports it under request code 904. A null result
 * is delivered as a null ItemInfo.
 */
public class ChangeVcodeTask extends
		AsyncTask<TiebaVcodeRefreshRequest, Void, ItemInfo> {
	private UploadCallback listener;

	public ChangeVcodeTask(UploadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected ItemInfo doInBackground(TiebaVcodeRefreshRequest... args) {
		return loadVcodeChange(args);
	}

	protected ItemInfo loadVcodeChange(TiebaVcodeRefreshRequest... args) {
		TiebaVcodeRefreshRequest param = args[0];
		ItemInfo itemInfo=new ItemInfo();
		String[] result = TiebaSDK.changeVcode(param.getForumName(), param.getThreadId(),
					param.getForumId(), param.getVcodeType());
		if (result == null) {
			itemInfo=null;
		} else {
			// The SDK array must hold at least three entries, or indexing throws. Entry 0 is the
			// content, 1 the title and 2 the icon.
			itemInfo.setContent(result[0]);
			itemInfo.setTitle(result[1]);
			itemInfo.setIcon(result[2]);
		}
		return itemInfo;
	}

	@Override
	protected void onPostExecute(ItemInfo result) {
		deliverResult(result);
	}

	protected void deliverResult(ItemInfo response) {
		listener.onResponse(904, response, this.hashCode());
	}
}
