/*
 * Tests the bookings list of the main screen against the StandIn server. Each booking is first
 * saved on the server through a real ConfirmedBooking SOAP call and then written into the local
 * database. Tests then open the screen, switch between the current and history tabs, use row menus
 * and buttons, and advance the main looper clock so the periodic status poll contacts the server.
 * Helpers find views in the fragment tagged "current", answer the latest dialog, and fill in and
 * submit the rating dialog. Assertions check list rows, stored bookings, notifications, toasts and
 * the requests the server recorded.
 */
package base.mainactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import base.AppTestBase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.PickupDateTimeRebook;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment2;
import base.newui.HomeScreenTest;
import base.newui.ReviewBooking;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

@RunWith(RobolectricTestRunner.class)
public class BookingsTest extends AppTestBase {
    /**
     * Each place is {address, latitude, longitude} as strings, and store reads them at indexes 0,
     * 1 and 2.
     */
    public static final String[] TRAFALGAR = {"Trafalgar Square, London WC2N 5DN", "51.50809", "-0.12804"},
            WATERLOO = {"Waterloo Station, Waterloo Road, London SE1 8SW", "51.50311", "-0.11314"};
    /**
     * Set by each test that opens the screen. The view helpers below read it.
     */
    MainActivityNew main;
    DatabaseOperations db;

    @Before
    public void setUp() {
        db = new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    /** A booking the stand-in saved (a ConfirmedBooking call), stored the way the app stores it; returns its reference. */
    public static String book(DatabaseOperations db, String status, String car, String[] from, String[] to, String... vias) throws Exception {
        // The reference the server returns in ConfirmedBookingResult becomes the local booking's
        // reference, so the later status polls and cancels match a booking the server knows.
        return store(db, new SoapHelper.Builder(2).setMethodName("ConfirmedBooking", true).addProperty("pickupDate", "01/06/2030", null)
                .addProperty("pickupTime", "10:00", null).addProperty("fromAddress", from[0], null).addProperty("toAddress", to[0], null)
                .addProperty("fareRate", "12.50", null).getResponse(), status, car, from, to, vias);
    }

    /**
     * Every row gets the same pickup date 01/06/2030 10:00 and fare 12.50. The destination
     * coordinates come before the pickup ones, and any via addresses become the via list. The ref
     * is stored as given, so a made-up value such as "1" creates a booking the server has never
     * seen.
     */
    public static String store(DatabaseOperations db, String ref, String status, String car, String[] from, String[] to, String... vias) {
        db.insertBooking(ref, "01/06/2030", "10:00", "", "", "1", "", "", "", "", from[0], to[0], "Ann Lee", "07700900111", "", car,
                "Cash", status, "12.50", "0", "Address", "Address", to[1], to[2], from[1], from[2],
                new ArrayList<>(Arrays.asList(vias)), "", "1", "0", "0");
        return ref;
    }

    /**
     * A Saloon from Trafalgar Square to Waterloo, stored with the given status.
     */
    String book(String status) throws Exception {
        return book(db, status, "Saloon", TRAFALGAR, WATERLOO);
    }

    /** Opens the main screen on the bookings list (as the status notification does); its tune plays. */
    public static MainActivityNew openBookings() {
        // Gives every data source empty media info, so the shadow MediaPlayer can prepare and play
        // the screen's tune.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The bookingfrag extra opens the bookings fragment directly instead of the home screen.
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class, new Intent().putExtra("bookingfrag", true)).setup().get();
        idle();
        return main;
    }

    public static void idle() {
        // Advances the main clock by only 100 ms. This runs posted work but is too short to
        // trigger the 15-second poll steps used below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    View view() {
        // Looked up on every call, because switching screens replaces the fragment tagged
        // "current".
        return main.getSupportFragmentManager().findFragmentByTag("current").getView();
    }

    void tap(int id) {
        view().findViewById(id).performClick();
        idle();
    }

    ListView list() {
        return (ListView) view().findViewById(R.id.expandableListView1);
    }

    View row(int i) {
        // With a null convertView the adapter builds a new row from its current data, separate
        // from the row shown on screen.
        return list().getAdapter().getView(i, null, list());
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The button constants are AlertDialog.BUTTON_POSITIVE and BUTTON_NEGATIVE. The click acts on
     * the dialog created most recently.
     */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static void chooseItem(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** The rating dialog shown last. */
    public static Dialog ratingDialog() {
        Dialog d = null;
        // If several rating dialogs have been shown, the last one with a rating bar wins. The
        // result is null when none has appeared.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.findViewById(R.id.simpleRatingBar) != null) d = shown;
        return d;
    }

    /** Rates the shown rating dialog with the keys (0 leaves the bar untouched), then submits it. */
    public static void rate(int stars, String feedback) {
        Dialog d = ratingDialog();
        RatingBar bar = d.findViewById(R.id.simpleRatingBar);
        // Each DPAD_RIGHT press moves the bar up one step, so the loop stops at the first rating
        // at or above stars. For example, stars 4 from 0 needs four presses when the step is 1.
        while (bar.getRating() < stars)
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ((EditText) d.findViewById(R.id.feedbackinp)).setText(feedback);
        d.findViewById(R.id.donefeedback).performClick();
    }

    public static Map<String, Object> review(String ref) {
        // Reviews are sent from a background thread, so this waits until the server has recorded
        // one for the reference, then returns the first match.
        waitFor(() -> server.reviews().stream().anyMatch(r -> ref.equals(r.get("BookingReference"))));
        return server.reviews().stream().filter(r -> ref.equals(r.get("BookingReference"))).findFirst().get();
    }

    String feedbackFlag(String ref) {
        // The app sets this per-booking flag to "1" once the rating has been submitted or skipped.
        return new SharedPrefrenceHelper(main).getVal("isfeedback_" + ref);
    }

    @Test
    public void tabsListCurrentAndHistoryBookings() throws Exception {
        main = openBookings();
        // Bookings are added only after the screen opens, so the empty marker shows first. The tab
        // taps below reload the list from the database.
        assertEquals(View.VISIBLE, view().findViewById(R.id.notfound).getVisibility());
        String current = book("Waiting");
        book(db, "Cancelled", "8 Seater", WATERLOO, TRAFALGAR);
        tap(R.id.currTab);
        assertEquals(View.GONE, view().findViewById(R.id.notfound).getVisibility());
        // Only the Waiting booking is on the current tab. The Cancelled one appears only in
        // history.
        assertEquals(1, list().getCount());
        View row = row(0);
        assertEquals("Confirming...", text(row, R.id.C_Status));
        assertEquals("Ref : " + current, text(row, R.id.C_refNO));
        assertEquals("01/06/2030 10:00", text(row, R.id.C_Time));
        tap(R.id.HistoryTab);
        View old = row(0);
        assertEquals("Cancelled", text(old, R.id.C_Status));
        // This row is the booking picked up at Waterloo, and only the start of its pickup address
        // is shown.
        assertEquals("Waterloo Station, Waterloo Road, ", text(old, R.id.C_Address));
        // The "8 Seater" car type maps to the bc_mpv_s picture.
        assertEquals(R.drawable.bc_mpv_s, shadowOf(((android.widget.ImageView) old.findViewById(R.id.car_img)).getDrawable()).getCreatedFromResId());
        // the recycled red "Cancelled" row shows "Confirming..." in the default colour
        tap(R.id.currTab);
        TextView status = list().getAdapter().getView(0, old, list()).findViewById(R.id.C_Status);
        assertEquals(main.getResources().getColor(R.color.vehicle_txt), status.getCurrentTextColor());
    }

    @Test
    public void pollAndRefreshStoreStatusAndFareNotifyAndOfferRating() throws Exception {
        String ref = book("Waiting");
        main = openBookings();
        // Allocating driver "7" and raising the fare on the server are changes that only the next
        // poll can bring in.
        server.allocate(ref, "7");
        server.booking(ref).put("fareRate", "15.00");
        // Moves the main clock 15 seconds ahead so the periodic status poll starts. Its thread's
        // results are then awaited with waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> text(row(0), R.id.C_Status).equals("ONROUTE"));
        // The polled fare "15.00" is stored in number form as "15.0".
        assertEquals("15.0", db.getActiveBookings().get(0).getOneWayFare());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() > 0);
        assertEquals("Driver is on the way [" + ref + "]", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));

        // PassengerOnBoard is shown as POB. The refresh button polls immediately instead of
        // waiting for the timer.
        server.setStatus(ref, "PassengerOnBoard");
        tap(R.id.btnRefresh);
        waitFor(() -> text(row(0), R.id.C_Status).equals("POB"));
        server.setStatus(ref, "Completed");
        tap(R.id.btnRefresh);
        // When a refresh finds Completed, the booking moves to history and the rating dialog
        // opens, leaving the current tab empty.
        waitFor(() -> ratingDialog() != null);
        assertEquals("COMPLETED", db.getHistoryBookings().get(0).getStatus());
        assertEquals(View.VISIBLE, view().findViewById(R.id.notfound).getVisibility());
        assertEquals("Ref No: " + ref, text(ratingDialog().getWindow().getDecorView(), R.id.txtReference));
        // Skipping still sets the feedback flag, so the rating is not offered again for this
        // booking.
        ratingDialog().findViewById(R.id.skipfeedback).performClick();
        assertEquals("1", feedbackFlag(ref));
    }

    @Test
    public void aChangeWhileAwayIsNotifiedByTheListOpenedNext() throws Exception {
        String ref = book("Waiting");
        main = openBookings();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer item 0 leaves the bookings list, and the assertion below confirms its fragment is
        // gone before the server changes.
        drawer.performItemClick(null, 0, 0);
        HomeScreenTest.frames(main.findViewById(R.id.content_frame));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BookingsActivity));
        server.allocate(ref, "12");
        // A snapshot of the live threads, so only poll threads started during the next clock
        // advance are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // lets any poll the left list started finish
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        // Drawer item 1 reopens the bookings list. Its poll sees the allocation made while the
        // list was closed and posts the notification then.
        drawer.performItemClick(null, 1, 1);
        idle();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() > 0);
        assertEquals("Driver is on the way [" + ref + "]", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        waitFor(() -> text(row(0), R.id.C_Status).equals("ONROUTE"));
    }

    @Test
    public void cancelCurrentBooking() throws Exception {
        String ref = book("Waiting");
        // The server has no booking with reference "1", so cancelling it must fail.
        store(db, "1", "Waiting", "Saloon", WATERLOO, TRAFALGAR);
        main = openBookings();
        assertEquals(2, list().getCount());
        // Row 1 is the unknown booking. After the confirm dialog, the server refuses the cancel
        // and both bookings stay active.
        row(1).findViewById(R.id.C_cancel).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Unable to cancel booking now, try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, db.getActiveBookings().size());

        // Row 0 is the booking the server knows. The cancel is sent, the server marks it
        // Cancelled, and the row moves to history.
        row(0).findViewById(R.id.C_cancel).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list().getCount() == 1);
        assertEquals("Cancelled", server.booking(ref).get("status"));
        assertEquals("Cancelled", db.getHistoryBookings().get(0).getStatus());
    }

    @Test
    public void historyRowMenuViewsAddsToFavouritesDeletesAndBooksAgain() throws Exception {
        String ref = book("Cancelled");
        book(db, "Cancelled", "Saloon", WATERLOO, TRAFALGAR);
        main = openBookings();
        tap(R.id.HistoryTab);
        row(0).performClick();
        // Menu item 0 opens ReviewBooking. Popping the back stack immediately returns to the
        // history list.
        chooseItem(0);
        Fragment review = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReviewBooking).findFirst().get();
        assertTrue(text(review.getView(), R.id.txtReviewDetails).startsWith("Pickup: " + TRAFALGAR[0]));
        main.getSupportFragmentManager().popBackStackImmediate();

        row(0).performClick();
        // Menu item 2 adds the row's booking to the favourites table.
        chooseItem(2);
        assertEquals(ref, db.getFavouriteBookings().get(0).getRefrenceNo());

        row(1).performClick();
        // Menu item 1 deletes only after confirmation. Here the negative answer keeps both rows,
        // and the positive answer below removes the second row.
        chooseItem(1);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list().getCount());
        row(1).performClick();
        chooseItem(1);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list().getCount() == 1);
        assertEquals(ref, db.getHistoryBookings().get(0).getRefrenceNo());

        row(0).performClick();
        // Menu item 3 books the trip again: it opens HomeFragment2 with the old pickup and
        // destination filled in.
        chooseItem(3);
        View home = main.getSupportFragmentManager().findFragmentByTag("current").getView();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("current") instanceof HomeFragment2);
        assertEquals("Trafalgar Square", text(home, R.id.txtPickupAddress));
        assertTrue(text(home, R.id.txtFinalDestination).startsWith("Waterloo Station"));
    }

    @Test
    public void rebookFromHistorySavesAndListsTheNewBooking() throws Exception {
        book("Cancelled");
        main = openBookings();
        tap(R.id.HistoryTab);
        // The rebook button first asks for a note in an EditText dialog. Confirming it opens
        // PickupDateTimeRebook.
        row(0).findViewById(R.id.C_rebook).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(note).getView()).setText("Ring on arrival");
        answer(AlertDialog.BUTTON_POSITIVE);
        Fragment picker = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PickupDateTimeRebook).findFirst().get();
        // Pressing Done before choosing a time is refused with this toast.
        picker.getView().findViewById(R.id.btnDone).performClick();
        assertEquals("Please Select Date and time 10 minutes from now", ShadowToast.getTextOfLatestToast());
        // The fiveteenT option selects a later time, after which Done saves the new booking with
        // the server.
        picker.getView().findViewById(R.id.fiveteenT).performClick();
        picker.getView().findViewById(R.id.btnDone).performClick();
        waitFor(() -> db.getActiveBookings().size() == 1);
        String ref = db.getActiveBookings().get(0).getRefrenceNo();
        assertEquals("Ring on arrival", server.booking(ref).get("specialInstruction"));
        assertEquals(TRAFALGAR[0], server.booking(ref).get("fromAddress"));
        // The list is still on the history tab, so row 0 is the old booking with the fixed 10:00
        // time. The new booking appears under the current tab.
        assertEquals("01/06/2030 10:00", text(row(0), R.id.C_Time));
        tap(R.id.currTab);
        assertEquals("Ref : " + ref, text(row(0), R.id.C_refNO));
        assertEquals(server.booking(ref).get("pickupDate") + " " + server.booking(ref).get("pickupTime"), text(row(0), R.id.C_Time));
    }

    @Test
    public void ratingOfferedOnOpeningAndAfterRefreshIsSent() throws Exception {
        // The done booking is already Completed, so opening the list offers its rating straight
        // away.
        String done = book("Completed"), later = book("Waiting");
        server.allocate(later, "12");
        main = openBookings();
        rate(4, "Great driver");
        Map<String, Object> first = review(done);
        assertEquals("4", first.get("Rating"));
        assertEquals("Great driver", first.get("Message"));
        assertEquals("1", feedbackFlag(done));

        server.setStatus(later, "Completed");
        tap(R.id.btnRefresh);
        waitFor(() -> text(ratingDialog().getWindow().getDecorView(), R.id.txtReference).equals("Ref No: " + later));
        // The bar is left as it is, yet the server records rating "1", so the lowest rating sent
        // is 1.
        rate(0, "");
        assertEquals("1", review(later).get("Rating"));
        assertEquals("1", feedbackFlag(later));
    }

    /** Waits for the poll threads started since the snapshot to end, without running the main looper. */
    static void joinPolls(Set<Thread> before) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
    }

    @Test
    public void eachChangeOfOnePollIsNotifiedForItsOwnBooking() throws Exception {
        String first = book("Waiting"), second = book("Waiting");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        main = openBookings();
        // The poll started by opening the screen finishes before the server changes, so it cannot
        // report them early.
        joinPolls(before);
        server.allocate(first, "7");
        server.allocate(second, "12");
        // SoonToClear is stored locally as STC, as checked below.
        server.setStatus(second, "SoonToClear");
        before = Thread.getAllStackTraces().keySet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // the pass meets both changes before the main thread builds either notification
        joinPolls(before);
        // Only now does the main thread run the queued work. The first notification must still
        // name the first booking, not the last one changed.
        idle();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Driver is on the way [" + first + "]", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        assertEquals("STC", db.getActiveBookings().get(1).getStatus());
    }

    @Test
    public void tunePlayersOfTheRowsAndOfTheLeftListAreReleased() throws Exception {
        book("Waiting");
        book("Waiting");
        book("Waiting");
        main = openBookings();
        MediaPlayer tune = ((BookingsActivity) main.getSupportFragmentManager().findFragmentByTag("current")).mplay;
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from this point on, including those made while the
        // rows below are built.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        row(0);
        row(1);
        row(2);
        // Three rows are built but only one player is not in the END state, so building a new row
        // releases the player made for the row before it.
        assertEquals(1, players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count());
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        idle();
        // Leaving the list through the drawer releases the fragment's own tune player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tune).getState());
    }
}
