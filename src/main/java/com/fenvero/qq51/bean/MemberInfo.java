/*
 * Holds only img, which Gson sets by field name and callers read through getImg.
 */
package com.fenvero.qq51.bean;

/**
 * The logged-in seller's member facts, filled by Gson from the server's member JSON.
 */
public class MemberInfo {

	private String img;

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
