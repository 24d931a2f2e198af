package com.bridetra.unrayo.net;

/**
 * 上传服务接口
 * 
 */
public interface UploadService {
	// 上传
	/**
	 * 上传文件
	 *
	 * @param url 访问请求的url
	 * @param localUrl 要上传的本地url
	 */
	public int upload(String url,int userId,String localUrl, UploadCallback callback);
	/**
	 * Overload taking the user id as text, plus an extra type value.
	 */
	public int upload(String url,String userId,String type,String localUrl, UploadCallback callback);	
	// 设置状态
	public void setStatus(int status);

}
