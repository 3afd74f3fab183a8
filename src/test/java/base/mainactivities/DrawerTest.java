/*
 * Drives two drawer entries of the main screen through the app's real fragments and dialogs. The
 * call page test taps inside the printed office number and checks the dial intent that the
 * activity starts. The sync tests open the re-sync entry. One waits for the progress dialog to
 * close, then checks the refreshed vehicle table and the toast. The other points the HTTP proxy at
 * a port with nothing listening and checks the error alert. Both sync tests end by checking that
 * the activity is not finishing.
 */
package base.mainactivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.Fragmentcall;

import com.raldanix.kingscars.R;

/** The call page and the manual re-sync of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends MainScreenTestBase {

    @Test
    public void callPageDialsTheOffice() {
        // Drawer row 6 is the call page; its fragment is read from the main content frame once the
        // click has been idled.
        drawer(6);
        Fragmentcall call = (Fragmentcall) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TextView number = (TextView) call.getView().findViewById(R.id.txtOfficePhone);
        // a tap on the number
        Layout layout = number.getLayout();
        // The tap point is the left padding plus the left edge of the second character, two pixels
        // above the first line's baseline, so it lands on the printed digits and not on padding.
        float x = number.getTotalPaddingLeft() + layout.getPrimaryHorizontal(1), y = number.getTotalPaddingTop() + layout.getLineBaseline(0) - 2;
        // A down and an up at the same point, ten milliseconds apart, make one tap.
        number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        number.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // The dialled number is the shown one with spaces removed, e.g. "020 7946 0000" gives
        // "tel:02079460000".
        assertEquals("tel:" + number.getText().toString().replace(" ", ""), dial.getDataString());
    }

    @Test
    public void manualSyncRefillsTheVehiclesAndStays() {
        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(main));
        // A stale vehicle that the sync must replace.
        db.insertVehicle("Old", "4", "4", "2", "9");
        drawer(7);
        // The sync first shows a progress dialog, caught here as the latest dialog before any
        // waiting.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Fetching Vehicle List", shadowOf(progress).getTitle());
        // The progress dialog closing marks the end of the fetch.
        waitFor(() -> !progress.isShowing());
        // The stale row is gone and exactly the five served names remain, in this order.
        assertArrayEquals(new String[]{"Saloon", "Estate", "MPV", "8 Seater", "Executive"}, db.getAllVehiclesNames());
        assertEquals("Application Synced Successfully", ShadowToast.getTextOfLatestToast());
        // After a successful manual sync the main screen stays open and starts nothing.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedManualSyncShowsTheErrorAndStays() throws Exception {
        // Kept so the property can be put back for later tests.
        String port = System.getProperty("http.proxyPort");
        // Port 0 asks for a free port; closing the socket at the end of this block leaves that
        // port with nothing listening, so connections through a proxy there fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            drawer(7);
            waitFor(() -> "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        } finally {
            // Restored in finally so that a timed-out wait does not leave the broken proxy behind.
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error : "));
        // Pressing OK must close the alert and leave no dialog showing, the progress one included.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(main.isFinishing());
    }
}
