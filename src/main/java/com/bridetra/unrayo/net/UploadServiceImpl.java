/*
 * Starts each request or upload as a BaseNetTask on a new thread and records it under its hashCode
 * together with the caller's tag and callback. Tasks post UploadEvents to a handler on the main
 * looper, which looks the id up, calls the matching callback method and removes the entry on any
 * final outcome. cancel removes the entry before stopping the task, so nothing more reaches the
 * callback. Every URL first passes through rewriteUrl, so a system property can redirect all
 * traffic to another server.
 */
package com.bridetra.unrayo.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import com.bridetra.unrayo.net.UploadCallback.UploadState;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tools.DataCodec;

/**
 * Runs each request or upload on its own worker thread and hands its reports to the caller's
 * callback on the main looper. The id a call returns is the task's hashCode, which every report
 * of that task carries; a cancelled id reports nothing more.
 */
public class UploadServiceImpl implements UploadService {

	/** System property that, when set, replaces the scheme and host of every URL. */
	public static final String SERVER_PROPERTY = "unrayo.server";

	/**
	 * Written by start and cancel on the caller's thread and by dispatch on the main thread, hence
	 * the concurrent map.
	 */
	private final Map<Integer, Pending> pending = new ConcurrentHashMap<Integer, Pending>();

	/**
	 * Bound to the main looper, so every callback runs on the main thread whichever thread made
	 * the call.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof UploadEvent) {
				dispatch((UploadEvent) msg.obj);
			}
		}
	};

	@Override
	public int sendRequest(String url, int tag, String body, UploadCallback callback) {
		NetTask task = new NetTask();
		task.setUrl(rewriteUrl(url));
		task.setRequestCode(tag);
		// The body goes out as DataCodec encodes it, not as given.
		task.setRequestBody(new DataCodec().encode(body));
		task.setHandler(handler);
		return start(task, tag, callback);
	}

	@Override
	public int upload(String url, String localUrl, String userId, String type,
			UploadCallback callback) {
		FileUploadTask task = new FileUploadTask();
		task.setUrl(rewriteUrl(url));
		task.setFilePath(localUrl);
		task.setUserId(userId);
		task.setType(type);
		task.setHandler(handler);
		// Uploads carry tag 0; their outcomes arrive through onStateChanged, which takes no tag.
		return start(task, 0, callback);
	}

	@Override
	public void cancel(int id) {
		// Removing first means the task's later events, its NetCancel included, find no entry and
		// are dropped.
		Pending p = pending.remove(id);
		if (p != null) {
			p.task.cancel();
		}
	}

	private int start(BaseNetTask task, int tag, UploadCallback callback) {
		int id = task.hashCode();
		// Stored before the thread starts, so even an immediate report finds the entry.
		pending.put(id, new Pending(task, tag, callback));
		new Thread(task, "unrayo-net-" + id).start();
		return id;
	}

	/**
	 * Runs on the main looper. Events of an id that is no longer pending are dropped.
	 */
	private void dispatch(UploadEvent event) {
		int id = event.getTaskId();
		Pending p = pending.get(id);
		if (p == null) {
			return;
		}
		UploadCallback cb = p.callback;
		switch (event.getType()) {
		// No response means a transport failure with the event's code; a response with code 3
		// gives onError with 3 and the server's message; only code 0 reaches onResponse.
		case NetSuccess:
			pending.remove(id);
			BaseResponse response = event.getResponse();
			if (response == null) {
				cb.onError(p.tag, id, event.getErrorCode(), event.getMessage());
			} else if (response.getErrorCode() != 0) {
				cb.onError(p.tag, id, response.getErrorCode(), response.getErrorMessage());
			} else {
				cb.onResponse(p.tag, response, id);
			}
			break;
		case NetFailure:
			pending.remove(id);
			cb.onError(p.tag, id, event.getErrorCode(), event.getMessage());
			break;
		case NetCancel:
			pending.remove(id);
			break;
		// Progress keeps the entry pending, and the same numbers go to both progress methods.
		case NetUploading:
			cb.onDownloadProgress(event.getCurrentLength(), event.getTotalLength(), id);
			cb.onUploadProgress(event.getCurrentLength(), event.getTotalLength(), id);
			break;
		case NetUploadSuccess:
			pending.remove(id);
			cb.onStateChanged(UploadState.EUlsUpLoadComplete, id, event.getDownloadUrl());
			break;
		case NetUploadFailure:
			pending.remove(id);
			cb.onStateChanged(UploadState.EUlsUpLoadErr, id, null);
			break;
		// Download events leave the entry in place and call nothing.
		default:
			break;
		}
	}

	/**
	 * With the system property unrayo.server set (e.g. http://127.0.0.1:18080), the URL's
	 * scheme, host and port are replaced by it; otherwise the URL is returned as given.
	 */
	static String rewriteUrl(String url) {
		// Read on every call, so setting or clearing the property affects the next request.
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		// A trailing slash is dropped so the URL's own path slash is not doubled.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*",
				Matcher.quoteReplacement(server));
	}

	/**
	 * The task is kept for cancel; the tag and callback for dispatch.
	 */
	private static final class Pending {
		final BaseNetTask task;
		final int tag;
		final UploadCallback callback;

		Pending(BaseNetTask task, int tag, UploadCallback callback) {
			this.task = task;
			this.tag = tag;
			this.callback = callback;
		}
	}
}
