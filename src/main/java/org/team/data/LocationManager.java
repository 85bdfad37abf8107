/*
 * On a background thread, takes the newest last-known fix across enabled providers, turns it into
 * an address with Geocoder, and broadcasts a LocationItem. It never requests a new fix, so with no
 * cached fix the broadcast carries null.
 */
package org.team.data;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.quadalix.cn.location.LocationItem;

import java.util.List;

/**
 * The app's location: the last known fix of the device and its Geocoder address, broadcast as
 * "org.team.data.Location.Action" with the LocationItem extra (null when there is no fix).
 */
public class LocationManager {

	private Context mContext;

	public LocationManager(Context mContext) {
		this.mContext = mContext;
	}

	public void onStartLocation() {
		new Thread() {
			public void run() {
				LocationItem item = null;
				Location location = onLastLocation();
				if (location != null) {
					// Fallback text of latitude and longitude, such as "31.2,121.5", used when
					// geocoding fails or returns no first address line.
					String address = location.getLatitude() + "," + location.getLongitude();
					try {
						List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);
						if (list != null && list.size() > 0 && list.get(0).getAddressLine(0) != null) {
							address = list.get(0).getAddressLine(0);
						}
					} catch (Exception e) {
					}
					// Geocoder errors are caught above, so an item is built whenever there is a
					// fix.
					item = new LocationItem(location.getLongitude(), location.getLatitude(), address);
				}
				Intent intent = new Intent("org.team.data.Location.Action");
				intent.putExtra("org.team.data.Location.item", item);
				mContext.sendBroadcast(intent);
			}
		}.start();
	}

	/** The newest last known fix of all providers, or null. */
	private Location onLastLocation() {
		android.location.LocationManager manager = (android.location.LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// Covers enabled providers only. A SecurityException ends the search and keeps the
			// best fix found so far.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
		}
		return best;
	}
}
