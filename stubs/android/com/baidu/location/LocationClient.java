// Stand-in for the Baidu location SDK's LocationClient. The fix is Android's last known network
// location (and GPS location, when the option opens GPS), the newer of the two; the address comes
// from Android's Geocoder when one is present. Coordinates are passed on as the device gives them.
// Each fix goes to the listeners on the main thread: once on start() and requestLocation(), then
// every scanSpan ms while started if the span is 1000 ms or more.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	// Location types a fix reports: from GPS, from the network, and no fix at all.
	private static final int TYPE_GPS = 61;
	private static final int TYPE_NETWORK = 161;
	private static final int TYPE_NONE = 62;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locateTask);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locateTask);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(locateTask);
			handler.post(locateTask);
		}
	}

	@SuppressLint("MissingPermission")
	private BDLocation locate() {
		BDLocation result = new BDLocation();
		result.setCoorType(option.coorType);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		Location fix = null;
		for (String provider : providers) {
			try {
				// Only the newest last-known fix is read, so it can be old; the real client makes
				// a fresh fix on each request.
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (fix == null || last.getTime() > fix.getTime())) {
					fix = last;
				}
			} catch (RuntimeException e) {
				// no location permission, or no such provider on this device
			}
		}
		if (fix == null) {
			result.setLocType(TYPE_NONE);
			return result;
		}
		result.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TYPE_GPS : TYPE_NETWORK);
		result.setLatitude(fix.getLatitude());
		result.setLongitude(fix.getLongitude());
		if (fix.hasAccuracy()) {
			result.setRadius(fix.getAccuracy());
		}
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					result.setAddress(a.getAddressLine(0), a.getAdminArea(), a.getLocality(), a.getSubLocality());
				}
			} catch (IOException e) {
				// no geocoding service reachable: the fix goes out without an address
			}
		}
		return result;
	}
}
