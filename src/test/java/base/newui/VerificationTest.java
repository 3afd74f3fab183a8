package base.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import base.AppTestBase;
import base.mainactivities.MainActivityNew;
import base.signup.Start;
import com.raldanix.kingscars.R;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest extends AppTestBase {
    // Sends the phone number; the code row shows once the verification peer has sent a code.
    static Verification sendPhone(String phone) {
        Verification v = Robolectric.buildActivity(Verification.class).setup().get();
        ((EditText) v.findViewById(R.id.txtMobileNumber)).setText(phone);
        v.findViewById(R.id.imgSendMobileNumber).performClick();
        waitFor(() -> v.findViewById(R.id.layValidationCodeConfirm).getVisibility() == View.VISIBLE);
        return v;
    }

    static void sendCode(Verification v, String code) {
        ((EditText) v.findViewById(R.id.txtValidationCode)).setText(code);
        v.findViewById(R.id.imgSendVerificationCode).performClick();
    }

    @Test
    public void aConfirmedCodeOpensMainAndLaterStartsGoToStart() {
        Verification v = sendPhone("07700900021");
        sendCode(v, server.codeFor("07700900021"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(v).getBoolean(Verification.KEY_VERIFICATION_CONFIRMED, false));
        assertEquals(MainActivityNew.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
        assertTrue(v.isFinishing());

        v = Robolectric.buildActivity(Verification.class).setup().get();
        assertEquals(Start.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingPhoneOrAMissingOrWrongCodeIsRefused() {
        Verification v = Robolectric.buildActivity(Verification.class).setup().get();
        v.findViewById(R.id.imgSendMobileNumber).performClick();
        waitFor(() -> ShadowToast.showedToast("Error connecting to server, Please check your internet connection or try again later"));

        v = sendPhone("07700900022");
        sendCode(v, "");
        assertEquals("Please enter verification code", ShadowToast.getTextOfLatestToast());
        sendCode(v, "0000");
        assertEquals("Invalid response code, Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(v.isFinishing());
    }
}
