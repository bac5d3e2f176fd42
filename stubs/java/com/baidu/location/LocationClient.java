// Stand-in for Baidu's location SDK (not served by any registry here); this machine has no
// location device. start() reports the city named by the system property "stub.location.city",
// or a failed fix (TypeServerError) when that setting is absent, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String CITY_SETTING = "stub.location.city";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	/**
	 * The context is ignored; Baidu's client uses it to bind its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				String city = System.getProperty(CITY_SETTING);
				BDLocation location = city == null || city.isEmpty()
						? new BDLocation(BDLocation.TypeServerError, null)
						: new BDLocation(BDLocation.TypeNetWorkLocation, city);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
