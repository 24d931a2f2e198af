/*
 * Uploads one local file as a multipart POST and reports progress, success or failure to a Handler
 * as UploadEvent messages. The setters fill the request fields before run(), which calls upload()
 * on whatever thread runs the task. upload() builds the body from the user id, type and file
 * parts, executes the post up to three times, then takes the url from a JSON reply or follows a
 * redirect. cancel() may come from another thread: its volatile flag stops the send and silences
 * every later report, and it aborts the post in flight.
 */
package com.bridetra.unrayo.net;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.bridetra.unrayo.net.ProgressMultipartEntity.ProgressListener;
import com.bridetra.unrayo.net.UploadEvent.MessageType;
import com.bridetra.unrayo.tools.Logger;

/**
 * 上传任务
 * 
 */
public class FileUploadTask extends BaseNetTask {
	private Logger logger = Logger.getLogger(FileUploadTask.class.getName());
	
	// 请求码
	private int requestCode;
	// 文件路径
	private String filePath;
	// 请求体总长度
	private long totalLength;
	/**
	 * Target address; on a 301 or 302 reply upload() replaces it with the Location header's value
	 * before sending again.
	 */
	private String url;
	private final String urlKey = "url";
	// 进度回调
	private Handler handler;
	// 额外参数
	private String extra;
	private final String userIdKey = "dk_user_id";
	private String userId;
	private final String fileKey = "file";
	private final String typeKey = "type";
	private String type;
	// 是否取消; set on the caller's thread, read on the worker's
	private volatile boolean cancelled = false;
	// 正在发送的请求, aborted by cancel()
	private volatile HttpPost currentPost;

	@Override
	public void run() {
		upload();
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public int getRequestCode() {
		return requestCode;
	}
	
	@Override
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
	
	@Override
	public void setRequestBody(String body) {
		this.extra = body;
	}
	
	@Override
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public void cancel() {
		// The flag is set before the abort so that, however the worker then ends, sendMessage
		// already sees it and drops the report.
		cancelled = true;
		// Read once into a local because the worker may replace currentPost, as a redirect does,
		// between the null check and abort().
		HttpPost post = currentPost;
		if (post != null) {
			post.abort();
		}
	}

	/**
	 * 执行上传
	 */
	private void upload() {
		HttpClient httpclient = HttpClientFactory.createHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			// Published before the cancelled check below, so a cancel() that arrives after that
			// check can still abort this post.
			currentPost = post;
			// 关闭 Expect: 100-continue 握手
			post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			File file = new File(filePath);
			ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
					new ProgressListener() {

						// Runs on the thread writing the body, once per write, with the running
						// byte total; totalLength is read at call time, so it must be set before
						// execute.
						@Override
						public void onProgress(long num) {
							// 播报现在上传多少
							reportProgress(totalLength, num);
						}
					});
			FileBody fileBody = new FileBody(file);
			StringBody idBody = new StringBody(userId);
			StringBody typeBody = new StringBody(type);
			reqEntity.addPart(userIdKey, idBody);
			reqEntity.addPart(typeKey, typeBody);
			reqEntity.addPart(fileKey, fileBody);
			post.setEntity(reqEntity);
			// Length of the whole body, part headers and boundaries included, which are the same
			// bytes CountingOutputStream counts, so both figures are on one scale.
			totalLength = reqEntity.getContentLength();
			HttpResponse response = null;
			// A task cancelled before this point sends nothing; a later cancel aborts the post.
			if (cancelled) {
				return;
			}
			// 重试3次网络请求
			try {
				// Each failed attempt falls into the next catch, and the same HttpPost with the
				// same entity is sent again; 901 is reported only after the third attempt throws.
				response = httpclient.execute(post);
			} catch (Exception e) {
				try {
					response = httpclient.execute(post);
				} catch (Exception e1) {
					try {
						response = httpclient.execute(post);
					} catch (Exception e2) {
						reportFailure("could not execute post request",
								901);
						return;
					}
				}
			}
			logger.debug("response is:" + response.toString());
			logger.debug("response code is:"
					+ response.getStatusLine().getStatusCode());

			int code = response.getStatusLine().getStatusCode();
			// Only 200 and 206 have their body read. 301 and 302 are followed, and other codes
			// report failure 901.
			if (code == HttpStatus.SC_OK || code == HttpStatus.SC_PARTIAL_CONTENT) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String str = EntityUtils.toString(entity, "utf-8");
					logger.debug(str);
					try {
						// A missing url key makes get() throw and a non-string value fails the
						// cast; both land in the catch below as 902, as an empty url does in the
						// else.
						JSONObject json = new JSONObject(str);
						String url = (String) json.get(urlKey);
						if (url != null && url.length() >0) {
							reportSuccess(url);
						}else{
							reportFailure("upload success, res url not return",
									902);
						}
					} catch (Exception e) {
						e.printStackTrace();
						reportFailure("upload success, could not parser return json",
								902);
					}
				}else{
					reportFailure("upload success, res url not return", 902);
				}
			}else if(code == HttpStatus.SC_MOVED_PERMANENTLY || code == HttpStatus.SC_MOVED_TEMPORARILY){
				// 301，302跳转
				String url = response.getFirstHeader("location").getValue();
				if (url != null && url.length() > 0) {
					// The nested call builds a new client, post and entity, so progress restarts
					// from zero against the new total, and that call's outcome is the one
					// reported.
					setUrl(url);
					// 按新地址重新上传
					upload();
				}else{
					reportFailure("redirect without location", 901);
				}
			}else{
				reportFailure("server answered " + code, 901);
			}
		} catch (Exception e) {
			logger.debug("exception : " + e.toString());
			reportFailure("could not execute post request",
					901);
		}
	}

	/**
	 * 上传中的进度播报
	 */
	private void reportProgress(long totalLength, long currentLength) {
		UploadEvent event = new UploadEvent();
		event.setType(MessageType.NetUploading);
		event.setTotalLength(totalLength);
		event.setCurrentLength(currentLength);
		// Every event of this task carries hashCode() as its task id, the same value for progress,
		// success and failure.
		event.setTaskId(hashCode());
		Message msg = new Message();
		msg.obj = event;
		sendMessage(msg);
	}

	/**
	 * 失败回调
	 */
	private void reportFailure(String error, int errorCode) {
		UploadEvent event = new UploadEvent();
		event.setType(MessageType.NetUploadFailure);
		event.setTaskId(hashCode());
		event.setErrorCode(errorCode);
		Message msg = new Message();
		msg.obj = event;
		sendMessage(msg);
	}

	/**
	 * 成功回调
	 */
	private void reportSuccess(String downloadUrl) {
		UploadEvent event = new UploadEvent();
		event.setType(MessageType.NetUploadSuccess);
		event.setTaskId(hashCode());
		event.setDownloadUrl(downloadUrl);
		Message msg = new Message();
		msg.obj = event;
		sendMessage(msg);
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(Message msg) {
		// 这个handler可能为null，在不发送handler的情况; a cancelled task reports nothing
		if (handler != null && !cancelled) {
			if (msg == null) {
				msg = new Message();
				msg.what = 9;
			}
			handler.sendMessage(msg);
		}
	}
}
