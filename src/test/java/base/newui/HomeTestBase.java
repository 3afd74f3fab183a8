/*
 * Drives the main booking screen under Robolectric for tests that extend this class. The @Before
 * method clears HomeFragment2's static flags, grants fine location, gives every location provider
 * the same last known fix and opens a database handle. open() then builds MainActivityNew and
 * syncs vehicles through the drawer. The other helpers read and click views in the home fragment,
 * reach its map, answer alert dialogs and run the address picker. device() must run before open(),
 * and open() before any helper that touches main.
 */
package base.newui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import base.AppTestBase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscactivities.DoorNo;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.AddressModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.raldanix.kingscars.R;

/** The main screen as a user drives it, on a device at Trafalgar Square that may use its location. */
public abstract class HomeTestBase extends AppTestBase {
    /**
     * Null until open() runs; every view, fragment and map helper dereferences it.
     */
    MainActivityNew main;
    DatabaseOperations db;

    @Before
    public void device() {
        // Static fields are not cleared when a new activity is built, so a flag left set by one
        // test would change the screen in the next.
        HomeFragment2.isChooseFromList = HomeFragment2.isrouteComplete = HomeFragment2.alreadInFav = HomeFragment2.alreadInFavDrop = false;
        // Granted before the activity exists, so the permission check on start already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.50809);
        here.setLongitude(-0.12804);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same fix, so whichever provider the app asks for returns this
        // one point.
        for (String provider : lm.getAllProviders())
            shadowOf(lm).setLastKnownLocation(provider, here);
        db = new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()));
    }

    /**
     * Runs main-looper tasks due within the next 100 ms, including delayed posts that fall in that
     * window; anything posted further ahead stays queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Stores a profile with the given name and a fixed email and mobile through
     * SharedPrefrenceHelper.
     */
    static void user(String name) {
        SettingsModel model = new SettingsModel();
        model.setName(name);
        model.setEmail("ann@example.com");
        model.setMobile("07700900111");
        new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).putSettingModel(model);
    }

    /** Opens the main screen and syncs the vehicles from the drawer. */
    void open() {
        main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
        // The drawer row at position 7 starts the vehicle sync; the wait ends once the local
        // database holds at least one vehicle name.
        waitFor(() -> db.getAllVehiclesNames().length > 0);
    }

    <T> T top(Class<T> type) {
        // Keeps the last match in the manager's list rather than the first, so with two
        // NewBookingDetails fragments the second is returned; gives null when none match.
        T found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    HomeFragment2 home() {
        return top(HomeFragment2.class);
    }

    View view(int id) {
        // Throws NullPointerException if no HomeFragment2 is attached.
        return home().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    AddressModel tag(int id) {
        return (AddressModel) view(id).getTag();
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    GoogleMap map() {
        // The one-element array lets the callback set a value from inside the lambda; the result
        // is non-null only if getMapAsync calls back before this method returns.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment f : home().getChildFragmentManager().getFragments())
            if (f instanceof SupportMapFragment) ((SupportMapFragment) f).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(int button) {
        // Button is a constant such as AlertDialog.BUTTON_POSITIVE; with no dialog shown yet,
        // dialog() gives null and this line throws.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Types into the open address picker and waits for its hits. */
    ListView search(String text) {
        View picker = top(NewBookingDetails.class).getView();
        ((EditText) picker.findViewById(R.id.txtSearch)).setText(text);
        // Lets main-looper work due within one second of the text change run before the result
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView results = (ListView) picker.findViewById(R.id.listViewAddresses);
        waitFor(() -> results.getCount() > 0);
        return results;
    }

    /** Saves a door number in the open DoorNo dialog. */
    void door(String number) {
        ((EditText) top(DoorNo.class).getView().findViewById(R.id.txtDoorNo)).setText(number);
        top(DoorNo.class).getView().findViewById(R.id.btnSave).performClick();
        idle();
    }

    /** Picks the first search hit for the pickup, dropoff or a via, giving door 5 when asked. */
    void pick(int button, String text) {
        // The button opens the address picker, the first hit is chosen, and only if a DoorNo
        // dialog then shows is door number 5 saved.
        click(button);
        search(text).performItemClick(null, 0, 0);
        idle();
        if (top(DoorNo.class) != null)
            door("5");
    }
}
