/*
 * Bundles the forum name, paging values and photo size for the photo thread request. Every field
 * is stored exactly as given.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 获取贴吧图片帖的参数（GetPhotoThreadsTask，908）
 */
public class PhotoThreadsParams {
	// 吧名
	private String barName;
	// 页码，从1开始
	private int pageNum;
	// 每页条数
	private int pageSize;
	// 图片尺寸
	private String photoSize;

	public String getBarName() {
		return barName;
	}

	public void setBarName(String barName) {
		this.barName = barName;
	}

	public int getPageNum() {
		return pageNum;
	}

	/**
	 * Nothing here enforces the one-based rule, so a default or explicit zero is passed on
	 * unchanged.
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(String photoSize) {
		this.photoSize = photoSize;
	}
}
