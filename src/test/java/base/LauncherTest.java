/*
 * Checks where the startup Launcher sends the user and what its initial sync stores. launch()
 * builds a Launcher, waits for it to finish, and returns the intent it started. The tests then
 * compare that intent's target with the stored authorization state. They read the synced values
 * from the database, from static fields and from the default shared preferences. The failure test
 * points http.proxyPort at port 1 so the sync fails, then restores the real port, because this
 * proxy setting applies to the whole JVM.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.databaseoperations.InitializeAppDb;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.AuthorizeCode;
import base.signup.Start;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestBase {
    /**
     * The returned intent is the one the Launcher started when it finished.
     */
    static Intent launch() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        waitFor(launcher::isFinishing);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * The default preferences file, where the app keeps keys such as ISAuthorized, IsUserlogin,
     * googlemapkey and Clientip.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startupSyncRoutesANewUserToStart() {
        Intent next = launch();
        assertEquals(Start.class.getName(), next.getComponent().getClassName());
        // With no stored user the sync still runs: the vehicle list from the server ends up in the
        // database as five names.
        assertEquals(5, new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication())).getAllVehiclesNames().length);
        // The synced map key is kept in two places: the static field and the googlemapkey
        // preference.
        assertEquals("standin-map-key", CommonVariables.GOOGLE_API_KEY);
        assertEquals("standin-map-key", prefs().getString("googlemapkey", ""));
        assertEquals("127.0.0.1", prefs().getString("Clientip", ""));
        assertEquals("51.50809,-0.12804", InitializeAppDb.LAT + "," + InitializeAppDb.LNG);
    }

    @Test
    public void startupRoutesAPendingCodeAndASignedInUser() {
        // A stored mobile number with ISAuthorized "0" means a code is still pending, so the
        // Launcher opens AuthorizeCode and passes the number as MobileNo.
        SettingsModel model = new SettingsModel();
        model.setMobile("07700900999");
        new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).putSettingModel(model);
        prefs().edit().putString("ISAuthorized", "0").commit();
        Intent next = launch();
        assertEquals(AuthorizeCode.class.getName(), next.getComponent().getClassName());
        assertEquals("07700900999", next.getStringExtra("MobileNo"));

        // The preferences from the first launch remain, so changing only these two keys routes the
        // second launch to MainActivityNew.
        prefs().edit().putString("ISAuthorized", "1").putBoolean("IsUserlogin", true).commit();
        assertEquals(MainActivityNew.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void failedSyncOffersRetryAndACachedSyncStartsOffline() {
        // The real port is saved so the finally block can restore it for the other tests in this
        // class.
        String port = String.valueOf(server.port());
        // With HTTP proxied to port 1, the sync's requests fail and the retry dialog appears.
        System.setProperty("http.proxyPort", "1");
        try {
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Failed to sync data from server!", shadowOf(failed).getTitle());
            // Exactly one dialog is shown, so a failed sync does not stack up duplicate prompts.
            assertEquals(1, ShadowDialog.getShownDialogs().size());

            // The real port is restored before the negative button is clicked, so the retry it
            // starts can reach the server and continue to Start.
            System.setProperty("http.proxyPort", port);
            failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(launcher::isFinishing);
            assertEquals(Start.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

            // a restart without network: the map key comes from the stored sync
            CommonVariables.GOOGLE_API_KEY = "";
            // The network is cut again after a successful sync, so reaching Start shows that the
            // stored sync data is enough to start.
            System.setProperty("http.proxyPort", "1");
            assertEquals(Start.class.getName(), launch().getComponent().getClassName());
        } finally {
            // Runs even after a failed assertion. Otherwise every later test would keep the
            // unreachable proxy port.
            System.setProperty("http.proxyPort", port);
        }
    }
}
