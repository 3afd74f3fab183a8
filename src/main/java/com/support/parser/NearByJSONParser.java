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

    public static String milesString;
    ArrayList<Integer> distance = new ArrayList<Integer>();
    ArrayList<LatLng> vias = new ArrayList<LatLng>();

    public List<List<HashMap<String, String>>> parse(final JSONObject jObject) {
        final List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        // Parallel to distance. Each entry is the route index of the leg whose metres sit at the
        // same position in distance.
        final ArrayList index = new ArrayList();
        distance.clear();
        vias.clear();

        try {
            final JSONArray e = jObject.getJSONArray("routes");

            // Gathers every leg's distance across all routes so the route with the shortest single
            // leg can be found.
            for (int routelegs = 0; routelegs < e.length(); ++routelegs) {
                final JSONArray jPath = ((JSONObject) e.get(routelegs))
                        .getJSONArray("legs");
                new ArrayList();

                int totalTime;
                int totalDist;
                for (totalTime = 0; totalTime < jPath.length(); ++totalTime) {
                    final JSONObject routes_ = ((JSONObject) jPath.get(totalTime))
                            .getJSONObject("distance");
                    index.add(Integer.valueOf(routelegs));
                    totalDist = Integer.parseInt(routes_.getString("value"));
                    this.distance.add(Integer.valueOf(totalDist));
                }
            }

            // Pick the route that contains the shortest leg
            final JSONArray legs = ((JSONObject) e
                    .get(((Integer) index.get(this.distance.indexOf(Collections.min(distance)))).intValue())).getJSONArray("legs");
            ArrayList path = new ArrayList();

            int totalDistance = 0;
            int totalTime = 0;

            for (int routelegs = 0; routelegs < legs.length(); ++routelegs) {
                JSONObject jSteps = ((JSONObject) legs.get(routelegs)).getJSONObject("distance");
                final int totalDist = Integer.parseInt(jSteps.getString("value"));
                distance.add(Integer.valueOf(totalDist));
                // Every leg after the first starts at a waypoint, so its start location is
                // recorded as a via.
                if (routelegs > 0 && legs.length() > 1) {
                    final JSONObject time = ((JSONObject) legs.get(routelegs)).getJSONObject("start_location");
                    final Double update = time.getDouble("lat");
                    final Double name = time.getDouble("lng");
                    LatLng via = new LatLng(update, name);
                    this.vias.add(via);
                }

                final JSONArray steps = ((JSONObject) legs.get(routelegs)).getJSONArray("steps");
                final JSONObject leg = (JSONObject) legs.get(routelegs);
                jSteps = leg.getJSONObject("distance");

                final JSONObject duration = leg.getJSONObject("duration");
                // Duration values are seconds and distance values are metres, summed over all legs
                // of the chosen route.
                totalTime += duration.getInt("value");
                totalDistance += jSteps.getInt("value");

                for (int totLegDist = 0; totLegDist < steps.length(); ++totLegDist) {
                    String polyline = (String) ((JSONObject) ((JSONObject) steps.get(totLegDist))
                            .get("polyline")).get("points");
                    List list = this.decodePoly(polyline);

                    for (int k = 0; k < list.size(); ++k) {
                        HashMap hm = new HashMap();

                        hm.put("lat", Double.toString(
                                ((LatLng) list.get(k)).latitude));
                        hm.put("lng", Double.toString(
                                ((LatLng) list.get(k)).longitude));

                        path.add(hm);
                    }
                }
            }
            routes.add(path);

            float point = this.convertToMiles(totalDistance);
            // Seconds are truncated to whole minutes before formatting. This static field is
            // overwritten by every successful parse.
            milesString = "Your estimated journey time is " + this.convertToHours(totalTime / 60)
                    + " and total journey is " + String.format("%.1f", Float.valueOf(point))
                    + " miles.";
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return routes;
    }

    /**
     * Returns the instance's own list: the vias of the last parse.
     */
    public ArrayList<LatLng> getVias() {
        return this.vias;
    }


    /**
     * Only the first route is summed. The result is an empty string when there are no routes or
     * legs, or when parsing fails.
     */
    public String parseEstimate(JSONObject jObject) {
        String milesString = "";
        try {
            JSONArray e = jObject.getJSONArray("routes");

            if (e != null && e.length() > 0) {
                final JSONArray legs = ((JSONObject) e.get(0))
                        .getJSONArray("legs");

                if (legs != null && legs.length() > 0) {
                    int totalDistance = 0;
                    int totalTime = 0;

                    for (int routelegs = 0; routelegs < legs.length(); ++routelegs) {

                        final JSONObject leg = (JSONObject) legs.get(routelegs);
                        final JSONObject jSteps = leg.getJSONObject("distance");

                        final JSONObject duration = leg.getJSONObject("duration");
                        totalTime += duration.getInt("value");
                        totalDistance += jSteps.getInt("value");
                    }

                    float point = this.convertToMiles(totalDistance);
                    milesString = "Your estimated journey time is " + this.convertToHours(totalTime / 60)
                            + " and total journey is " + String.format("%.2f", Float.valueOf(point))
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
     * Hours are whole; the leftover minutes are formatted by recursion. For example, 125 gives "2
     * hours and 5 mins", 60 gives "1 hour", and 0 gives "0 min".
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
        ArrayList path = new ArrayList();
        int index = 0;
        int len = encoded.length();
        int lat = 0;

        int lng;
        int b;
        // Decodes Google's encoded polyline format. Each coordinate is a delta from the previous
        // one, scaled by 1e5, so the running lat and lng sums are divided by 100000 when each
        // point is added.
        for (lng = 0; index < len; path.add(new LatLng(
                (double) lat / 100000.0D, (double) lng / 100000.0D))) {
            int shift1 = 0;
            int result1 = 0;

            int shift;
            do {
                // Each char minus 63 carries 5 data bits. A value of 32 or more sets the
                // continuation bit, so further chunks follow, least significant first.
                b = encoded.charAt(index++) - 63;
                result1 |= (b & 31) << shift1;
                shift1 += 5;
            } while (b >= 32);

            // The low bit holds the sign. For example, 3 gives ~1 = -2 and 4 gives 2.
            int dlat = (result1 & 1) != 0 ? ~(result1 >> 1) : result1 >> 1;
            lat += dlat;
            shift = 0;
            int result = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);

            int dlng = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            lng += dlng;
        }

        return path;
    }

    /**
     * Converts metres to miles. For example, 1609 m gives about 1.0 mile.
     */
    private float convertToMiles(int distance) {
        return distance * 6.21371E-4F;
    }
}
