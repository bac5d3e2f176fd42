/*
 * Plain data holder with no logic; Gson writes the fields directly by name, so each field name
 * must equal its JSON key, and fields without setters, such as account and headImg, are still
 * filled.
 */
package com.fenvero.qq51.bean;

/**
 * The logged-in member, filled by Gson from the server's member JSON (baseMemberInfo); the
 * order counts come apart from it through setOrderMap.
 */
public class User {

	/**
	 * account has no setter, so after parsing it stays what the server sent.
	 */
	private String account;
	private String nickName;
	private String name;
	private String mobile;
	private String email;
	private String headImg;
	private String birthday;
	private String address;
	/**
	 * Province, city and district come in pairs, a plain field and a _text field; only the _text
	 * values have getters, so only they are read back here.
	 */
	private String province;
	private String province_text;
	private String city;
	private String city_text;
	private String district;
	private String district_text;
	/**
	 * Stays null unless setOrderMap is called or the JSON holds an orderMap key, so readers must
	 * allow for null.
	 */
	private UserOrderMap orderMap;

	public String getAccount() {
		return account;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHeadImg() {
		return headImg;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getProvince_text() {
		return province_text;
	}
	public void setProvince_text(String province_text) {
		this.province_text = province_text;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCity_text() {
		return city_text;
	}
	public void setCity_text(String city_text) {
		this.city_text = city_text;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDistrict_text() {
		return district_text;
	}
	public void setDistrict_text(String district_text) {
		this.district_text = district_text;
	}
	public UserOrderMap getOrderMap() {
		return orderMap;
	}
	public void setOrderMap(UserOrderMap orderMap) {
		this.orderMap = orderMap;
	}
}
