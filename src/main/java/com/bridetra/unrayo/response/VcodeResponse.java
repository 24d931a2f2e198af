package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要验证码的响应
 */
public class VcodeResponse extends BaseResponse {
	
	//是否需要验证码
	private int needVcode;
	//验证码图片的URL
	private String vcodePicUrl;
	//验证码的MD5
	private String vcodeMd5;
	//验证码类型
	private int vcodeType;
	//open_shenshou 标志
	private int openShenshou;
	//pid
	private String pid;
	//tid
	private String tid;
	//充值组
	private int opgroup;
	/**
	 * 设置是否需要验证码
	 * @param needVcode 是否需要验证码
	 */
	public void setNeedVcode(int needVcode) {
		this.needVcode = needVcode;
	}
	/**
	 * 获得图片的URL
	 * @return 图片的URL
	 */
	public String getVcodePicUrl() {
		return vcodePicUrl;
	}
	/**
	 * 设置图片的URL
	 * @param vcodePicUrl 图片的URL
	 */
	public void setVcodePicUrl(String vcodePicUrl) {
		this.vcodePicUrl = vcodePicUrl;
	}
	/**
	 * 获得验证码的MD5
	 * @return 验证码的MD5
	 */
	public String getVcodeMd5() {
		return vcodeMd5;
	}
	/**
	 * 设置验证码的MD5
	 * @param vcodeMd5 验证码的MD5
	 */
	public void setVcodeMd5(String vcodeMd5) {
		this.vcodeMd5 = vcodeMd5;
	}
	/**
	 * 获得验证码类型
	 * @return 验证码类型
	 */
	public int getVcodeType() {
		return vcodeType;
	}
	/**
	 * 设置验证码类型
	 * @param vcodeType 验证码类型
	 */
	public void setVcodeType(int vcodeType) {
		this.vcodeType = vcodeType;
	}
	/**
	 * 设置 open_shenshou 标志
	 * @param openShenshou open_shenshou 标志
	 */
	public void setOpenShenshou(int openShenshou) {
		this.openShenshou = openShenshou;
	}
	/**
	 * 设置充值组
	 * @param opgroup 充值组
	 */
	public void setOpgroup(int opgroup) {
		this.opgroup = opgroup;
	}
	/**
	 * 设置pid
	 * @param pid pid
	 */
	public void setPid(String pid) {
		this.pid = pid;
	}
	/**
	 * 获得tid
	 * @return tid
	 */
	public String getTid() {
		return tid;
	}
	/**
	 * 设置tid
	 * @param tid tid
	 */
	public void setTid(String tid) {
		this.tid = tid;
	}
	/**
	 * Keys here use error_code and error_msg, unlike the errorcode key in other responses. info,
	 * need_vcode, vcode_md5, vcode_type and opgroup are required whatever error_code is, and a
	 * missing one throws JSONException.
	 */
	public BaseResponse parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		int errorCode = json.getInt("error_code");
		setErrorCode(errorCode);
		// error_msg is optional. When it is absent, setErrorMessage is not called.
		if(json.has("error_msg"))
		{
			String errorMsg = json.getString("error_msg");
			setErrorMessage(errorMsg);
		}
		JSONObject info = json.getJSONObject("info");
		//解析need_vcode
		int needVcode = info.getInt("need_vcode");
		setNeedVcode(needVcode);
		//解析vcode_pic_url
		if(info.has("vcode_pic_url"))
		{
			String vcodePicUrl = info.getString("vcode_pic_url");
			setVcodePicUrl(vcodePicUrl);	
		}
		//解析vcode_md5
		String vcodeMd5 = info.getString("vcode_md5");
		setVcodeMd5(vcodeMd5);
		//解析vcode_type
		int vcodeType =info.getInt("vcode_type");
		setVcodeType(vcodeType);
		
		if(info.has("open_shenshou"))
		{
			int openShenshou = info.getInt("open_shenshou");
			//解析open_shenshou
			setOpenShenshou(openShenshou);
		}
		//解析pid
		if(json.has("pid"))
		{
			String pid = json.getString("pid");
			setPid(pid);
		}
		//解析tid
		if(json.has("tid"))
		{
			String tid = json.getString("tid");
			setTid(tid);
		}

		
		//opgroup
		int op = json.getInt("opgroup");
		setOpgroup(op);
		
		return this;
	}
	
}
