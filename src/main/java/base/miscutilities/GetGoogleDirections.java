/*
 * Fetches a route from the Google Directions web API on a background thread and draws it on the
 * map on the UI thread. doInBackground builds the request from "lat,lng" strings, reads the whole
 * reply, and keeps the first route's points in mRoute along with the two endpoints. onPostExecute
 * then draws the line, adds pin markers unless tracking, and passes the mileage text to the
 * listener, which must be set before the task runs.
 */
package base.miscutilities;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import base.CommonVariables;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raldanix.kingscars.R;
import com.support.parser.NearByJSONParser;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Route of points [0] origin, [1] destination ("lat,lng"), [2..] waypoints from the Google
 * Directions web API: draws it on the map and reports NearByJSONParser's mileage sentence.
 */
public class GetGoogleDirections extends AsyncTask<String[], Void, String> {
    private static final String URL = "https://maps.googleapis.com/maps/api/directions/json?";
    private final GoogleMap mMap;
    private final boolean isTracking;
    private GoogleDirectionsMilageCallback mMilageListener;
    private List<HashMap<String, String>> mRoute;
    private LatLng mFrom, mTo;

    public GetGoogleDirections(Context context, GoogleMap map, boolean isTracking) {
        mMap = map;
        this.isTracking = isTracking;
    }

    public void setMilageListener(GoogleDirectionsMilageCallback listener) {
        mMilageListener = listener;
    }

    // Returns the mileage sentence, or null when the request or the parse fails.
    @Override
    protected String doInBackground(String[]... params) {
        // Only the first array passed to execute is used, and it needs at least an origin and a
        // destination.
        String[] points = params[0];
        try {
            // Parsed first, so a malformed point throws here and the task returns null before any
            // request is made.
            mFrom = toLatLng(points[0]);
            mTo = toLatLng(points[1]);
            String url = URL + "origin=" + URLEncoder.encode(points[0], "UTF-8")
                    + "&destination=" + URLEncoder.encode(points[1], "UTF-8");
            if (points.length > 2) {
                // Example: points {origin, destination, "51.5,-0.1", "51.6,-0.2"} give waypoints
                // "51.5,-0.1|51.6,-0.2", encoded as a single parameter.
                StringBuilder waypoints = new StringBuilder(points[2]);
                for (int i = 3; i < points.length; i++) {
                    waypoints.append('|').append(points[i]);
                }
                url += "&waypoints=" + URLEncoder.encode(waypoints.toString(), "UTF-8");
            }
            url += "&key=" + URLEncoder.encode(CommonVariables.GOOGLE_API_KEY, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            StringBuilder data = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    data.append(line);
                }
                reader.close();
            } finally {
                // Disconnect runs even when reading fails, and the exception still reaches the
                // outer catch.
                connection.disconnect();
            }
            // Only the first route is drawn. The mileage returned is whatever
            // NearByJSONParser.milesString holds right after this parse.
            List<List<HashMap<String, String>>> routes = new NearByJSONParser().parse(new JSONObject(data.toString()));
            if (routes.isEmpty()) {
                return null;
            }
            mRoute = routes.get(0);
            return NearByJSONParser.milesString;
        } catch (Exception e) {
            // Network, JSON, encoding and number errors all end here as null, which onPostExecute
            // treats as nothing to draw.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String milage) {
        if (milage == null) {
            return;
        }
        PolylineOptions line = new PolylineOptions().width(8f).color(Color.BLUE);
        // Each point map must hold "lat" and "lng" as decimal text.
        for (HashMap<String, String> point : mRoute) {
            line.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
        }
        mMap.addPolyline(line);
        // In tracking mode only the line is added, with no from or passenger pin markers.
        if (!isTracking) {
            mMap.addMarker(new MarkerOptions().position(mFrom).icon(BitmapDescriptorFactory.fromResource(R.drawable.from)));
            mMap.addMarker(new MarkerOptions().position(mTo).icon(BitmapDescriptorFactory.fromResource(R.drawable.bc_passengerpin)));
        }
        mMilageListener.setMilage(milage);
    }

    /**
     * Example: "51.5,-0.1" gives LatLng(51.5, -0.1), while text without a comma throws
     * ArrayIndexOutOfBoundsException.
     */
    private static LatLng toLatLng(String point) {
        String[] latLng = point.split(",");
        return new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
    }

    public interface GoogleDirectionsMilageCallback {
        void setMilage(String milage);
    }
}
