package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import base.signup.Start;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestBase {
    @Test
    public void startupSyncRoutesANewUserToStart() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        waitFor(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Start.class.getName(), next.getComponent().getClassName());
        assertTrue(CommonVariables.GOOGLE_API_KEY.length() > 0);
    }
}
