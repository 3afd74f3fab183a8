/*
 * Tests the Start screen's two buttons and the Login activity. register() creates and confirms an
 * account straight through SoapHelper, so the dispatch service knows it before the screen is used.
 * type() builds a fresh Login with both fields filled but clicks nothing. The tests check a
 * successful sign-in that stores the profile and login flags, the local field checks, a refusal
 * from the service and the forgotten-password messages.
 */
package base.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import base.AppTestBase;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {
    // An account signed up and confirmed earlier, as the dispatch service holds it.
    static void register(String email, String phone) throws Exception {
        // SignupAppUser creates the account with password secret1; AuthorizeAppUser then confirms
        // it with the code the server holds for that phone, so the two calls must run in this
        // order.
        new SoapHelper.Builder(2).setMethodName("SignupAppUser", true).addProperty("jsonString", "{PhoneNo:\"" + phone + "\",Email:\"" + email
                + "\",UserName:\"Dan Roe\",Passwrd:\"secret1\",Address:\"1 High St\",Telephone:\"0201\"}", null).getResponse();
        new SoapHelper.Builder(2).setMethodName("AuthorizeAppUser", true)
                .addProperty("jsonString", "{PhoneNo:\"" + phone + "\",Code:\"" + server.codeFor(phone) + "\"}", null).getResponse();
    }

    static Login type(String email, String password) {
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) l.findViewById(R.id.edEmail)).setText(email);
        ((EditText) l.findViewById(R.id.edSetPassword)).setText(password);
        return l;
    }

    @Test
    public void startButtonsOpenSignInAndSignUp() {
        Start s = Robolectric.buildActivity(Start.class).setup().get();
        s.findViewById(R.id.btnLogin).performClick();
        // Each button is tried on a new Start, because a clicked activity may already be
        // finishing.
        assertEquals(Login.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s = Robolectric.buildActivity(Start.class).setup().get();
        s.findViewById(R.id.btnsignup).performClick();
        assertEquals(CreatAccount.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Only the sign-up path is checked to close Start.
        assertTrue(s.isFinishing());
    }

    @Test
    public void signInStoresTheProfileAndOpensMain() throws Exception {
        register("dan@example.com", "07700900011");
        Login l = type("dan@example.com", "secret1");
        l.findViewById(R.id.login).performClick();
        // Sign-in is asynchronous; the activity finishes only after the service accepts the
        // account.
        waitFor(l::isFinishing);
        assertEquals(MainActivityNew.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        SettingsModel m = new SharedPrefrenceHelper(l).getSettingModel();
        // Joined in the order name, email, mobile, address, phone, password, matching the values
        // register() sent.
        assertEquals("Dan Roe|dan@example.com|07700900011|1 High St|0201|secret1",
                String.join("|", m.getName(), m.getEmail(), m.getMobile(), m.getAddress(), m.getPhone(), m.getPassword()));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(l);
        // Userlogin holds the signed-in email and IsUserlogin marks the session, both in the
        // default shared preferences.
        assertEquals("dan@example.com", sp.getString("Userlogin", ""));
        assertTrue(sp.getBoolean("IsUserlogin", false));
    }

    @Test
    public void signInChecksItsFieldsAndShowsARefusal() {
        Login l = type("", "");
        l.findViewById(R.id.login).performClick();
        // Both fields are checked before any request, so the toast and both field errors are set
        // as soon as the click returns.
        assertEquals("Please Write Password", ShadowToast.getTextOfLatestToast());
        assertEquals(" Email Address is missing", ((EditText) l.findViewById(R.id.edEmail)).getError().toString());
        assertEquals("Password is missing", ((EditText) l.findViewById(R.id.edSetPassword)).getError().toString());

        // An unregistered address with a wrong password passes the local checks, reaches the
        // service and is refused; the activity stays open.
        l = type("eve@example.com", "wrong1");
        l.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.showedToast("Email or Password is incorrect"));
        assertFalse(l.isFinishing());
    }

    @Test
    public void forgottenPasswordShowsTheServersMessage() throws Exception {
        register("fay@example.com", "07700900012");
        Login l = type("fay@example.com", "");
        // Only the email field is used for a reset; the empty password does not block it.
        l.findViewById(R.id.forgetPass).performClick();
        waitFor(() -> ShadowToast.showedToast("Password reset details have been sent to fay@example.com"));
        ((EditText) l.findViewById(R.id.edEmail)).setText("nobody@example.com");
        l.findViewById(R.id.forgetPass).performClick();
        waitFor(() -> ShadowToast.showedToast("This email is not registered"));
    }
}
