/*
 * Tests account creation in CreatAccount and SMS-code confirmation in AuthorizeCode. fill() builds
 * a fresh CreatAccount, types a fixed name and the given values and clicks sign-up without
 * waiting; signUp() waits for it to finish and opens the AuthorizeCode it started. The tests cover
 * the full path to MainActivityNew, local field checks, a registered email, wrong codes, the
 * one-minute resend lock, a network failure, a mistyped confirmation and a password with a
 * backslash.
 */
package base.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import base.AppTestBase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SharedPrefrenceHelper;
import com.raldanix.kingscars.R;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTestBase {
    static CreatAccount fill(String email, String mobile) {
        // Both passwords are the same secret1, so only the email and mobile can make the sign-up
        // fail.
        return fill(email, mobile, "secret1", "secret1");
    }

    static CreatAccount fill(String email, String mobile, String password, String confirm) {
        CreatAccount a = Robolectric.buildActivity(CreatAccount.class).setup().get();
        ((EditText) a.findViewById(R.id.edFullName)).setText("Ann Lee");
        ((EditText) a.findViewById(R.id.edEmail)).setText(email);
        ((EditText) a.findViewById(R.id.edMobileNo)).setText(mobile);
        ((EditText) a.findViewById(R.id.edSetPassword)).setText(password);
        ((EditText) a.findViewById(R.id.edConfirmPassword)).setText(confirm);
        // The click is not followed by a wait; callers wait for what they expect.
        a.findViewById(R.id.btnsigup).performClick();
        return a;
    }

    // Signs up through CreatAccount and opens the code screen it starts.
    static AuthorizeCode signUp(String email, String mobile) {
        CreatAccount a = fill(email, mobile);
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthorizeCode.class.getName(), next.getComponent().getClassName());
        // Built from the started intent so its extras, such as the mobile number, reach
        // AuthorizeCode.
        return Robolectric.buildActivity(AuthorizeCode.class, next).setup().get();
    }

    static void enterCode(AuthorizeCode c, String code) {
        ((EditText) c.findViewById(R.id.userInput)).setText(code);
        c.findViewById(R.id.btnok).performClick();
    }

    @Test
    public void signUpThenTheSmsCodeOpensMain() {
        AuthorizeCode c = signUp("ann@example.com", "07700900001");
        // Before the code is entered, ISAuthorized is "0" and the mobile is already in the stored
        // profile.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(c).getString("ISAuthorized", ""));
        assertEquals("07700900001", new SharedPrefrenceHelper(c).getSettingModel().getMobile());
        enterCode(c, server.codeFor("07700900001"));
        waitFor(c::isFinishing);
        assertEquals(MainActivityNew.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(c).getBoolean("IsUserlogin", false));
        // After a right code, ISAuthorized turns "1", IsUserlogin is set and the user row is in
        // the local database.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(c).getString("ISAuthorized", ""));
        assertEquals("ann@example.com", new DatabaseOperations(new DatabaseHelper(c)).getUsers().get(0).getEmail());
    }

    @Test
    public void signUpChecksItsFieldsAndRefusesARegisteredEmail() {
        CreatAccount a = Robolectric.buildActivity(CreatAccount.class).setup().get();
        a.findViewById(R.id.btnsigup).performClick();
        assertEquals("Name is missing", ((EditText) a.findViewById(R.id.edFullName)).getError().toString());
        assertEquals("Please enter valid email address", ((EditText) a.findViewById(R.id.edEmail)).getError().toString());
        assertEquals("Mobile Number is missing", ((EditText) a.findViewById(R.id.edMobileNo)).getError().toString());
        assertEquals("Password contains atleast 6 characters", ((EditText) a.findViewById(R.id.edSetPassword)).getError().toString());
        // No dialog means the empty form never got as far as a request.
        assertNull(ShadowDialog.getLatestDialog());

        signUp("bob@example.com", "07700900002");
        // The same email with another mobile must be refused by the service, and the activity
        // stays open.
        a = fill("bob@example.com", "07700900003");
        waitFor(() -> ShadowToast.showedToast("This email is already registered"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aWrongCodeIsRefusedAndResendIsLockedForAMinute() {
        AuthorizeCode c = signUp("cat@example.com", "07700900004");
        // A five-digit code is refused at once without a request; "0000" passes that check, shows
        // the validating dialog and is refused by the peer.
        enterCode(c, "12345");
        assertEquals("Re-enter Code", ShadowToast.getTextOfLatestToast());
        enterCode(c, "0000");
        waitFor(() -> ShadowToast.showedToast("Try Again or resend Verification Code"));
        assertEquals("Validating Code....", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        Button resend = c.findViewById(R.id.btnresend);
        // The resend button is still off after 59 seconds and turns on at 60; a successful resend
        // locks it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());
        resend.performClick();
        waitFor(() -> ShadowToast.showedToast("Code sent successfully"));
        assertFalse(resend.isEnabled());
    }

    @Test
    public void aNetworkFailureGivesOneMessage() {
        // Built straight from an intent carrying only the mobile extra, with no sign-up first.
        AuthorizeCode c = Robolectric.buildActivity(AuthorizeCode.class, new Intent().putExtra("MobileNo", "07700900005")).setup().get();
        String port = String.valueOf(server.port());
        // Proxy port 1 makes each request fail to connect; the finally block sets it back to the
        // server's port.
        System.setProperty("http.proxyPort", "1");
        try {
            enterCode(c, "1234");
            waitFor(() -> ShadowToast.showedToast("Try Again"));
            assertEquals(1, ShadowToast.shownToastCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            c.findViewById(R.id.btnresend).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > 1);
            // The short sleep and extra idle give any late second toast a chance to show, so a
            // count of exactly 2 means one message per failure.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("Connection Failed, Please check fields or internet connection", ShadowToast.getTextOfLatestToast());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aMistypedConfirmPasswordStopsTheSignUp() {
        CreatAccount a = fill("gil@example.com", "07700900021", "secret1", "secret2");
        // The mismatch is caught locally, and the missing dialog shows no request was made.
        assertEquals("Password does not match", ((EditText) a.findViewById(R.id.edConfirmPassword)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPasswordWithABackslashSignsInAsTyped() {
        // The Java literal holds one backslash, so the stored password is back\slash1.
        CreatAccount a = fill("hal@example.com", "07700900022", "back\\slash1", "back\\slash1");
        waitFor(a::isFinishing);
        AuthorizeCode c = Robolectric.buildActivity(AuthorizeCode.class, shadowOf(a).getNextStartedActivity()).setup().get();
        enterCode(c, server.codeFor("07700900022"));
        waitFor(c::isFinishing);
        Login l = LoginTest.type("hal@example.com", "back\\slash1");
        l.findViewById(R.id.login).performClick();
        // Waiting on either outcome lets a refusal end the wait at once; the assertion then
        // requires that sign-in succeeded.
        waitFor(() -> l.isFinishing() || ShadowToast.showedToast("Email or Password is incorrect"));
        assertTrue(l.isFinishing());
    }
}
