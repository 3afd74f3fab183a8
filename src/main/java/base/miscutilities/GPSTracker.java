/*
 * Reads the device's last known location once, in the constructor, trying GPS first and the
 * network provider when GPS has none. It never requests fresh updates.
 */
package base.miscutilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

// Last known device location (GPS, else network); 0 when there is none or no permission.
public class GPSTracker {
    private Location mLocation;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            mLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLocation == null) {
                mLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Thrown when location permission is not granted; the tracker then reports 0 for both
            // coordinates.
            mLocation = null;
        }
    }

    /**
     * A result of 0 cannot be told apart from a real fix at latitude 0.
     */
    public double getLatitude() {
        return mLocation == null ? 0 : mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation == null ? 0 : mLocation.getLongitude();
    }
}
