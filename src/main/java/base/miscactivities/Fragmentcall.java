/*
 * Shows the call_activity layout as a plain fragment, with no state or listeners.
 */
package base.miscactivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldanix.kingscars.R;

public class Fragmentcall extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Fragmentcall() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.call_activity, container, false);
    }
}
