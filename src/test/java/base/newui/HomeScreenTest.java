/*
 * Robolectric tests of the home booking screen: the map, the pickup and dropoff pickers, vehicle
 * choice, the quote (route line, mileage and fare), pickup time, booking, favourite stars and the
 * drawer. DeviceGeocoder replaces the platform Geocoder, so reverse lookups return whatever list a
 * test puts in its static field. The field is reset to empty before each test. Helpers pick a
 * vehicle, wait for a quote, build an Address, drag the map to a point and advance animations by
 * drawing frames. Each test then checks screen text, address tags, dialogs and toasts, the
 * bookings and favourites in db, and what the server received.
 */
package base.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import base.mainactivities.BookingsActivity;
import base.mainactivities.InfoActivity;
import base.mainactivities.MainActivityNew;
import base.miscactivities.DoorNo;
import base.miscactivities.NewBookingDetails;
import base.miscactivities.PickupDateTimeRebook;
import base.miscactivities.UserDetails;
import base.miscactivities.VehicleType;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raldanix.kingscars.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenTest.DeviceGeocoder.class)
public class HomeScreenTest extends HomeTestBase {
    /** The device's geocoder: answers with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Always reports a geocoder, so the app takes its reverse-lookup path instead of any
            // fallback.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the max count and returns the list as the test set it;
            // an empty list stands for nothing found.
            return found;
        }
    }

    @Before
    public void nothingFound() {
        DeviceGeocoder.found = List.of();
    }

    /**
     * Opens the vehicle dialog and picks by list index; in these tests index 1 gives an Estate and
     * index 2 a booking saved as an MPV with 6 passengers.
     */
    void vehicle(int item) {
        click(R.id.editVehicle);
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    MilageFragment milage() {
        // The mileage fragment is a child of the home fragment under the tag "keyMilage"; it is
        // null until a route has been drawn.
        return (MilageFragment) home().getChildFragmentManager().findFragmentByTag("keyMilage");
    }

    /** Waits for the fare asked when the time changes. */
    void waitForFare() {
        waitFor(() -> text(R.id.fare_txt).startsWith("Fares"));
    }

    /** Waits for the route, its mileage and its fare, after a change of addresses or vehicle. */
    void waitForQuote() {
        // Both parts are needed: the fare text alone may still be left over from before the
        // change, while the mileage fragment appears only once the new route is in.
        waitFor(() -> milage() != null && text(R.id.fare_txt).startsWith("Fares"));
    }

    /** A route from Trafalgar Square (door 5) to Waterloo Road, in an Estate, and its fare. */
    void route() {
        // The pickup search for "Trafalgar" yields "5 Trafalgar Square", the door 5 that later
        // shows up as fromDoorNo.
        open();
        vehicle(1);
        pick(R.id.header_addresses_pickup, "Trafalgar");
        pick(R.id.header_addresses_dropoff, "Waterloo");
        waitForQuote();
    }

    static Address address(String line, String town, double lat, double lng) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, line);
        if (town != null)
            address.setAddressLine(1, town);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /** Drags the map to a point where the device's geocoder finds the address. */
    void drag(Address found, int header, String shows) {
        // The geocoder result must be set before the camera moves, because moving the camera is
        // what triggers the lookup.
        DeviceGeocoder.found = List.of(found);
        map().moveCameraByGesture(new LatLng(found.getLatitude(), found.getLongitude()));
        // Headers show the address upper-cased, so "Big Ben" is awaited as "BIG BEN".
        waitFor(() -> text(header).equals(shows));
    }

    /** Lets an animation run: the screen is drawn as time passes. */
    public static void frames(View view) {
        // Drawing onto an off-screen bitmap the size of the view makes animations that advance on
        // draw move forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 steps of 20 ms advance the main looper by 800 ms in all, drawing once per step,
        // enough for the drawer to finish opening or closing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.draw(canvas);
        }
    }

    /** Opens the pickup's address picker and picks Choose From Map. */
    private void chooseOnMap() {
        click(R.id.header_addresses_pickup);
        top(NewBookingDetails.class).getView().findViewById(R.id.ChooseFromMap).performClick();
        idle();
    }

    @Test
    public void drawerOpensAndShowsHomeAndABookingsIntentShowsTheList() {
        open();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // with location permission, the map starts at the device's last known place
        assertEquals(51.50809, map().getCameraPosition().target.latitude, 0);
        assertEquals(-0.12804, map().getCameraPosition().target.longitude, 0);
        HomeFragment2 first = home();
        // The drawer opens through an animation, so it only counts as open after frames() has let
        // time pass.
        main.toggleDrawer();
        frames(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        frames(main.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Drawer item 0 puts in a new home fragment rather than keeping the old one.
        assertNotSame(first, home());
        assertTrue(home().isVisible());

        // A fresh main activity started with the "bookingfrag" extra opens on the bookings list,
        // with no home fragment.
        main = Robolectric.buildActivity(MainActivityNew.class, new Intent().putExtra("bookingfrag", true)).setup().get();
        idle();
        assertTrue(top(BookingsActivity.class).isVisible());
        assertNull(home());
    }

    @Test
    public void pickupAndDropoffAreChosenByDraggingTheMap() {
        user("Ann Lee");
        open();
        vehicle(1);
        chooseOnMap();
        // Choose From Map shows the Done button for the pickup; the pickup is only set when it is
        // pressed.
        assertEquals(View.VISIBLE, view(R.id.donePickup).getVisibility());
        drag(address("Big Ben", "London SW1A 0AA", 51.50073, -0.12463), R.id.txtPickupAddress, "BIG BEN");
        // The second address line is shown upper-cased after a leading space.
        assertEquals(" LONDON SW1A 0AA", text(R.id.subtxtPickupAddress));
        click(R.id.donePickup);
        // The header's tag holds the chosen address; its toString is the first address line.
        assertEquals("Big Ben", tag(R.id.txtPickupAddress).toString());
        assertEquals(View.VISIBLE, view(R.id.doneDropoff).getVisibility());

        drag(address("Waterloo Road", "London SE1 8SW", 51.50311, -0.11314), R.id.txtFinalDestination, "WATERLOO ROAD");
        click(R.id.doneDropoff);
        assertEquals("Waterloo Road", tag(R.id.txtFinalDestination).toString());
        // a two-word pickup still gets its route
        waitForQuote();
        click(R.id.set_asBtn);
        // Set As copies the current map address into the door number screen, which then sets it as
        // the dropoff.
        assertEquals("Waterloo Road", ((TextView) top(DoorNo.class).getView().findViewById(R.id.txtAddress)).getText().toString());
        door("12");
        // The door number is put in front of the first line: door "12" and "Waterloo Road" give
        // "12 Waterloo Road".
        assertEquals("12 Waterloo Road", tag(R.id.txtFinalDestination).toString());
        waitForQuote();

        click(R.id.editpickup);
        ((EditText) shadowOf(dialog()).getView()).setText("Big Ben Clock Tower");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Big Ben Clock Tower", text(R.id.txtPickupAddress));
        // Editing the pickup text keeps the coordinates of the address found on the map.
        assertEquals(51.50073, tag(R.id.txtPickupAddress).address.getLatitude(), 0);
    }

    @Test
    public void mapPickShowsWhenNoAddressIsFound() {
        open();
        chooseOnMap();
        // An address whose first line is the text "null" is treated as nothing found, and the
        // message goes in the sub-line.
        drag(address("null", null, 51.5, -0.12), R.id.subtxtPickupAddress, "Unable to find address. Please try again");

        drag(address("Big Ben", "London SW1A 0AA", 51.50073, -0.12463), R.id.txtPickupAddress, "BIG BEN");
        click(R.id.donePickup);
        click(R.id.set_asBtn);
        // The map still shows Big Ben, the pickup, so setting it as the dropoff is refused and no
        // dropoff is kept.
        door("1");
        assertEquals("Place already added, Please choose different place.", ShadowToast.getTextOfLatestToast());
        assertNull(tag(R.id.txtFinalDestination));

        // With no active network, the lookup is not attempted and the dropoff sub-line asks for a
        // connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        map().moveCameraByGesture(new LatLng(51.5, -0.1));
        idle();
        assertEquals("Cannot find address. Please check internet connection.", text(R.id.subtxtDropAddress));
    }

    @Test
    public void routeMileageAndFareFollowTheTimeAndTheVehicle() {
        user("Ann Lee");
        route();
        // A route between two points draws exactly one polyline.
        assertEquals(1, map().getPolylines().size());
        assertEquals("Your estimated journey time is 2 mins and total journey is 0.7 miles.", ((TextView) milage().getView()).getText().toString());
        String fare = text(R.id.fare_txt);

        vehicle(4);
        waitForQuote();
        // Changing from an Estate to vehicle 4 must give a different fare text.
        assertTrue(!fare.equals(text(R.id.fare_txt)));

        click(R.id.picklater);
        View later = top(PickupDateTimeRebook.class).getView();
        later.findViewById(R.id.fiveteenT).performClick();
        later.findViewById(R.id.btnDone).performClick();
        idle();
        waitForFare();

        // with a vehicle type kept in the settings
        SettingsModel model = new SharedPrefrenceHelper(main).getSettingModel();
        model.setVehicleType("Saloon");
        new SharedPrefrenceHelper(main).putSettingModel(model);
        click(R.id.pickasap);
        waitForFare();

        // a via point: the route goes through it
        pick(R.id.btnVia, "Leicester");
        waitFor(() -> !map().getPolylines().isEmpty());
        // Point 1 of the line, the one after the start, must be the via point's coordinates, to
        // within 1e-5 degrees.
        List<LatLng> line = map().getPolylines().get(0).getPoints();
        assertEquals(51.51032, line.get(1).latitude, 1e-5);
        assertEquals(-0.13013, line.get(1).longitude, 1e-5);
    }

    @Test
    public void quoteNeedsBothEndsTheServiceAndATimeAhead() {
        user("Ann Lee");
        open();
        click(R.id.pickasap);
        // Without both ends, ASAP stops at a toast and sends no request.
        assertEquals("Please select pickup and dropoff points", ShadowToast.getTextOfLatestToast());
        pick(R.id.header_addresses_pickup, "Trafalgar");
        pick(R.id.header_addresses_dropoff, "Waterloo");
        waitForQuote();
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes the fare request fail to connect; the port is restored in finally, since
        // the setting is process-wide.
        System.setProperty("http.proxyPort", "1");
        try {
            click(R.id.pickasap);
            waitFor(() -> "Error in fetching fares!".equals(shadowOf(dialog()).getTitle()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Dismissing the fare error keeps the pickup but clears the dropoff.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("5 Trafalgar Square", text(R.id.txtPickupAddress));
        assertNull(tag(R.id.txtFinalDestination));
        click(R.id.picklater);
        top(PickupDateTimeRebook.class).getView().findViewById(R.id.btnDone).performClick();
        // Done with the picker's starting time is refused, because the pickup must be at least 10
        // minutes ahead.
        assertEquals("Please Select Date and time 10 minutes from now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingIsSavedAsWaitingAndListed() {
        user("Ann Lee");
        route();
        vehicle(2);
        waitForQuote();
        click(R.id.picklater);
        View later = top(PickupDateTimeRebook.class).getView();
        later.findViewById(R.id.TwentyT).performClick();
        TimePicker picker = (TimePicker) later.findViewById(R.id.timePicker);
        // Reads the time the 20-minute shortcut set, formatted as two-digit hour and minute with
        // Locale.US, so it can be compared with what is saved and sent.
        String time = String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
        later.findViewById(R.id.btnDone).performClick();
        idle();
        waitForFare();

        click(R.id.imgGetQuote);
        AlertDialog note = dialog();
        assertEquals("Enter Driver Note", shadowOf(note).getTitle());
        ((EditText) shadowOf(note).getView()).setText("Ring the bell");
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> top(BookingsActivity.class) != null);

        BookingDetailsModel saved = db.getActiveBookings().get(0);
        assertEquals("Waiting", saved.getStatus());
        assertEquals("MPV", saved.getCar());
        assertEquals("6", saved.getPassengers());
        assertEquals(time, saved.getPickUpTime());
        // The request the server received must carry the driver note, the same pickup time and the
        // pickup door number "5".
        Map<String, Object> sent = server.booking(saved.getRefrenceNo());
        assertEquals("Ring the bell", sent.get("specialInstruction"));
        assertEquals(time, sent.get("pickupTime"));
        assertEquals("5", sent.get("fromDoorNo"));
        ListView list = (ListView) top(BookingsActivity.class).getView().findViewById(R.id.expandableListView1);
        // The bookings list fills asynchronously, so the test waits for its single row.
        waitFor(() -> list.getCount() == 1);
    }

    /** Books Trafalgar Square to Waterloo Road as the screen stands; returns the car the service holds. */
    Object book() {
        pick(R.id.header_addresses_pickup, "Trafalgar");
        pick(R.id.header_addresses_dropoff, "Waterloo");
        waitForQuote();
        click(R.id.imgGetQuote);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> top(BookingsActivity.class) != null);
        List<BookingDetailsModel> booked = db.getActiveBookings();
        return server.booking(booked.get(booked.size() - 1).getRefrenceNo()).get("vehicleName");
    }

    @Test
    public void aHomeScreenQuotesAndBooksTheVehicleTypeChosenElseASaloon() {
        user("Ann Lee");
        open();
        // With no vehicle type chosen, the screen shows and books a Saloon.
        assertEquals("SALOON", text(R.id.editVehicle));
        assertEquals("Saloon", book());

        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        // Drawer item 5 opens the vehicle types list, where item 1 is the Estate that item 0, the
        // home screen, then shows.
        idle();
        ((ListView) top(VehicleType.class).getView().findViewById(R.id.list_vehicles)).performItemClick(null, 1, 1);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        idle();
        assertEquals("ESTATE", text(R.id.editVehicle));
        assertEquals("Estate", book());
    }

    @Test
    public void bookingNeedsUserDetailsAndShowsTheServersWarning() {
        open();
        vehicle(1);
        pick(R.id.header_addresses_pickup, "Trafalgar");
        pick(R.id.header_addresses_dropoff, "Waterloo");
        waitForQuote();
        click(R.id.imgGetQuote);
        assertEquals("Please enter user details", ShadowToast.getTextOfLatestToast());
        click(R.id.pickasap);
        assertTrue(top(UserDetails.class).isVisible());

        // a pickup whose address has no first line: the server refuses it
        user("Ann Lee");
        chooseOnMap();
        drag(address("", "London SW1A 0AA", 51.50073, -0.12463), R.id.subtxtPickupAddress, " LONDON SW1A 0AA");
        click(R.id.donePickup);
        waitForQuote();
        click(R.id.imgGetQuote);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Warning!".equals(shadowOf(dialog()).getTitle()));
        assertEquals("Please choose a pickup address, date and time.", shadowOf(dialog()).getMessage());
        assertTrue(db.getActiveBookings().isEmpty());
    }

    @Test
    public void starsInfoAndMenu() {
        user("Ann Lee");
        route();
        click(R.id.markFav);
        // The pickup star saves the pickup's full address; pressing it again asks before removing
        // it.
        assertEquals(List.of("Trafalgar Square, London WC2N 5DN"), db.getFavAdressNames());
        click(R.id.markFav);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(db.getFavAdressNames().isEmpty());
        click(R.id.markFavDrop);
        assertEquals(List.of("Waterloo Road, London SE1 8SW"), db.getFavAdressNames());
        // each star keeps its own address
        click(R.id.markFav);
        // Each star adds its own address, so after both are starred the list holds both, in the
        // order they were kept.
        assertEquals(List.of("Waterloo Road, London SE1 8SW", "Trafalgar Square, London WC2N 5DN"), db.getFavAdressNames());
        click(R.id.markFavDrop);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Trafalgar Square, London WC2N 5DN"), db.getFavAdressNames());

        click(R.id.imgInfo);
        View info = top(InfoActivity.class).getView();
        assertTrue(((TextView) info.findViewById(R.id.txtInfo)).getText().toString().contains("Version"));
        info.findViewById(R.id.imgBack).performClick();
        idle();
        assertNull(top(InfoActivity.class));

        HomeFragment2 old = home();
        click(R.id.menu_btn);
        // The menu button replaces the home fragment; the pickup is kept but the dropoff, map and
        // mileage are not.
        assertNotSame(old, home());
        assertEquals("5 Trafalgar Square", text(R.id.txtPickupAddress));
        assertNull(tag(R.id.txtFinalDestination));
        // the map and mileage went with the old screen
        assertNull(top(SupportMapFragment.class));
        assertNull(top(MilageFragment.class));
    }

    @Test
    public void aStarOrEditWithNoAddressChosenDoesNothing() {
        user("Ann Lee");
        open();
        pick(R.id.header_addresses_pickup, "Trafalgar");
        db.insertFavAdress("Waterloo Road, London SE1 8SW", "", "51.50311", "-0.11314");
        // the map shows a starred place that is not the dropoff yet
        drag(address("Waterloo Road", "London SE1 8SW", 51.50311, -0.11314), R.id.txtFinalDestination, "WATERLOO ROAD");
        click(R.id.markFavDrop);
        // With no dropoff chosen, the star neither asks to remove nor adds, so the favourites stay
        // as inserted.
        assertTrue(dialog() == null || !dialog().isShowing());
        assertEquals(List.of("Waterloo Road, London SE1 8SW"), db.getFavAdressNames());

        // while the pickup is chosen on the map, Edit has no pickup to change yet
        chooseOnMap();
        drag(address("Big Ben", "London SW1A 0AA", 51.50073, -0.12463), R.id.txtPickupAddress, "BIG BEN");
        click(R.id.editpickup);
        ((EditText) shadowOf(dialog()).getView()).setText("Big Ben Clock Tower");
        answer(AlertDialog.BUTTON_POSITIVE);
        // While the pickup is still being chosen on the map, the edit dialog changes no address,
        // so the pickup tag stays null.
        assertNull(tag(R.id.txtPickupAddress));
    }

    @Test
    public void cancelledDoorNumberIsNotKept() {
        open();
        chooseOnMap();
        drag(address("Big Ben", "London SW1A 0AA", 51.50073, -0.12463), R.id.txtPickupAddress, "BIG BEN");
        click(R.id.set_asBtn);
        ((EditText) top(DoorNo.class).getView().findViewById(R.id.txtDoorNo)).setText("12");
        // Cancel discards the typed door number, so the pickup keeps the plain first line "Big
        // Ben".
        top(DoorNo.class).getView().findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals("Big Ben", tag(R.id.txtPickupAddress).toString());
    }
}
