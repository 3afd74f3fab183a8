/*
 * A titleless dialog that collects where a passenger is coming from and a flight number, with a
 * toggle that marks an airport pickup. On Save it builds an Intent. With the toggle on, both
 * extras are empty strings. With it off, a flight number is required, and both typed values are
 * sent. The Intent goes to the listener set through setOnSetResultListener before the dialog
 * closes, while Cancel closes it without calling the listener.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import base.OnSetResult;

import com.raldanix.kingscars.R;

public class FlightNo extends DialogFragment implements View.OnClickListener {

    public static final String KEY_FLIGHT_NO = "keyFlightNo";
    public static final String KEY_COMING_FROM = "keyComingFrom";

    public static final String KEY_Address_Type = "keyAddressType";
    /**
     * This listener may stay null, and Save then only closes the dialog.
     */
    private OnSetResult mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_dialog, container, false);

        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            // All three inputs are read from the fragment's view at click time.
            TextView txtAddress = (TextView) getView().findViewById(R.id.txtAddress);
            TextView txtFlightNumber = (TextView) getView().findViewById(R.id.txtFlightNumber);
            ToggleButton PickFromAirport = (ToggleButton) getView().findViewById(R.id.tooglebtn);
            String comingFrom = txtAddress.getText().toString();
            String flightNo = txtFlightNumber.getText().toString();
            boolean  pickFromAirport = PickFromAirport.isChecked();

            Intent intent = new Intent();
            // With the toggle on, typed text is ignored: entering "X123" still sends empty strings
            // under both keys.
            if(pickFromAirport){
                intent.putExtra(KEY_COMING_FROM,"" );
                intent.putExtra(KEY_FLIGHT_NO,  "");
            }else{
                // Only the flight number is checked, so an empty from-address is still sent as
                // long as a flight number is typed.
                if(flightNo !=null && !flightNo.equals("")) {
                     intent.putExtra(KEY_COMING_FROM, comingFrom);
                intent.putExtra(KEY_FLIGHT_NO, flightNo);
            }else { Toast.makeText(getActivity(), "Please enter flight no",
                      Toast.LENGTH_SHORT).show();
                       // Returning here keeps the dialog open so the number can be entered, and
                       // the listener is not called.
                       return;
                       }
                }

            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();

        }
        else if(view.getId() == R.id.btnCancel){
            // Unlike Save, cancelling sends no Intent to the listener.
            dismiss();
        }
    }

    public void setOnSetResultListener(OnSetResult listener) {
        this.mListener = listener;
    }


}
