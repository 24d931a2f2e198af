/*
 * Declares the callbacks through which callers learn progress, state changes, parsed responses and
 * errors, each tagged with the request's int id, plus the UploadState values given to
 * onStateChanged.
 */
package com.bridetra.unrayo.net;

import com.bridetra.unrayo.response.BaseResponse;

/**
 * 上传的回调接口
 * 
 */
public interface UploadCallback {
	// 上传进度
	void onUploadProgress(long currentLength, long totalLength,
			int id);

	// 下载进度
	void onDownloadProgress(long currentLength, long totalLength,
			int id);

	// 资源的状态变迁
	void onStateChanged(UploadState state, int id);

	// 变迁，带一个url
	void onStateChanged(UploadState state, int id,String downloadUrl);

	// 请求结果响应
	void onResponse(int tag, BaseResponse response, int id);

	// 错误响应
	void onError(int tag, int id, int errorCode,
			String errorMessage);

	// 状态码
	enum UploadState {
		// 初始化
		EDlsInit,
		// 下载中
		EDlsDownLoading,
		EDlsDownLoadComplete,
		EUlsUpLoading, 
		EUlsUpLoadComplete, 
		EUlsUpLoadErr,
		EDlsDownLoadErr,
	}

}
