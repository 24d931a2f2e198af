/*
 * Holds two strings with no checks; either setter of a pair may be used, and the later call
 * overwrites the earlier one.
 */
package com.bridetra.unrayo.data.model;

/**
 * 话题标签：label_id 与 label_name。setLabelId 与 setId、setLabelName 与 setName 各写同一个字段。
 */
public class LabelItem {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabelId(String labelId) {
		this.id = labelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabelName(String labelName) {
		this.name = labelName;
	}
}
