/*
 * Shows a screen with the app name and, on the next line, "Version" plus the build's version name;
 * tapping the back image pops the fragment back stack.
 */
package base.mainactivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldanix.kingscars.BuildConfig;
import com.raldanix.kingscars.R;

public class InfoActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_activity, container, false);
        ((TextView) view.findViewById(R.id.txtInfo)).setText(getString(R.string.app_name) + "\nVersion " + BuildConfig.VERSION_NAME);
        view.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes back to the previous screen only if the fragment was added with a
                // back-stack entry.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
