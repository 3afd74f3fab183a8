/*
 * Robolectric tests of the card payment screen, which is reached by rebooking a saved favourite
 * journey. The @Before method sets up the state every test starts from: a gateway that refuses
 * payments, a signed-in user, one favourite booking row and the main screen. pay() walks from the
 * drawer through the favourites list and the review screen and returns the payment view. The tests
 * then type card fields, press a pay button and answer dialogs. They check toasts, field errors,
 * the bookings kept in db, and what the server recorded for the booking.
 */
package base.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import base.mainactivities.BookingsActivity;
import base.mainactivities.FavouritiesActivity;
import base.miscactivities.PickupDateTimeRebook;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.judopay.RegisterCardActivity;
import com.judopay.model.Receipt;
import com.raldanix.kingscars.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.support.parser.SoapHelper;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest extends HomeTestBase {

    @Before
    public void unpaid() {
        // Payments are refused until a test calls authorisePayments(true), so a typed card first
        // ends on the "not authorised" toast.
        server.authorisePayments(false);
        user("Ann Lee");
        // A single favourite, so pay() finds exactly one row to click; its fare "12.50" is the one
        // the payment screen later shows as "£ 12.50".
        db.insertFavourites("100001", "01/09/2026", "10:00", "", "", "1", "", "", "", "", "Trafalgar Square, London WC2N 5DN",
                "Waterloo Road, London SE1 8SW", "Ann Lee", "07700900111", "", "Saloon", "Cash", "Waiting", "12.50", "0",
                "Address", "Address", "51.50311", "-0.11314", "51.50809", "-0.12804", new ArrayList<String>(), "");
        open();
    }

    /** Books the favourite journey again: its review, then Confirm opens the card payment. */
    View pay() {
        // On a second call, after backing out of payment and review, the favourites screen is
        // still on top, so the drawer and tab steps are skipped.
        if (top(FavouritiesActivity.class) == null) {
            ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
            idle();
            top(FavouritiesActivity.class).getView().findViewById(R.id.txtTabFavouriteBookings).performClick();
            idle();
        }
        ViewPager pager = (ViewPager) top(FavouritiesActivity.class).getView().findViewById(R.id.pager);
        // The pager may hold several tab pages; only the page whose list has exactly one entry
        // holds the favourite inserted in unpaid(), and that row is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i);
            if (list.getCount() == 1) list.getAdapter().getView(0, null, list).performClick();
        }
        // Item 1 of the dialog the row opens is the choice that leads to ReviewBooking, whose
        // Confirm button opens the payment screen.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        top(ReviewBooking.class).getView().findViewById(R.id.btnConfirmBooking).performClick();
        idle();
        return top(ConnectPay_payment.class).getView();
    }

    /**
     * Sets the text directly, without key events, so any text watcher sees the whole value at
     * once.
     */
    static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Returns null when the field has no error, and otherwise the error as a String, so that
     * assertEquals compares text rather than a CharSequence instance.
     */
    static String error(View screen, int field) {
        CharSequence error = ((MaterialEditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Waits for the bookings list to appear, checks that the payment screen has gone, and returns
     * the first active booking kept in db.
     */
    BookingDetailsModel saved() {
        waitFor(() -> top(BookingsActivity.class) != null);
        assertNull(top(ConnectPay_payment.class));
        return db.getActiveBookings().get(0);
    }

    @Test
    public void aTypedCardIsRefusedUntilTheGatewayAuthorisesThenTheSavedCardPays() {
        View screen = pay();
        assertEquals("\u00A3 12.50", ((TextView) screen.findViewById(R.id.fareTxt)).getText().toString());
        // The card entry area starts hidden; typing into its fields still works because setText
        // does not need the view to be visible.
        assertEquals(View.GONE, screen.findViewById(R.id.cardELyt).getVisibility());
        type(screen, R.id.etCardNumber, "4111111111111234");
        type(screen, R.id.etExpiry, "12/30");
        type(screen, R.id.etCvv, "123");
        screen.findViewById(R.id.paynow).performClick();
        idle();
        // A typed card first asks whether to save its details; answering yes both saves it and
        // tries the payment.
        assertEquals("Save Card Details", shadowOf(dialog()).getTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Card payment was not authorised".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(ConnectPay_payment.class).isVisible());
        assertTrue(db.getActiveBookings().isEmpty());

        // Backs out of the payment and review screens so that pay() can open a fresh payment
        // screen that reads the card saved by the refused attempt.
        screen.findViewById(R.id.imgBack).performClick();
        idle();
        top(ReviewBooking.class).getView().findViewById(R.id.imgBack).performClick();
        idle();
        screen = pay();
        TextView saved = (TextView) screen.findViewById(R.id.paycard);
        // Only the last four digits of the saved card are shown, for example "4111111111111234"
        // becomes "XXX-1234".
        assertEquals("Pay with XXX-1234", saved.getText().toString());
        server.authorisePayments(true);
        type(screen, R.id.etCvv, "123");
        saved.performClick();
        idle();
        assertEquals("Do you want to Pay \u00A3 12.50", shadowOf(dialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        BookingDetailsModel booking = saved();
        assertEquals("Waiting", booking.getStatus());
        assertTrue(booking.getTransactionId().startsWith("AUTH"));
        // The transaction id saved locally must match the one the server holds for the same
        // reference number.
        assertEquals(booking.getTransactionId(), server.booking(booking.getRefrenceNo()).get("transactionId"));
        assertEquals("Trafalgar Square, London WC2N 5DN", server.booking(booking.getRefrenceNo()).get("fromAddress"));
    }

    @Test
    public void aPaidBookingWhoseSaveFailedIsNotChargedAgain() {
        // A card is stored before the payment screen opens, so the Pay with card button is already
        // offered.
        saveCard(main);
        server.authorisePayments(true);
        View screen = pay();
        type(screen, R.id.etCvv, "123");
        screen.findViewById(R.id.paycard).performClick();
        idle();
        // the gateway authorises, then the network drops before the booking is saved
        List<Runnable> tasks = new ArrayList<>();
        // Queues each AsyncTask instead of running it, so the test runs the payment task and the
        // booking-save task one at a time and can cut the network between them.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        String port = System.getProperty("http.proxyPort");
        try {
            answer(AlertDialog.BUTTON_POSITIVE);
            // The first queued task is the payment authorisation, and it runs with a working
            // connection.
            tasks.remove(0).run();
            idle();
            // Pointing the HTTP proxy at port 1 makes the next request fail to connect, so the
            // second task, the booking save, fails after the charge.
            System.setProperty("http.proxyPort", "1");
            tasks.remove(0).run();
            idle();
        } finally {
            // The proxy port and the executor are restored even if a step throws, because both are
            // process-wide and would break later tests.
            System.setProperty("http.proxyPort", port);
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertEquals("Unable to connect to server, Please check back again later", ShadowToast.getTextOfLatestToast());
        // The authorised transaction id stays on the screen's booking model after the failed save.
        String paid = top(ConnectPay_payment.class).mBookingModel.getTransactionId();
        screen.findViewById(R.id.paycard).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The retry saves the booking under the same transaction id, so no second authorisation
        // replaced it.
        assertEquals(paid, saved().getTransactionId());
    }

    @Test
    public void cardDetailsAreChecked() {
        // Each press of Pay now reports only the first failing check, in order: card number,
        // expiry, CVV, then expiry month.
        View screen = pay();
        screen.findViewById(R.id.paynow).performClick();
        assertEquals("Please fill card number field!", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etCardNumber, "4111");
        screen.findViewById(R.id.paynow).performClick();
        assertEquals("Invalid card number!", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etCardNumber, "4111111111111234");
        screen.findViewById(R.id.paynow).performClick();
        assertEquals("Please fill Card Expiry field!", error(screen, R.id.etExpiry));
        type(screen, R.id.etExpiry, "1/3");
        screen.findViewById(R.id.paynow).performClick();
        assertEquals("Invalid card expiry!", error(screen, R.id.etExpiry));
        // "13/30" has the right format, so it passes the expiry check; month 13 is only refused
        // after the CVV passes, as "Invalid Expiry Month!".
        type(screen, R.id.etExpiry, "13/30");
        screen.findViewById(R.id.paynow).performClick();
        assertEquals("Please fill card CVV code field!", error(screen, R.id.etCvv));
        type(screen, R.id.etCvv, "12");
        screen.findViewById(R.id.paynow).performClick();
        assertEquals("Invalid card CVV code!", error(screen, R.id.etCvv));
        type(screen, R.id.etCvv, "123");
        screen.findViewById(R.id.paynow).performClick();
        assertEquals("Invalid Expiry Month!", error(screen, R.id.etExpiry));
        assertTrue(top(ConnectPay_payment.class).isVisible());
    }

    /** Delivers what the card-registration screen answers to the request the app made. */
    void register() {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterCardActivity.class.getName(), request.intent.getComponent().getClassName());
        ShadowActivity registration = shadowOf(Robolectric.buildActivity(RegisterCardActivity.class, request.intent).setup().get());
        shadowOf(main).receiveResult(request.intent, registration.getResultCode(), registration.getResultIntent());
        idle();
    }

    @Test
    public void cardRegistrationIsRefusedUntilTheTestGivesAReceipt() throws Exception {
        // Signs the user up through the SOAP service before the card flow starts.
        new SoapHelper.Builder(2).setMethodName("SignupAppUser", true)
                .addProperty("jsonString", "{\"Email\":\"ann@example.com\",\"PhoneNo\":\"07700900111\",\"Passwrd\":\"pw\"}", null).getResponse();
        click(R.id.picklater);
        View later = top(PickupDateTimeRebook.class).getView();
        // Choosing card payment and a time 15 minutes ahead, then Done, must ask for a card first
        // and start registration.
        later.findViewById(R.id.card2Lyt).performClick();
        later.findViewById(R.id.fiveteenT).performClick();
        later.findViewById(R.id.btnDone).performClick();
        assertEquals("Please enter card details first", ShadowToast.getTextOfLatestToast());
        register();
        // With no receipt, registration returns nothing usable and no card is kept.
        assertNull(new SharedPrefrenceHelper(main).getCardJudoModel());

        // testReceipt is static, so it is cleared in finally; otherwise every later registration
        // in the same run would get this receipt.
        RegisterCardActivity.testReceipt = new Receipt("tok_1", "12/30", "1234", "ctok_1", "ann");
        try {
            later.findViewById(R.id.btnDone).performClick();
            register();
        } finally {
            RegisterCardActivity.testReceipt = null;
        }
        // The card is stored asynchronously after the result arrives, hence the wait before
        // reading it.
        waitFor(() -> new SharedPrefrenceHelper(main).getCardJudoModel() != null);
        assertEquals("1234", new SharedPrefrenceHelper(main).getCardJudoModel().getLastFour());
        assertEquals("Card added Successfully", ShadowToast.getTextOfLatestToast());
        later.findViewById(R.id.btnDone).performClick();
        idle();
        // Once a card is kept, Done closes the time picker instead of asking for card details.
        assertNull(top(PickupDateTimeRebook.class));
    }

    // The saved card keeps no CVV (one kept by an earlier save is dropped), so its payment takes the one typed.
    @Test
    public void theSavedCardKeepsNoCvvAndItsPaymentTakesTheTypedOne() {
        View screen = pay();
        type(screen, R.id.etCardNumber, "4111111111111234");
        type(screen, R.id.etExpiry, "12/30");
        type(screen, R.id.etCvv, "123");
        screen.findViewById(R.id.paynow).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Card payment was not authorised".equals(ShadowToast.getTextOfLatestToast()));
        // The typed card number is saved even though the payment was refused, but its CVV is not.
        assertEquals("4111111111111234", new SharedPrefrenceHelper(main).getCardModel().getCardNumber());
        assertNull(new SharedPrefrenceHelper(main).getCardModel().getCVV());

        // Adds another stored card; the CVV check that follows shows that saving does not bring a
        // CVV back.
        saveCard(main);
        screen.findViewById(R.id.imgBack).performClick();
        idle();
        top(ReviewBooking.class).getView().findViewById(R.id.imgBack).performClick();
        idle();
        screen = pay();
        assertNull(new SharedPrefrenceHelper(main).getCardModel().getCVV());
        server.authorisePayments(true);
        screen.findViewById(R.id.paycard).performClick();
        // With no CVV typed and none kept, paying with the saved card stops at the CVV field
        // error.
        assertEquals("Please fill card CVV code field!", error(screen, R.id.etCvv));
        type(screen, R.id.etCvv, "123");
        screen.findViewById(R.id.paycard).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(saved().getTransactionId().startsWith("AUTH"));
    }
}
