/*
 * Turns a latitude and longitude into a street address on a background thread and delivers it on
 * the main thread. A caller sets the SetResult listener and then executes the task with two
 * Doubles. doInBackground queries the platform Geocoder, and onPostExecute forwards the list.
 */
package com.support.google;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

// Reverse geocoding (latitude, longitude) off the main thread.
public class GeocoderHelperClass extends AsyncTask<Double, Void, List<Address>> {
    private final Context mContext;
    private SetResult mSetResult;

    public GeocoderHelperClass(Context context) {
        mContext = context;
    }

    /**
     * Must be set before the task finishes, because onPostExecute calls the listener whenever it
     * gets a non-empty list.
     */
    public void setResultInterface(SetResult setResult) {
        mSetResult = setResult;
    }

    @Override
    protected List<Address> doInBackground(Double... latLng) {
        try {
            // Index 0 is the latitude and index 1 the longitude. A maximum of 1 keeps any
            // delivered list to a single best match.
            return new Geocoder(mContext).getFromLocation(latLng[0], latLng[1], 1);
        } catch (IOException e) {
            return null;
        }
    }

    // Calls back only with a non-empty list.
    @Override
    protected void onPostExecute(List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            mSetResult.onGetResult(addresses);
        }
    }

    public interface SetResult {
        void onGetResult(List<Address> addresses);
    }
}
