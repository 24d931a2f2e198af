/*
 * Holds one local image path under several getter and setter names; whichever setter ran last
 * decides what all three getters return.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 选取或裁剪好的图片的本地路径，null 表示没有图片。setImagePath 与 setProfileImage 写入，
 * getImagePath、getPicturePath、getFilePath 读出同一个路径。
 */
public class CropProfileRequest {
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public String getPicturePath() {
		return imagePath;
	}

	public String getFilePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setProfileImage(String profileImage) {
		this.imagePath = profileImage;
	}
}
