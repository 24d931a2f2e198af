/*
 * parse reads nothing and returns the same object unchanged.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 吧的发帖限制，ForumPageResponse 的 "anti"。这个对象必须有，其中的内容目前都不读取。
 */
public class AntiInfo {

	public AntiInfo parse(JSONObject json) {
		return this;
	}
}
