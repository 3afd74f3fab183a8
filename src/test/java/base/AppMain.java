/*
 * Starts the app the way the home screen does and reports the first real screen it reaches. If the
 * chosen entry is the Launcher, the code waits for it to finish and then builds the activity it
 * started next, passing that intent along. The code runs the looper once more, then prints the
 * text of every visible TextView and saves a PNG drawing of the window. The StandIn servers set up
 * by AppTestBase answer the app's network calls.
 */
package base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches a launcher entry of the app (-Dlauncher, by default base.Launcher) with the stand-in
 * servers, prints and draws the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMain extends AppTestBase {
    @Test
    public void start() throws Exception {
        // The class name can be chosen with -Dlauncher and defaults to Launcher. It must name an
        // Activity subclass, or asSubclass throws.
        String entry = System.getProperty("launcher", Launcher.class.getName());
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.raldanix.kingscars", entry);
        // setup() takes the activity through create, start and resume, so the views exist before
        // they are inspected.
        Activity screen = Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), start).setup().get();
        if (screen instanceof Launcher) {
            Activity launcher = screen;
            // The Launcher finishes after its startup work, so waiting for isFinishing ensures its
            // next intent has been recorded.
            waitFor(launcher::isFinishing);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            // Passing the recorded intent gives the next screen the same extras the Launcher
            // attached.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // A condition that is already true still idles the main looper once, which lets pending
        // posts and layout run before the views are read.
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        print(root);
        // Needs a laid-out root with a nonzero size, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree, and empty texts are not printed.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
