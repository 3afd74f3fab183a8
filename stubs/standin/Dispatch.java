// Stands in for the taxi dispatch service (SOAP methods of http://tempuri.org/) and its socket peers (verification,
// driver tracking): keeps app users with their sign-up codes, vehicles and tariff, a business account, bookings,
// drivers, payments and reviews. It moves no job by itself: allocation, driver moves and job states come from the
// control methods. Its card gateway answers unpaid until authorisePayments(true).
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Dispatch extends Maps {
    static final String HOST = "127.0.0.1", MAP_KEY = "standin-map-key";
    static final double[] BASE = {51.50809, -0.12804};
    // name, passengers, hand luggage, luggage, sort order, base fare, per mile (x1.5 from 22:00 to 06:00, +1.00 a via)
    static final String[][] VEHICLES = {{"Saloon", "4", "4", "2", "1", "3.00", "2.00"}, {"Estate", "4", "4", "4", "2", "3.50", "2.20"},
            {"MPV", "6", "6", "4", "3", "4.50", "2.60"}, {"8 Seater", "8", "8", "6", "4", "6.00", "3.00"}, {"Executive", "4", "4", "3", "5", "8.00", "3.50"}};
    // account number, login, password, web id
    static final String[][] ACCOUNTS = {{"KC1001", "acme", "acme123", "501"}};
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>(), bookings = new LinkedHashMap<>(), drivers = new HashMap<>();
    final Map<String, String> codes = new HashMap<>(), devices = new HashMap<>(); // phone -> code, device id -> phone
    final Map<String, Object> payments = new HashMap<>(); // authcode -> amount
    final List<Map<String, Object>> reviews = new ArrayList<>();
    final Random random = new Random();
    int nextRef = 100001;
    boolean authorise;

    Dispatch() throws IOException {
        driver("7", "John Carter", "07700900123", "", "Saloon|LK19 TXI", 51.5101, -0.1340);
        driver("12", "Priya Shah", "07700900456", "", "MPV|LR68 CAB|Silver", 51.5031, -0.1131);
    }

    static double num(Object o) {
        try {
            return Double.parseDouble(String.valueOf(o).replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean blank(Object o) {
        return o == null || o.toString().trim().isEmpty();
    }

    Map<String, Object> pending(Object phone) {
        Map<String, Object> p = null;
        for (Map<String, Object> u : users.values()) if (u.get("PhoneNo").equals(phone) && u.get("verified") == Boolean.FALSE) p = u;
        return p;
    }

    void issue(String phone) {
        codes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
    }

    synchronized String soap(String method, Map<String, String> a) {
        String js = a.getOrDefault("jsonString", a.get("bookingInformation"));
        Map<String, Object> j = js == null ? new HashMap<>(a) : Json.obj(js), u = users.get(String.valueOf(j.get("Email")).trim().toLowerCase()), b;
        List<Object> r = new ArrayList<>();
        switch (method) {
            case "GetInitialDetailsFromDispatch":
                for (String[] v : VEHICLES)
                    r.add(Json.m("Name", v[0], "TotalPassengers", v[1], "TotalHandLuggages", v[2], "TotalLuggages", v[3], "SortOrderNo", v[4]));
                return Json.write(Json.m("VehicleList", r, "MapKey", MAP_KEY, "Clientip", HOST,
                        "BaseAddress", Json.m("Coordinate", Json.m("Lat", String.valueOf(BASE[0]), "Lng", String.valueOf(BASE[1])))));
            case "SignupAppUser":
                if (u != null) return "This email is already registered";
                j.put("verified", false);
                users.put(String.valueOf(j.get("Email")).trim().toLowerCase(), j);
                issue((String) j.get("PhoneNo"));
                return "true";
            case "AuthorizeAppUser":
                u = pending(j.get("PhoneNo"));
                if (u == null || !String.valueOf(j.get("Code")).equals(codes.get(j.get("PhoneNo")))) return "false";
                u.put("verified", true);
                return "true";
            case "ResendAuthCode":
                if (pending(j.get("PhoneNo")) == null) return "false";
                issue((String) j.get("PhoneNo"));
                return "true";
            case "SigninAppUser":
                if (u == null || u.get("verified") != Boolean.TRUE || !u.get("Passwrd").equals(j.get("Passwrd"))) return "false";
                return "true:" + Json.write(Json.m("UserName", u.get("UserName"), "Email", u.get("Email"), "PhoneNo", u.get("PhoneNo"),
                        "Address", u.get("Address"), "Telephone", u.get("Telephone")));
            case "ForgetPasswordAppUser":
                return u == null ? "false>>This email is not registered" : "true>>Password reset details have been sent to " + u.get("Email");
            case "GetRegistrationInfo":
                return HOST;
            case "GetAddressByPAF":
            case "GetNearByPlaces": {
                boolean paf = method.endsWith("PAF");
                double[] at = paf ? null : point(a.get("lat") + "," + a.get("lng"));
                for (String[] pl : at == null ? places : near(at))
                    if ((at == null || metres(at, pt(pl)) <= num(a.get("radiusInMiles")) * 1609.344)
                            && norm(paf ? pl[1] : pl[0] + pl[1]).contains(norm(a.get("keyword"))))
                        r.add(Json.m("Address", paf ? pl[1] : pl[0] + ", " + pl[1], "Latitude", pl[2], "Longitude", pl[3]));
                return Json.write(r);
            }
            case "GetAllFaresFromDispatch": {
                String when = String.valueOf(j.get("PickupDateTime")).toUpperCase();
                Matcher t = Pattern.compile("(\\d{1,2}):\\d\\d").matcher(when);
                int g = t.find() ? Integer.parseInt(t.group(1)) : 12, h = g % 12 + (when.contains("PM") || !when.contains("AM") && g >= 12 ? 12 : 0);
                int vias = 0;
                if (j.get("Via") instanceof List) for (Object v : (List<?>) j.get("Via")) if (v != null) vias++;
                for (String[] v : VEHICLES)
                    if (j.get("vehicle") == null || norm(v[0]).equals(norm(j.get("vehicle").toString()).replaceAll("car$", ""))) {
                        double f = Math.max(5, num(v[5]) + num(v[6]) * num(j.get("Miles"))) * (h >= 22 || h < 6 ? 1.5 : 1) + vias;
                        r.add(Json.m("Name", v[0], "Fare", Math.round(f * 100) / 100.0, "ReturnFare", Math.round(f * 100) / 100.0,
                                "NoOfPassengers", v[1], "NoOfLuggages", v[3], "HandLuggages", v[2]));
                    }
                return Json.write(r);
            }
            case "ConfirmedBooking":
            case "SaveBookingAndPaymentVerification": {
                if (blank(j.get("pickupDate")) || blank(j.get("pickupTime")) || blank(j.get("fromAddress")))
                    return "failed>>Please choose a pickup address, date and time.";
                String ref = String.valueOf(nextRef++);
                j.put("ref", ref);
                j.put("status", "Waiting");
                bookings.put(ref, j);
                return ref;
            }
            case "MakePaymentByGateway": {
                if (!authorise) return Json.write(Json.m("success", "false", "authcode", "", "message", "Card payment was not authorised"));
                String code = "AUTH" + (1001 + payments.size());
                payments.put(code, j.get("amount"));
                return Json.write(Json.m("success", "true", "authcode", code, "message", "Payment authorised"));
            }
            case "GetJobStatusWithPrice": {
                if ((b = bookings.get(a.get("refNo"))) == null) return "No booking found";
                Map<String, Object> d = drivers.get(b.get("driver"));
                return Json.write(Json.m("BookingStatus", b.get("status"), "DriverStatus", d == null ? "" : d.get("WorkStatus") + "," + d.get("Id") + "," + d.get("DriverName"),
                        "Listener", d == null ? "" : HOST, "Fares", String.format(Locale.UK, "%.2f", num(b.get("fareRate")))));
            }
            case "AppTracking": {
                Map<String, Object> d = drivers.get(a.get("driverId"));
                if (d == null) return "No driver found";
                Map<String, Object> t = new LinkedHashMap<>(d);
                t.put("LocationName", near(new double[]{(Double) d.get("Latitude"), (Double) d.get("Longitude")}).get(0)[0]);
                return Json.write(t);
            }
            case "CancelBookingApp": {
                if ((b = bookings.get(a.get("refNo"))) == null || b.get("status").equals("Completed") || b.get("status").equals("Cancelled"))
                    return "Unable to cancel this booking";
                b.put("status", "Cancelled");
                if (drivers.containsKey(b.get("driver"))) drivers.get(b.remove("driver")).put("WorkStatus", "available");
                return "success";
            }
            case "SaveCustomerReviews":
                reviews.add(j);
                return "true";
            case "VerifyAccount":
                for (String[] x : ACCOUNTS)
                    if (x[0].equalsIgnoreCase(a.get("accountNumber")) && x[1].equals(a.get("loginId")) && x[2].equals(a.get("password")))
                        return "Account," + x[3];
                return "Invalid account details";
            case "UpdateAppUser":
                if (u == null) return "false>>No account found for " + j.get("Email");
                u.put("TokenDetails", j.get("TokenDetails"));
                return "true>>Card added Successfully";
        }
        throw new IllegalArgumentException("Unknown method " + method);
    }

    // One message of a socket peer: "request <kind>=<field>=...".
    synchronized String peer(String msg) {
        String[] f = msg.split("=");
        switch (f[0]) {
            case "request app verification code":
                devices.put(f[2], f[1]);
                issue(f[1]);
                return "true";
            case "request authorize app verification code":
                return f[1].equals(codes.get(devices.get(f[2]))) ? "true" : "false";
            case "request app tracking":
                return bookings.containsKey(f[3]) && f[1].equals(bookings.get(f[3]).get("driver")) ? "true" : "false";
        }
        return "false";
    }

    // Control: what an SMS, the dispatch office, drivers and the card gateway do.

    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized void authorisePayments(boolean on) {
        authorise = on;
    }

    public synchronized void driver(String id, String name, String contact, String imageUrl, String vehicle, double lat, double lng) {
        drivers.put(id, Json.m("Id", id, "DriverName", name, "Contact", contact, "DriverImage", imageUrl, "Vehicle", vehicle,
                "Latitude", lat, "Longitude", lng, "WorkStatus", "available"));
    }

    public synchronized void allocate(String ref, String driverId) {
        bookings.get(ref).put("driver", driverId);
        drivers.get(driverId).put("WorkStatus", "onroute");
    }

    public synchronized void moveDriver(String driverId, double lat, double lng) {
        drivers.get(driverId).put("Latitude", lat);
        drivers.get(driverId).put("Longitude", lng);
    }

    // With a driver on the job: its state (onroute, arrived, PassengerOnBoard, SoonToClear, Completed, available,
    // declined); "Completed" also completes the booking. Without one: the booking status (e.g. Confirmed, Cancelled).
    public synchronized void setStatus(String ref, String status) {
        Map<String, Object> b = bookings.get(ref), d = drivers.get(b.get("driver"));
        if (d != null) d.put("WorkStatus", status);
        if (d == null || status.equals("Completed")) b.put("status", status);
    }

    public synchronized Map<String, Object> booking(String ref) {
        return bookings.get(ref);
    }

    public synchronized List<Map<String, Object>> reviews() {
        return new ArrayList<>(reviews);
    }
}
