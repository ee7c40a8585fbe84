// Stand-in for the Tencent location SDK: keeps the registered listeners; there is no positioning device,
// so a fix reaches them only when a test hands one to deliverFix().
package com.tencent.map.geolocation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationManager {
	private static TencentLocationManager instance;

	private final List<TencentLocationListener> listeners = new ArrayList<TencentLocationListener>();

	private TencentLocationManager() {
	}

	/**
	 * The context is ignored here, which is why deliverFix can pass null; the SDK needs it.
	 */
	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	/** Registers the listener; always succeeds (0). */
	public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
		// The request is ignored and no positioning starts; the SDK locates the device at the
		// request's interval.
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Test hook: hands the fix to every listener registered now (error 0), on the calling thread.
	 */
	public static void deliverFix(TencentLocation location) {
		TencentLocationManager manager = getInstance(null);
		List<TencentLocationListener> copy;
		synchronized (manager.listeners) {
			copy = new ArrayList<TencentLocationListener>(manager.listeners);
		}
		for (TencentLocationListener listener : copy) {
			listener.onLocationChanged(location, 0, "ok");
		}
	}
}
