/*
 * Gives each test a fully set up MainActivityNew and small helpers that click a drawer row, run
 * the main looper, find fragments by type and press a button of the latest alert dialog.
 */
package base.mainactivities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import base.AppTestBase;

import com.raldanix.kingscars.R;

/** Opens MainActivityNew; helpers to pick a drawer item and find the screens it shows. */
public abstract class MainScreenTestBase extends AppTestBase {
    protected MainActivityNew main;

    @Before
    public void openMain() {
        // setup takes the activity through create, start and resume, so its views exist when a
        // test starts.
        main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
    }

    protected void drawer(int item) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, item, item);
        // Idling after the click lets queued fragment work run before the test reads the screen.
        idle();
    }

    protected static void idle() {
        // Advances the paused main looper by 100 ms, running the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The last fragment of that type on the main screen, or null. */
    protected <T> T top(Class<T> type) {
        return top(main.getSupportFragmentManager(), type);
    }

    protected static <T> T top(FragmentManager manager, Class<T> type) {
        T found = null;
        for (Fragment f : manager.getFragments())
            if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    protected static void answer(int button) {
        // Assumes an alert dialog has been shown; with none, this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }
}
