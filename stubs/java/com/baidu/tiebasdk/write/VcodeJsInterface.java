/*
 * Stand-in for the Baidu Tieba SDK: the bridge that the captcha page (TiebaSDK.getNineVcodeUrl)
 * calls as "VcodeJsInterface".
 */
package com.baidu.tiebasdk.write;

/**
 * The page reads the image, reports that it has loaded and which function submits, reports the
 * answer and which function changes the image, cancels, or asks for a new image. The
 * implementing class must mark each of these methods @JavascriptInterface: the web view reads
 * the mark from the object's own class.
 */
public interface VcodeJsInterface {

	String jsGetVcodeImageUrl();

	void jsSetLoadVcodeFinished(boolean loaded, String callback);

	void jsSetVcodeInputResult(boolean success, String answer, String callback);

	void jsCancelVcode();

	void jsChangeVcode(String callback);

	String jsGetSkinType();
}
