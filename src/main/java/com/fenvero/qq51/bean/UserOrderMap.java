/*
 * Plain holder for a user's order summary: points, gold, and counts of orders awaiting review,
 * payment and receipt. Each value is a String with a getter and setter, and nothing is checked or
 * converted.
 */
package com.fenvero.qq51.bean;

public class UserOrderMap {
	/*
	 * "score": 0,  //积分
	        "daiPingCount": 0,  //待评价订单数
	        "gold": 0,             //金币数
	        "daiPayCount": 0,   //待支付订单数
	        "daiShouCount": 0   //带收货订单数
	 */
	
	private String score;
	/**
	 * The counts are kept as text, so callers must parse them before doing arithmetic; a null
	 * means the value was never set.
	 */
	private String daiPingCount;
	private String gold;
	private String daiPayCount;
	private String daiShouCount;
	
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getDaiPingCount() {
		return daiPingCount;
	}
	public void setDaiPingCount(String daiPingCount) {
		this.daiPingCount = daiPingCount;
	}
	public String getGold() {
		return gold;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}
	public String getDaiPayCount() {
		return daiPayCount;
	}
	public void setDaiPayCount(String daiPayCount) {
		this.daiPayCount = daiPayCount;
	}
	public String getDaiShouCount() {
		return daiShouCount;
	}
	public void setDaiShouCount(String daiShouCount) {
		this.daiShouCount = daiShouCount;
	}
}
