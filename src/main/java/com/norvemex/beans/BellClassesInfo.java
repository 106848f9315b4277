/*
 * Holds a category's name and value as two strings, both null until set and read and written only
 * through the accessors.
 */
package com.norvemex.beans;

/**
 * One ringtone category: its name and the value that requests it.
 */
public class BellClassesInfo {
	private String tagname;//分类名称
	private String tagvalue;//分类值

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagvalue(String tagvalue) {
		this.tagvalue = tagvalue;
	}

	public String getTagvalue() {
		return tagvalue;
	}

}
