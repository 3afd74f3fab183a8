/*
 * Hosts the app's drawer navigation: each drawer entry either swaps the fragment in content_frame,
 * opens a dialog fragment, or starts a sync. The activity publishes itself in
 * CommonVariables.AppMainActivity, where other code can reach toggleDrawer, ShowBookingList,
 * showUserDetailsPopUp and isNetworkAvailable.
 */
package base.mainactivities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import base.CommonVariables;
import base.databaseoperations.InitializeAppDb;
import base.miscactivities.Fragmentcall;
import base.miscactivities.PaymentType;
import base.miscactivities.UserDetails;
import base.miscactivities.VehicleType;
import base.newui.HomeFragment2;

import com.raldanix.kingscars.R;

/**
 * Main screen: a navigation drawer over content_frame. Results of startActivityForResult reach
 * the fragments through the inherited onActivityResult.
 */
public class MainActivityNew extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Positions here must match the cases in onItemClick, from index 0 Home through 7 Sync Data.
     */
    private static final String[] DRAWER_ITEMS = {"Home", "My Bookings", "Favourites", "Payment Type",
            "Profile", "Vehicle Type", "Call Us", "Sync Data"};
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        // Set on every create, so after a recreation the static field points at the new instance.
        CommonVariables.AppMainActivity = this;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, DRAWER_ITEMS));
        drawerList.setOnItemClickListener(this);
        // Runs only on a fresh start, since a recreated activity gets its fragments back from
        // saved state. The bookingfrag extra opens My Bookings (position 1) instead of Home (0).
        // onItemClick never reads the null parent and view.
        if (savedInstanceState == null)
            onItemClick(null, null, getIntent().getBooleanExtra("bookingfrag", false) ? 1 : 0, 0);
    }

    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else
            mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer closes before any branch runs, so the chosen screen or dialog is not left
        // under an open drawer.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        switch (position) {
            case 0:
                showContent(new HomeFragment2());
                break;
            case 1:
                ShowBookingList();
                break;
            case 2:
                showContent(new FavouritiesActivity());
                break;
            case 3:
                // PaymentType closes itself with popBackStack.
                new PaymentType().show(getSupportFragmentManager().beginTransaction().addToBackStack(null), null);
                break;
            case 4:
                showUserDetailsPopUp();
                break;
            case 5:
                // Unlike PaymentType, VehicleType is shown without a back-stack entry.
                new VehicleType().show(getSupportFragmentManager(), null);
                break;
            case 6:
                showContent(new Fragmentcall());
                break;
            case 7:
                // This is the manual sync; Launcher runs the same task with true at start-up.
                new InitializeAppDb(this, false).execute();
                break;
        }
    }

    private void showContent(Fragment fragment) {
        // replace drops the current fragment and tags the new one "current". With no back-stack
        // entry added, Back does not return to the screen that was replaced.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.content_frame, fragment, "current").commit();
    }

    /** No back-stack entry: callers pop their own screens right after this. */
    public void ShowBookingList() {
        showContent(new BookingsActivity());
    }

    /** Shown as a dialog: UserDetails closes itself with dismiss(). */
    public void showUserDetailsPopUp() {
        new UserDetails().show(getSupportFragmentManager(), UserDetails.TAG_USER_BACKSTACK);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False when no network is active, or when one exists but is not connected.
        return info != null && info.isConnected();
    }

    public static void setMiles(String key, String value, Context context) {
        // apply saves asynchronously, so a read right after sees the new value in memory even if
        // it is not yet on disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
