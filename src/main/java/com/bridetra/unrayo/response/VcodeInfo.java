/*
 * Holds a verification code's MD5, type and picture URL on top of BaseResponse's error fields. The
 * fields have package access, so other classes in this package can set them without the setters.
 */
package com.bridetra.unrayo.response;

/**
 * Holds a fresh verification code: its MD5, type and picture URL; it declares no parse method, so
 * it is filled through setters only.
 */
public class VcodeInfo extends BaseResponse {

	String vcodeMd5;
	String vcodeType;
	String vcodePicUrl;
	public String getVcodeMd5() {
		return vcodeMd5;
	}
	public void setVcodeMd5(String vcodeMd5) {
		this.vcodeMd5 = vcodeMd5;
	}
	public String getVcodeType() {
		return vcodeType;
	}
	public void setVcodeType(String vcodeType) {
		this.vcodeType = vcodeType;
	}
	public String getVcodePicUrl() {
		return vcodePicUrl;
	}
	public void setVcodePicUrl(String vcodePicUrl) {
		this.vcodePicUrl = vcodePicUrl;
	}

}
