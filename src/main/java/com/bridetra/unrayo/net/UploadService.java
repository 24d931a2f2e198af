package com.bridetra.unrayo.net;

/**
 * 上传服务接口
 * 
 */
public interface UploadService {
	/**
	 * Posts a request body to url and reports the reply, parsed by tag, to callback.
	 *
	 * @param url 访问请求的url
	 * @param tag 请求标签, picks the response parser
	 * @param body JSON request body
	 * @return the id that every callback of this request carries
	 */
	public int sendRequest(String url, int tag, String body, UploadCallback callback);
	/**
	 * 上传文件
	 *
	 * @param url 访问请求的url
	 * @param localUrl 要上传的本地url
	 * @param userId token or user id, sent as the dk_user_id part
	 * @param type "4" picture, "3" voice
	 * @return the id that every callback of this upload carries
	 */
	public int upload(String url, String localUrl, String userId, String type, UploadCallback callback);
	/**
	 * Stops the request or upload with this id; none of its callbacks arrive afterwards.
	 */
	public void cancel(int id);

}
