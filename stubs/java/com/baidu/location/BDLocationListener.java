// Stand-in for Baidu's location SDK (not served by any registry here): receives each position.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
