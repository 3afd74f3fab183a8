// Stands in for Google's web APIs at maps.googleapis.com: Directions (a straight route between the points asked,
// its distance by haversine and its time at a fixed average speed) and Places nearby search, both over the places
// of places.csv (name;vicinity;lat;lng), which also name the text points a request gives.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

class Maps {
    static final double SPEED = 20 * 1609.344 / 3600; // 20 mph in m/s
    final List<String[]> places = new ArrayList<>();

    Maps() throws IOException {
        for (String l : Files.readAllLines(Paths.get(StandIn.DIR, "places.csv"), StandardCharsets.UTF_8))
            places.add(l.split(";"));
    }

    static String norm(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    static double[] pt(String[] place) {
        return new double[]{Double.parseDouble(place[2]), Double.parseDouble(place[3])};
    }

    static Map<String, Object> loc(double[] a) {
        return Json.m("lat", a[0], "lng", a[1]);
    }

    static double metres(double[] a, double[] b) {
        double r = Math.PI / 180, x = Math.sin((b[0] - a[0]) * r / 2), y = Math.sin((b[1] - a[1]) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(x * x + Math.cos(a[0] * r) * Math.cos(b[0] * r) * y * y));
    }

    // "lat,lng", or a text that a place's name or address contains (a postcode, a name, a partial address).
    double[] point(String t) {
        if (t == null) return null;
        String[] c = t.split(",");
        try {
            return new double[]{Double.parseDouble(c[0].trim()), Double.parseDouble(c[1].trim())};
        } catch (RuntimeException e) {
            String k = norm(t.replace(", UK", ""));
            for (String[] pl : places)
                if (!k.isEmpty() && (norm(pl[0] + pl[1]).contains(k) || k.contains(norm(pl[0])))) return pt(pl);
            return null;
        }
    }

    List<String[]> near(double[] at) {
        return places.stream().sorted(Comparator.comparingDouble(pl -> metres(at, pt(pl)))).collect(Collectors.toList());
    }

    static String duration(int s) {
        int m = Math.max(1, Math.round(s / 60f)), h = m / 60;
        m %= 60;
        return (h > 0 ? h + (h > 1 ? " hours" : " hour") + (m > 0 ? " " : "") : "") + (m > 0 ? m + (m > 1 ? " mins" : " min") : "");
    }

    // Google's encoded polyline, 1e-5 degrees.
    static String polyline(List<double[]> pts) {
        StringBuilder b = new StringBuilder();
        long[] last = new long[2];
        for (double[] p : pts)
            for (int i = 0; i < 2; i++) {
                long v = Math.round(p[i] * 1e5), d = v - last[i];
                last[i] = v;
                for (d = d < 0 ? ~(d << 1) : d << 1; d >= 0x20; d >>= 5) b.append((char) ((0x20 | (d & 0x1f)) + 63));
                b.append((char) (d + 63));
            }
        return b.toString();
    }

    String directions(Map<String, String> q) {
        List<String> stops = new ArrayList<>();
        stops.add(q.get("origin"));
        if (q.get("waypoints") != null)
            for (String w : q.get("waypoints").split("\\|")) if (!w.startsWith("optimize:")) stops.add(w.replaceFirst("^via:", ""));
        stops.add(q.get("destination"));
        List<Object> legs = new ArrayList<>();
        List<double[]> all = new ArrayList<>();
        for (String stop : stops) {
            double[] b = point(stop);
            if (b == null) return Json.write(Json.m("routes", List.of(), "status", "NOT_FOUND"));
            if (!all.isEmpty()) {
                double[] a = all.get(all.size() - 1);
                int d = (int) Math.round(metres(a, b)), t = (int) Math.round(d / SPEED);
                Map<String, Object> dist = Json.m("text", String.format(Locale.UK, "%.1f mi", d / 1609.344), "value", d),
                        dur = Json.m("text", duration(t), "value", t);
                // Each leg carries one step for the whole straight line, whereas Google gives a
                // step per manoeuvre.
                legs.add(Json.m("distance", dist, "duration", dur, "start_address", stops.get(all.size() - 1), "end_address", stop,
                        "start_location", loc(a), "end_location", loc(b), "steps", List.of(Json.m("distance", dist, "duration", dur,
                                "start_location", loc(a), "end_location", loc(b), "polyline", Json.m("points", polyline(List.of(a, b))),
                                "html_instructions", "Drive to " + stop, "travel_mode", "DRIVING"))));
            }
            all.add(b);
        }
        return Json.write(Json.m("routes", List.of(Json.m("summary", "", "legs", legs,
                "overview_polyline", Json.m("points", polyline(all)))), "status", "OK"));
    }

    String nearby(Map<String, String> q) {
        double[] at = point(q.get("location"));
        List<Object> res = new ArrayList<>();
        // Results are every place within the radius, nearest first, and keyword and type are
        // ignored. Google ranks by prominence unless rankby=distance is asked, and it rejects a
        // request that has neither a radius nor rankby=distance.
        for (String[] pl : near(at))
            if (metres(at, pt(pl)) <= Double.parseDouble(q.getOrDefault("radius", "1000")))
                res.add(Json.m("geometry", Json.m("location", loc(pt(pl))), "name", pl[0], "vicinity", pl[1], "types", List.of("point_of_interest")));
        return Json.write(Json.m("html_attributions", List.of(), "results", res, "status", res.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }
}
