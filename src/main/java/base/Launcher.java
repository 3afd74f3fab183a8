package base;

import android.app.Activity;
import android.os.Bundle;

import base.databaseoperations.InitializeAppDb;

import com.raldanix.kingscars.R;

/** Start-up screen: syncs, then InitializeAppDb opens the next screen and finishes this one. */
public class Launcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        // True is the start-up run; the drawer's Sync Data item passes false. This runs after
        // setContentView, so the launcher layout shows while it works.
        new InitializeAppDb(this, true).execute();
    }
}
