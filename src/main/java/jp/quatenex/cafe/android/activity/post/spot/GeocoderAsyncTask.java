/*
 * Turns one location into a street address off the UI thread and reports the outcome to a
 * listener. executeExceptionSafely asks the platform Geocoder for at most one address and stores
 * it in a field. onResult then gives the listener either the original location together with that
 * address, or a failure callback. addressToString flattens an Address into a single
 * space-separated line.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

import jp.quatenex.android.common.helper.HandyAsyncCommand;

class GeocoderAsyncTask implements HandyAsyncCommand {
	private final Activity activity;
	private final GeocoderSuccessListener listener;
	private Location location;
	private Address address;

	public GeocoderAsyncTask(Activity activity, GeocoderSuccessListener listener,  Location newLocation) {
		this.activity = activity;
		this.listener = listener;
		location = newLocation;
	}

	@Override
	public boolean executeExceptionSafely() {
		Geocoder geoCoder = new Geocoder(activity);

		List<Address> results;
		try {
			// Asks for at most one result, and only the first entry is kept.
			results = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (results != null && !results.isEmpty()) {
				address = results.get(0);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onResult(boolean result, Exception e) {
		if (result) {
			// Passes the original location together with the address stored during the lookup.
			listener.onGeocoderFinishedSuccessfully(location, address);
		} else {
			listener.onGeocoderFinishedWithFailure();
		}
	}

	public Location getLocation() {
		return location;
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Null gives "". Address lines are joined with single spaces, so the lines "1-2 Main St" and
	 * "Springfield" become "1-2 Main St Springfield". The Android Address class reports a max line
	 * index of -1 when it has no lines, so the loop is skipped and "" comes back.
	 */
	protected static String addressToString(Address address) {
		if (address == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < address.getMaxAddressLineIndex() + 1; i++) {
			if (!sb.toString().equals("")) {
				sb.append(" ");
			}
			sb.append(address.getAddressLine(i));
		}
		return sb.toString();
	}

	interface GeocoderSuccessListener {
		void onGeocoderFinishedSuccessfully(Location location, Address address);
		void onGeocoderFinishedWithFailure();
	}
}
