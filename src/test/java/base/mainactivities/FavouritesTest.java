/*
 * Exercises the favourites screen reached from drawer row 2, which shows saved addresses and saved
 * bookings on two pages of a view pager. Addresses are added through the favourites' Add button,
 * which opens the address picker and returns its pick, and they are removed only after the delete
 * dialog is confirmed. A stored favourite booking is viewed, booked again through review and card
 * payment against the test server, then removed, each through an item of the dialog its row opens.
 * A last test recreates the activity and checks that the pages still work.
 */
package base.mainactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.LocAndField;
import base.newui.ConnectPay_payment;
import base.newui.ReviewBooking;

import com.raldanix.kingscars.R;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends MainScreenTestBase {

    /** The address page's list, or the bookings page's. */
    ListView page(boolean addresses) {
        // The pager's children are the two list pages; their order is not relied on.
        ViewPager pager = (ViewPager) top(FavouritiesActivity.class).getView().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i);
            // instanceof binds tighter than ==, so a page matches when having the address adapter
            // equals the flag: true picks the address list, false the other one.
            if (list.getAdapter() instanceof FavouritiesActivity.FavouriteAddressFragment.AddressListAdapter == addresses)
                return list;
        }
        // Neither page is currently a child of the pager.
        throw new AssertionError("no page");
    }

    /** Adds the first hit for "Downing" through the favourites' Add and the address picker's search. */
    private void addFromSearch() {
        top(FavouritiesActivity.class).getView().findViewById(R.id.btnAdd).performClick();
        idle();
        View picker = top(NewBookingDetails.class).getView();
        ((EditText) picker.findViewById(R.id.txtSearch)).setText("Downing");
        // A full second of looper time lets any delayed search work started by the typed text run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView results = (ListView) picker.findViewById(R.id.listViewAddresses);
        waitFor(() -> results.getCount() > 0);
        // Picks the first hit; the row view may be null for a plain item click.
        results.performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void addressIsAddedFromTheSearchAndRemovedOnlyAfterConfirming() {
        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(main));
        drawer(2);
        addFromSearch();

        ListView list = page(true);
        // The picker closes once an address is chosen.
        assertNull(top(NewBookingDetails.class));
        assertEquals("10 Downing Street, London SW1A 2AA", ((LocAndField) list.getItemAtPosition(0)).getField());
        // The chosen hit's latitude is stored along with the address text.
        assertEquals("51.50336", db.getFavAdress().get(0).getLat());
        // A row built straight from the adapter carries the adapter's click handling, so clicking
        // it opens the delete dialog.
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        // The negative answer keeps the address.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, db.getFavAdress().size());
        row.performClick();
        // The positive answer deletes it from both the list and the table.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
        assertTrue(db.getFavAdress().isEmpty());
    }

    /**
     * Pickup text for 15 minutes from now, built as date format 2, a space, then date format 1,
     * matching how the review screen prints it.
     */
    static String in15Minutes() {
        Calendar pickup = Calendar.getInstance();
        pickup.add(Calendar.MINUTE, 15);
        return CommonVariables.getFormattedDate(pickup, 2) + " " + CommonVariables.getFormattedDate(pickup, 1);
    }

    @Test
    public void favouriteBookingIsViewedBookedAgainAndRemoved() {
        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(main));
        // A favourite booking with reference 100001, a fare of 12.50 and no pickup date or time.
        db.insertFavourites("100001", "", "", "", "", "1", "", "", "", "", "Trafalgar Square, London WC2N 5DN",
                "Waterloo Road, London SE1 8SW", "Ann Lee", "07700900111", "", "Saloon", "", "Waiting", "12.50", "0",
                "Address", "Address", "51.50311", "-0.11314", "51.50809", "-0.12804", new ArrayList<String>(), "");
        drawer(2);
        // Switches the pager to the bookings page.
        top(FavouritiesActivity.class).getView().findViewById(R.id.txtTabFavouriteBookings).performClick();
        idle();
        ListView list = page(false);
        View row = list.getAdapter().getView(0, null, list);
        // The fare is shown with a pound sign in front.
        assertEquals("\u00A312.50", ((TextView) row.findViewById(R.id.txtFares)).getText().toString());

        row.performClick();
        // Item 0 of the row's dialog views the booking.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        View review = top(ReviewBooking.class).getView();
        assertTrue(((TextView) review.findViewById(R.id.txtReviewDetails)).getText().toString().startsWith("Pickup: Trafalgar Square"));
        // Viewing only, so the review has no confirm button.
        assertEquals(View.GONE, review.findViewById(R.id.btnConfirmBooking).getVisibility());
        review.findViewById(R.id.imgBack).performClick();
        idle();

        // booked again with no pickup time kept: it is picked up 15 minutes from now, and paid by card
        saveCard(main);
        server.authorisePayments(true);
        // The time is taken before and after the booking is made, so a minute boundary crossed in
        // between still matches one of the two.
        String before = in15Minutes();
        row.performClick();
        // Item 1 books the favourite again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        String after = in15Minutes();
        String shown = ((TextView) top(ReviewBooking.class).getView().findViewById(R.id.txtReviewDetails)).getText().toString();
        assertTrue(shown.contains("Date/Time: " + before) || shown.contains("Date/Time: " + after));
        top(ReviewBooking.class).getView().findViewById(R.id.btnConfirmBooking).performClick();
        idle();
        ((EditText) top(ConnectPay_payment.class).getView().findViewById(R.id.etCvv)).setText("123");
        top(ConnectPay_payment.class).getView().findViewById(R.id.paycard).performClick();
        idle();
        // Confirms the dialog that follows the card payment.
        answer(AlertDialog.BUTTON_POSITIVE);
        // A completed booking leads to the bookings screen.
        waitFor(() -> top(BookingsActivity.class) != null);
        // The booking request the test server received for the new active booking.
        Map<String, Object> sent = server.booking(db.getActiveBookings().get(0).getRefrenceNo());
        // The time the review showed is the pickup date and time actually sent.
        assertTrue(shown.contains("Date/Time: " + sent.get("pickupDate") + " " + sent.get("pickupTime")));

        drawer(2);
        top(FavouritiesActivity.class).getView().findViewById(R.id.txtTabFavouriteBookings).performClick();
        idle();
        list = page(false);
        row = list.getAdapter().getView(0, null, list);
        row.performClick();
        // Item 2 removes the favourite booking.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals(0, list.getCount());
        assertTrue(db.getFavouriteBookings().isEmpty());
    }

    @Test
    public void pagesGoWithTheScreenAndAnAddressIsAddedAfterItIsMadeAgain() {
        // The test builds its own controller, replacing the one from setup, so that the activity
        // can be recreated.
        ActivityController<MainActivityNew> screen = Robolectric.buildActivity(MainActivityNew.class).setup();
        main = screen.get();
        drawer(2);
        // Leaving for row 0 takes the address fragment off the main screen.
        drawer(0);
        assertNull(top(FavouritiesActivity.FavouriteAddressFragment.class));
        drawer(2);
        // e.g. the phone is turned
        screen.recreate();
        // recreate makes a new activity; without re-reading it, top() would search the destroyed
        // activity's fragments.
        main = screen.get();
        idle();
        // Adding still works in the recreated screen's pages.
        addFromSearch();
        assertEquals("10 Downing Street, London SW1A 2AA", ((LocAndField) page(true).getItemAtPosition(0)).getField());
    }
}
