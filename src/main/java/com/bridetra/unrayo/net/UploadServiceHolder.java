/*
 * Keeps one process-wide UploadServiceImpl, created with its holder on the first getService()
 * call; the static lock makes concurrent first calls build only one.
 */
package com.bridetra.unrayo.net;

/**
 * 上传服务持有
 * 
 */
public class UploadServiceHolder {
	
	private static final Object lock = new Object();

	private static UploadServiceHolder instance = null;

	private UploadServiceImpl service = null;

	private UploadServiceHolder() {
            this.service = new UploadServiceImpl();
	}

	public static UploadService getService() {
		return getInstance().service;
	}

	private static UploadServiceHolder getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new UploadServiceHolder();
			}
		}
		return instance;
	}

}
