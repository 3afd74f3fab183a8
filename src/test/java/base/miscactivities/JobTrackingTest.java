/*
 * Checks the job tracking screen opened from a booking's Track button against the test server. One
 * test books a job and registers a driver, then allocates, moves and completes the job on the
 * server. It advances the main looper so the screen's polling picks up each change, then checks
 * the route, ETA text, driver details and marker, the call intent and the rating after completion.
 * The other test stores a booking only locally and checks that tracking shows no status and no
 * driver.
 */
package base.miscactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static base.mainactivities.BookingsTest.idle;
import static base.mainactivities.BookingsTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import base.AppTestBase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.BookingsActivity;
import base.mainactivities.BookingsTest;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SharedPrefrenceHelper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raldanix.kingscars.R;

@RunWith(RobolectricTestRunner.class)
public class JobTrackingTest extends AppTestBase {
    /**
     * Each entry holds an address, a latitude and a longitude.
     */
    static final String[] VICTORIA = {"Victoria Station, Victoria Street, London SW1E 5ND", "51.49521", "-0.14391"},
            KINGS_CROSS = {"King's Cross Station, Euston Road, London N1C 4QP", "51.53083", "-0.12335"};
    MainActivityNew main;
    /**
     * Built from the application context, because main does not exist until track() opens the
     * bookings.
     */
    DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()));

    /** Opens the bookings list and taps Track on the booking's row. */
    JobTracking track() {
        main = BookingsTest.openBookings();
        ListView list = (ListView) main.findViewById(R.id.expandableListView1);
        // Track sits on the first booking row, built straight from the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.C_track).performClick();
        idle();
        return find(JobTracking.class);
    }

    <T> T find(Class<T> type) {
        // Returns the first fragment of the type, unlike the base classes' top, which returns the
        // last.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static String driverAt(GoogleMap map) {
        // The second marker is read as the driver's.
        LatLng p = map.getMarkers().get(1).getPosition();
        // Printing a double drops trailing zeros, so -0.1340 reads back as -0.134.
        return p.latitude + "," + p.longitude;
    }

    @Test
    public void tracksTheDriverToCompletionThenTakesTheRating() throws Exception {
        String ref = BookingsTest.book(db, "Waiting", "Saloon", VICTORIA, KINGS_CROSS, "Heathrow Airport, Longford, Hounslow TW6 1QG");
        // A file URI of a bundled drawable serves as the driver's photo.
        String photo = new File("src/main/res/drawable/bc_driver_img.png").toURI().toString();
        server.driver("7", "John Carter", "07700900123", photo, "Saloon|LK19 TXI", 51.5101, -0.1340);
        View v = track().getView();
        // A one-slot array lets the async callback hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) find(JobTracking.class).getChildFragmentManager().getFragments().get(0)).getMapAsync(m -> map[0] = m);
        // Only the start of the pickup address is shown, ending in a comma and a space.
        assertEquals("Victoria Station, Victoria Street, ", text(v, R.id.txtPickupAddress));
        // One route line is drawn, and the job still shows Waiting before any driver is allocated.
        waitFor(() -> map[0].getPolylines().size() == 1 && text(v, R.id.JT_jstatus).equals("Waiting"));
        waitFor(() -> text(v, R.id.textViewDistance).equals("ETA : 1 hour and 24 mins,28.3 miles"));

        server.allocate(ref, "7");
        // Twenty seconds of looper time let the screen's periodic polls see the allocation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> v.findViewById(R.id.drv_info_lyt).getVisibility() == View.VISIBLE && map[0].getMarkers().size() == 2);
        assertEquals("John Carter", text(v, R.id.JT_dname));
        assertEquals("onroute", text(v, R.id.status2));
        assertEquals("Saloon\nPlate No: LK19 TXI", text(v, R.id.carName));
        // The driver marker sits where the server placed the driver.
        assertEquals("51.5101,-0.134", driverAt(map[0]));
        waitFor(() -> text(v, R.id.textViewDistance).equals("ETA : 3 mins,1.1 miles"));
        // The photo is loaded as a bitmap 100 pixels wide.
        waitFor(() -> ((ImageView) v.findViewById(R.id.driver_Image)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) v.findViewById(R.id.driver_Image)).getDrawable()).getBitmap().getWidth() == 100);

        server.moveDriver("7", 51.4990, -0.1420);
        // Refresh fetches the moved position without waiting for the next poll.
        v.findViewById(R.id.btnRefresh1).performClick();
        waitFor(() -> driverAt(map[0]).equals("51.499,-0.142"));
        v.findViewById(R.id.JT_dcall).performClick();
        // The call button dials the driver's number.
        assertEquals("tel:07700900123", shadowOf(main).getNextStartedActivity().getData().toString());

        server.setStatus(ref, "Completed");
        // Time is advanced in two-second steps, first for the status change, then for the
        // completion dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> text(v, R.id.status2).equals("COMPLETED"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Job Completed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Dismissing the completion dialog keeps tracking open while the rating dialog names the
        // driver.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(find(JobTracking.class).isAdded());
        assertEquals("John Carter", text(BookingsTest.ratingDialog().getWindow().getDecorView(), R.id.rat_drvName));
        BookingsTest.rate(5, "Smooth ride");
        assertEquals("5", BookingsTest.review(ref).get("Rating"));
        // The review carries the rating and the drop-off address.
        assertEquals(KINGS_CROSS[0], BookingsTest.review(ref).get("Location"));
        // Once the job is rated, tracking closes.
        waitFor(() -> find(JobTracking.class) == null);
        // Feedback for this reference is recorded as given.
        assertEquals("1", new SharedPrefrenceHelper(main).getVal("isfeedback_" + ref));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("current") instanceof BookingsActivity);
        // The map fragment is gone along with the tracking screen.
        assertEquals(null, find(SupportMapFragment.class));
    }

    @Test
    public void bookingUnknownToTheDispatcherShowsNoStatus() {
        // Kept in the local table with reference 1, which the test server is expected not to know.
        BookingsTest.store(db, "1", "Waiting", "Saloon", VICTORIA, KINGS_CROSS);
        View v = track().getView();
        // The spinner is checked as hidden both after the first fetch and after twenty further
        // seconds of polling.
        waitFor(() -> v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> v.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // An unknown job shows no status and no driver panel.
        assertEquals("", text(v, R.id.JT_jstatus));
        assertEquals(View.GONE, v.findViewById(R.id.drv_info_lyt).getVisibility());
    }
}
