// Stand-in for Baidu's location SDK (not served by any registry here): one located position.
package com.baidu.location;

public class BDLocation {

	/** A fix from the network, as the SDK's TypeNetWorkLocation. */
	public static final int TypeNetWorkLocation = 161;
	/** No fix could be had, as the SDK's TypeServerError. */
	public static final int TypeServerError = 167;

	private final int locType;
	private final String city;

	public BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
