/*
 * Shows the estimated-journey sentence passed in the arguments under KEY_MILAGE_TEXT in a single
 * TextView, after pulling the mileage figure out of it and handing that figure to
 * MainActivityNew.setMiles.
 */
package base.newui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;

import com.raldanix.kingscars.R;

public class MilageFragment extends Fragment {
    String[] parts;
    public String miles;
    public static final String TAG = MilageFragment.class.getCanonicalName();
    public static final String KEY_MILAGE_TEXT = "keyMilageText";

    private String mMilageText = "";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            String milage = getArguments().getString(KEY_MILAGE_TEXT);
            if (milage != null){
                // The mileage figure follows "journey is " and ends with " miles."
                milage = milage.replace(",", ".");
                parts =   milage.split("journey is ");
                // The text must contain "journey is ", otherwise split returns one element and
                // this index throws.
                miles = parts[1];
                miles =   miles.replace(" miles.", "");

                MainActivityNew.setMiles("KEY_Miles",miles,getActivity());
                mMilageText = milage;

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view =(TextView) inflater.inflate(R.layout.estimated_journey, container, false);
        view.setText(mMilageText);
        return view;
    }
}
