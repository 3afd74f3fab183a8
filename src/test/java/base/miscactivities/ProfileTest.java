/*
 * Tests the profile, payment type, account and vehicle type screens opened from drawer rows 4, 3
 * and 5. Before each test a signed-in user who pays cash is saved to shared preferences. The
 * screens read that user and write changes back, and the tests read it again to check them.
 * Profile fields are edited one row at a time through a child editor and saved with Done. The
 * account screen sends its details to the test server, and verification ends asynchronously. One
 * test recreates the activity while verification is under way.
 */
package base.miscactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.mainactivities.MainScreenTestBase;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.miscutilities.VehicleModel;

import com.raldanix.kingscars.R;

/** Profile, payment type, business account and vehicle type, as opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends MainScreenTestBase {
    SharedPrefrenceHelper prefs;

    @Before
    public void signedInUser() {
        prefs = new SharedPrefrenceHelper(main);
        SettingsModel user = new SettingsModel();
        user.setName("Ann Lee");
        user.setMobile("07700900111");
        user.setEmail("ann@example.com");
        // The user's own password, later checked to be untouched by account changes.
        user.setPassword("own-pass");
        user.setPaymentType("Cash");
        prefs.putSettingModel(user);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(View screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    UserDetails openProfile() {
        drawer(4);
        // The profile fragment is found by its back-stack tag.
        return (UserDetails) main.getSupportFragmentManager().findFragmentByTag(UserDetails.TAG_USER_BACKSTACK);
    }

    /** Taps a profile row and saves the value typed in its editor. */
    static void edit(UserDetails profile, int row, String value) {
        profile.getView().findViewById(row).performClick();
        idle();
        // The editor is a child fragment of the profile, so the static top is given the profile's
        // child manager.
        View editor = top(profile.getChildFragmentManager(), UserDetails_update.class).getView();
        type(editor, R.id.edUpdateValue, value);
        editor.findViewById(R.id.btnSave).performClick();
        idle();
    }

    @Test
    public void profileIsEditedFieldByFieldAndSaved() {
        // Switching the saved payment type before opening shows that the profile reads it when it
        // opens.
        SettingsModel user = prefs.getSettingModel();
        user.setPaymentType("Account");
        prefs.putSettingModel(user);
        UserDetails profile = openProfile();
        View screen = profile.getView();
        assertEquals("Ann Lee", text(screen, R.id.txtName));
        assertEquals("07700900111", text(screen, R.id.txtMobile));
        assertEquals("ann@example.com", text(screen, R.id.txtEmail));
        assertEquals("Account", text(screen, R.id.Addresstxt));

        edit(profile, R.id.txtNameCon, "Bob Stone");
        // A UK number with a space passes and is saved as typed.
        edit(profile, R.id.txtMobilecon, "07700 900222");
        edit(profile, R.id.txtEmailcon, "bob@example.com");
        assertEquals("Bob Stone", text(screen, R.id.txtName));
        screen.findViewById(R.id.AddresstxtCon).performClick();
        idle();
        // Backing out of the payment type dialog closes it without a choice.
        top(PaymentType.class).getDialog().onBackPressed();
        idle();
        assertNull(top(PaymentType.class));

        // Done writes the edits and leaves the profile, emptying the back stack.
        screen.findViewById(R.id.btnDone).performClick();
        idle();
        user = prefs.getSettingModel();
        assertEquals("Bob Stone", user.getName());
        assertEquals("07700 900222", user.getMobile());
        assertEquals("bob@example.com", user.getEmail());
        assertNull(top(UserDetails.class));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void profileWithoutNameUkMobileOrEmailIsNotSaved() {
        UserDetails profile = openProfile();
        // Each field is made invalid: no name, a non-UK mobile, no email.
        edit(profile, R.id.txtNameCon, "");
        edit(profile, R.id.txtMobilecon, "+1 555 0100");
        edit(profile, R.id.txtEmailcon, "");
        profile.getView().findViewById(R.id.btnDone).performClick();
        idle();
        // All three problems are listed in one alert, in field order.
        assertEquals("User details are missing.\n\nName required.\nValid mobile number required\nValid e-mail required",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is saved and the profile stays open.
        assertEquals("Ann Lee", prefs.getSettingModel().getName());
        assertTrue(profile.isAdded());
    }

    /** Opens the account screen from the payment types and sends the company account's details. */
    private View sendAccount() {
        drawer(3);
        top(PaymentType.class).getView().findViewById(R.id.btnManage).performClick();
        idle();
        View account = top(ManageAccount.class).getView();
        type(account, R.id.txtAccountNumber, "KC1001");
        type(account, R.id.txtLoginId, "acme");
        type(account, R.id.txtPassword, "acme123");
        // Returns without idling, so the verification request is still under way for the caller.
        account.findViewById(R.id.btnDone).performClick();
        return account;
    }

    @Test
    public void verifiedAccountBecomesThePaymentTypeAndIsCleared() {
        View account = sendAccount();
        View payment = top(PaymentType.class).getView();
        // Verification ends asynchronously, and the flag in preferences shows when it has
        // finished.
        waitFor(() -> prefs.getSettingModel().isVerified());
        assertEquals("Account Verified", ShadowToast.getTextOfLatestToast());
        SettingsModel user = prefs.getSettingModel();
        assertEquals("Account", user.getPaymentType());
        // Verifying makes Account the payment type and stores the web ID the server returned.
        assertEquals("501", user.getAccountWebID());
        // The account password does not overwrite the user's own.
        assertEquals("own-pass", user.getPassword());
        account.findViewById(R.id.imgBack).performClick();
        // With a verified account, choosing it closes the payment type screen.
        payment.findViewById(R.id.layAccount).performClick();
        idle();
        assertNull(top(PaymentType.class));

        drawer(3);
        payment = top(PaymentType.class).getView();
        // Reopened, the screen marks Account as selected.
        assertTrue(payment.findViewById(R.id.layAccount).isSelected());
        payment.findViewById(R.id.btnClear).performClick();
        // Clearing, once confirmed, resets the user to unverified Cash and keeps the user's own
        // password.
        answer(AlertDialog.BUTTON_POSITIVE);
        user = prefs.getSettingModel();
        assertFalse(user.isVerified());
        assertEquals("Cash", user.getPaymentType());
        assertEquals("own-pass", user.getPassword());
        assertTrue(payment.findViewById(R.id.txtCash).isSelected());
    }

    @Test
    public void accountNeedsVerifyingAndAWrongOneShowsTheServersMessage() {
        drawer(3);
        View payment = top(PaymentType.class).getView();
        payment.findViewById(R.id.layAccount).performClick();
        // Account can't be chosen before it is managed.
        assertEquals("Please Manage Account First", ShadowToast.getTextOfLatestToast());
        payment.findViewById(R.id.btnManage).performClick();
        idle();
        View account = top(ManageAccount.class).getView();
        // Sending with empty fields is refused.
        account.findViewById(R.id.btnDone).performClick();
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());
        type(account, R.id.txtAccountNumber, "KC1001");
        type(account, R.id.txtLoginId, "acme");
        type(account, R.id.txtPassword, "wrong");
        account.findViewById(R.id.btnDone).performClick();
        // The server's rejection text is shown as the toast.
        waitFor(() -> "Invalid account details".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getSettingModel().isVerified());
        account.findViewById(R.id.imgBack).performClick();
        // Cash can be chosen without any account, and choosing it closes the screen.
        payment.findViewById(R.id.txtCash).performClick();
        idle();
        assertEquals("Cash", prefs.getSettingModel().getPaymentType());
        assertNull(top(PaymentType.class));
    }

    @Test
    public void chosenVehicleBecomesTheDefault() {
        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(main));
        // Estate is inserted first, yet the list shows Saloon at row 0, so row 1 is Estate.
        db.insertVehicle("Estate", "4", "4", "4", "2");
        db.insertVehicle("Saloon", "4", "4", "2", "1");
        drawer(5);
        ListView list = (ListView) top(VehicleType.class).getView().findViewById(R.id.list_vehicles);
        assertEquals("Saloon", ((VehicleModel) list.getItemAtPosition(0)).getName());
        list.performItemClick(null, 1, 1);
        idle();
        // The picked vehicle is saved as the user's default and the list closes.
        assertEquals("Estate", prefs.getSettingModel().getVehicleType());
        assertNull(top(VehicleType.class));
    }

    @Test
    public void turningTheScreenWhileVerifyingKeepsTheAccountScreen() {
        // Its own controller replaces the one from setup, so that recreate can be called.
        ActivityController<MainActivityNew> screen = Robolectric.buildActivity(MainActivityNew.class).setup();
        main = screen.get();
        sendAccount();
        // Recreated while the first verification is in flight.
        screen.recreate();
        main = screen.get();
        idle();
        // The account screen is back after recreation, and the password is typed again before
        // sending.
        View account = top(ManageAccount.class).getView();
        type(account, R.id.txtPassword, "acme123");
        account.findViewById(R.id.btnDone).performClick();
        waitFor(() -> prefs.getSettingModel().isVerified());
        assertEquals("Account Verified", ShadowToast.getTextOfLatestToast());
    }
}
