/*
 * Checks the phone-verification activity end to end against the test server. launch() finds
 * Verification among the package's launcher entries, checks its label and builds it with that
 * launcher intent; sendPhone() and sendCode() drive its two steps. The tests cover a confirmed
 * code that sets KEY_VERIFICATION_CONFIRMED and opens MainActivityNew, a later launch that goes to
 * Start, the refusal toasts, and that both requests run as AsyncTasks off the click.
 */
package base.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import base.AppTestBase;
import base.mainactivities.MainActivityNew;
import base.signup.Start;
import com.raldanix.kingscars.R;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest extends AppTestBase {
    /** Starts verification as the host does: from the package's launcher entries, under its own label. */
    static Verification launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only activities declared with the MAIN action and LAUNCHER category in this package are
        // returned, so the loop fails unless Verification is declared as a launcher entry.
        for (ResolveInfo found : app.getPackageManager().queryIntentActivities(entry, 0))
            if (found.activityInfo.name.equals(Verification.class.getName())) {
                assertEquals("iTravel Taxi Verification", found.loadLabel(app.getPackageManager()).toString());
                // setClassName keeps the launcher action and category on the intent, so the
                // activity starts as it would from the launcher.
                return Robolectric.buildActivity(Verification.class, entry.setClassName(app, found.activityInfo.name)).setup().get();
            }
        throw new AssertionError("Verification is not a launcher entry");
    }

    // Sends the phone number; the code row shows once the verification peer has sent a code.
    static Verification sendPhone(String phone) {
        Verification v = launch();
        ((EditText) v.findViewById(R.id.txtMobileNumber)).setText(phone);
        v.findViewById(R.id.imgSendMobileNumber).performClick();
        // The code row is hidden until the reply to the phone request has reached the screen.
        waitFor(() -> v.findViewById(R.id.layValidationCodeConfirm).getVisibility() == View.VISIBLE);
        return v;
    }

    // Sends the code and waits for the peer's answer.
    static void sendCode(Verification v, String code) {
        // Clearing toasts first means the count below reflects only this click, so the wait ends
        // on either finishing or a fresh toast.
        ShadowToast.reset();
        ((EditText) v.findViewById(R.id.txtValidationCode)).setText(code);
        v.findViewById(R.id.imgSendVerificationCode).performClick();
        waitFor(() -> v.isFinishing() || ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void aConfirmedCodeOpensMainAndLaterStartsGoToStart() {
        Verification v = sendPhone("07700900021");
        sendCode(v, server.codeFor("07700900021"));
        // The confirmation flag lives in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(v).getBoolean(Verification.KEY_VERIFICATION_CONFIRMED, false));
        assertEquals(MainActivityNew.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
        assertTrue(v.isFinishing());

        v = launch();
        // With the flag already set, a new launch goes straight to Start.
        assertEquals(Start.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingPhoneOrAMissingOrWrongCodeIsRefused() {
        Verification v = launch();
        v.findViewById(R.id.imgSendMobileNumber).performClick();
        // No number is typed here, and the toast expected is the connection-error text.
        waitFor(() -> ShadowToast.showedToast("Error connecting to server, Please check your internet connection or try again later"));

        v = sendPhone("07700900022");
        // An empty code is refused by a prompt; the following "0000" goes to the peer and comes
        // back refused, leaving the activity open.
        sendCode(v, "");
        assertEquals("Please enter verification code", ShadowToast.getTextOfLatestToast());
        sendCode(v, "0000");
        assertEquals("Invalid response code, Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(v.isFinishing());
    }

    // The peer is asked in the background: for a code before the screen's thread takes the reply, and the code's
    // check after the click has returned.
    @Test
    public void theNumberAndTheCodeGoToThePeerWhileTheScreenIsFree() {
        Verification v = launch();
        ((EditText) v.findViewById(R.id.txtMobileNumber)).setText("07700900023");
        List<Runnable> tasks = new ArrayList<>();
        // Each AsyncTask's work is queued in tasks instead of run, so the test chooses when the
        // background step happens.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            v.findViewById(R.id.imgSendMobileNumber).performClick();
            // Running the first queued task sends the number; only after it runs does the server
            // hold a code for the phone.
            tasks.remove(0).run();
            assertNotNull(server.codeFor("07700900023"));
            waitFor(() -> v.findViewById(R.id.layValidationCodeConfirm).getVisibility() == View.VISIBLE);

            ((EditText) v.findViewById(R.id.txtValidationCode)).setText(server.codeFor("07700900023"));
            v.findViewById(R.id.imgSendVerificationCode).performClick();
            // Still false right after the click, which shows the check has not run on the click's
            // thread.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(v).getBoolean(Verification.KEY_VERIFICATION_CONFIRMED, false));
            tasks.remove(0).run();
            waitFor(v::isFinishing);
        } finally {
            // In finally so later tests get the default executor back even when an assertion
            // fails.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(v).getBoolean(Verification.KEY_VERIFICATION_CONFIRMED, false));
    }
}
