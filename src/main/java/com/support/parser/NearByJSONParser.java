/*
 * Reads a directions-style JSON response (routes holding legs, each with distance and duration
 * values and steps carrying encoded polylines) and turns it into map points plus a readable
 * time-and-miles summary. parse picks one route, decodes its step polylines into lat/lng string
 * maps, records the start points of its later legs in vias and writes the summary to the static
 * milesString. parseEstimate only sums the first route and returns its summary. The instance lists
 * are cleared at the start of each parse, so getVias reflects the latest call.
 */
package com.support.parser;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByJSONParser {

    /**
     * Static, so it is shared by all instances; each parse that gets past building the path
     * overwrites it.
     */
    public static String milesString;
    /**
     * Filled by parse with the leg distances of every route in input order, then the chosen
     * route's leg distances are appended after them.
     */
    ArrayList<Integer> distance = new ArrayList<Integer>();
    ArrayList<LatLng> vias = new ArrayList<LatLng>();

    public List<List<HashMap<String, String>>> parse(final JSONObject jObject) {
        final List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        // Kept parallel to distance: index.get(i) is the route that owns the i-th recorded leg.
        final ArrayList<Integer> index = new ArrayList<Integer>();
        distance.clear();
        vias.clear();

        try {
            final JSONArray jRoutes = jObject.getJSONArray("routes");

            for (int routeIndex = 0; routeIndex < jRoutes.length(); ++routeIndex) {
                final JSONArray jLegs = jRoutes.getJSONObject(routeIndex)
                        .getJSONArray("legs");

                for (int legIndex = 0; legIndex < jLegs.length(); ++legIndex) {
                    final JSONObject jDistance = jLegs.getJSONObject(legIndex)
                            .getJSONObject("distance");
                    // Example: route 0 with legs of 900 and 300 and route 1 with one leg of 500
                    // give distance [900, 300, 500] and index [0, 0, 1]. The minimum, 300, sits at
                    // position 1, so route 0 is picked.
                    index.add(routeIndex);
                    // A "value" that is not a plain integer throws NumberFormatException, which
                    // the generic catch absorbs.
                    final int legDistance = Integer.parseInt(jDistance.getString("value"));
                    this.distance.add(legDistance);
                }
            }

            // Pick the route that contains the shortest leg
            final JSONArray legs = jRoutes
                    .getJSONObject(index.get(this.distance.indexOf(Collections.min(distance)))).getJSONArray("legs");
            ArrayList<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

            int totalDistance = 0;
            int totalTime = 0;

            for (int legIndex = 0; legIndex < legs.length(); ++legIndex) {
                JSONObject jDistance = legs.getJSONObject(legIndex).getJSONObject("distance");
                final int legDistance = Integer.parseInt(jDistance.getString("value"));
                // These appends happen after the route was chosen, so they do not affect the
                // selection.
                distance.add(legDistance);
                // The first leg starts at the origin, so only later legs contribute their start
                // points as intermediate stops.
                if (legIndex > 0 && legs.length() > 1) {
                    final JSONObject startLocation = legs.getJSONObject(legIndex).getJSONObject("start_location");
                    final double lat = startLocation.getDouble("lat");
                    final double lng = startLocation.getDouble("lng");
                    LatLng via = new LatLng(lat, lng);
                    this.vias.add(via);
                }

                final JSONArray steps = legs.getJSONObject(legIndex).getJSONArray("steps");
                final JSONObject leg = legs.getJSONObject(legIndex);

                final JSONObject duration = leg.getJSONObject("duration");
                totalTime += duration.getInt("value");
                totalDistance += jDistance.getInt("value");

                // Points from all steps of all legs are concatenated into the single path, so a
                // successful parse returns exactly one list.
                for (int stepIndex = 0; stepIndex < steps.length(); ++stepIndex) {
                    String polyline = (String) steps.getJSONObject(stepIndex)
                            .getJSONObject("polyline").get("points");
                    List<LatLng> list = this.decodePoly(polyline);

                    for (int k = 0; k < list.size(); ++k) {
                        HashMap<String, String> hm = new HashMap<String, String>();

                        hm.put("lat", Double.toString(
                                list.get(k).latitude));
                        hm.put("lng", Double.toString(
                                list.get(k).longitude));

                        path.add(hm);
                    }
                }
            }
            routes.add(path);

            float miles = this.convertToMiles(totalDistance);
            // totalTime is in seconds; dividing by 60 truncates to whole minutes. For example,
            // 5430 s becomes 90 min, which reads "1 hour and 30 mins".
            milesString = "Your estimated journey time is " + this.convertToHours(totalTime / 60)
                    + " and total journey is " + String.format("%.1f", miles)
                    + " miles.";
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            // With no legs at all, Collections.min throws NoSuchElementException and ends up here.
            // An exception before routes.add returns an empty list and leaves milesString as an
            // earlier call set it.
            ex.printStackTrace();
        }

        return routes;
    }

    /**
     * Returns the instance's own list: the vias of the last parse.
     */
    public ArrayList<LatLng> getVias() {
        // A later parse clears and refills this same list, so a caller holding it sees that
        // change.
        return this.vias;
    }


    /**
     * The local milesString shadows the static field, so the result is returned without touching
     * shared state. Missing routes or legs, or any exception, yield an empty string.
     */
    public String parseEstimate(JSONObject jObject) {
        String milesString = "";
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");

            if (jRoutes != null && jRoutes.length() > 0) {
                final JSONArray legs = jRoutes.getJSONObject(0)
                        .getJSONArray("legs");

                if (legs != null && legs.length() > 0) {
                    int totalDistance = 0;
                    int totalTime = 0;

                    for (int legIndex = 0; legIndex < legs.length(); ++legIndex) {

                        final JSONObject leg = legs.getJSONObject(legIndex);
                        final JSONObject jDistance = leg.getJSONObject("distance");

                        final JSONObject duration = leg.getJSONObject("duration");
                        totalTime += duration.getInt("value");
                        totalDistance += jDistance.getInt("value");
                    }

                    float miles = this.convertToMiles(totalDistance);
                    milesString = "Your estimated journey time is " + this.convertToHours(totalTime / 60)
                            + " and total journey is " + String.format("%.2f", miles)
                            + " miles.";
                }

            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return milesString;
    }

    /**
     * The recursion passes only the remainder below 60, so it goes one level deep. Examples: 125
     * gives "2 hours and 5 mins", 61 gives "1 hour and 1 min", and 0 gives "0 min".
     */
    private String convertToHours(int minutes) {
        String value = "";
        if (minutes >= 60) {
            int hours = minutes / 60;
            int minute = minutes % 60;
            value = hours > 1 ? hours + " hours" : hours + " hour";
            if (minute != 0) {
                value = value + " and " + this.convertToHours(minute);
            }
        } else {
            value = minutes > 1 ? minutes + " mins" : minutes + " min";
        }

        return value;
    }

    // Decodes an encoded polyline string into a list of coordinates
    private List<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> path = new ArrayList<LatLng>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;

        int lng = 0;
        int b;
        // Each value is read as 5-bit chunks, one per character offset by 63, where bit 32 means
        // more chunks follow. The lowest result bit marks a negative delta: a result of 3 decodes
        // to ~1 = -2, and 4 decodes to 2. The deltas accumulate from the previous point, and
        // dividing by 100000 gives degrees.
        while (index < len) {
            int latShift = 0;
            int latResult = 0;

            do {
                b = encoded.charAt(index++) - 63;
                latResult |= (b & 31) << latShift;
                latShift += 5;
            } while (b >= 32);

            int dlat = (latResult & 1) != 0 ? ~(latResult >> 1) : latResult >> 1;
            lat += dlat;
            int lngShift = 0;
            int lngResult = 0;

            do {
                b = encoded.charAt(index++) - 63;
                lngResult |= (b & 31) << lngShift;
                lngShift += 5;
            } while (b >= 32);

            int dlng = (lngResult & 1) != 0 ? ~(lngResult >> 1) : lngResult >> 1;
            lng += dlng;
            path.add(new LatLng(lat / 100000.0D, lng / 100000.0D));
        }

        return path;
    }

    private float convertToMiles(int distance) {
        // The factor is miles per metre, so 1609 m gives about 1.0 mile.
        return distance * 6.21371E-4F;
    }
}
