/*
 * A titleless dialog that shows an address passed in its arguments and asks for a door number.
 * Save and Cancel both hand a new Intent to the listener set by setOnSetResultListener, then close
 * the dialog. Save puts the typed text under KEY_DOOR_NUMBER, while Cancel sends the Intent with
 * no extras.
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

import base.OnSetResult;

import com.raldanix.kingscars.R;

public class DoorNo extends DialogFragment implements View.OnClickListener {
    /**
     * This key has two roles: it is the argument key for the address shown, and the result extra
     * key for the typed door number.
     */
    public static final String KEY_DOOR_NUMBER = "keyDoorNumber";
    /**
     * This listener is optional; while it is unset, both buttons still close the dialog but send
     * nothing.
     */
    private OnSetResult mListener;

    /**
     * The address stays empty when no arguments are set, and onCreateView then leaves the address
     * text as the layout has it.
     */
    private String mAddress = "";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        if (getArguments() != null) {
            mAddress = getArguments().getString(KEY_DOOR_NUMBER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.door_dialog, container, false);

        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        if(!mAddress.isEmpty()){
            TextView address = (TextView) view.findViewById(R.id.txtAddress);
            address.setText(mAddress);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            View rootview = getView();
            // The field is looked up from the fragment's view at click time because no reference
            // to it is kept between clicks.
            TextView txtDoorNo = (TextView) rootview.findViewById(R.id.txtDoorNo);

            // The text is passed on exactly as typed, so an empty door number is sent too.
            String doorNo = txtDoorNo.getText().toString();

            Intent intent = new Intent();
            intent.putExtra(KEY_DOOR_NUMBER, doorNo);

            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();

        }
        else if(view.getId() == R.id.btnCancel){
            // Cancel goes on without a door number: the typed one is dropped.
            Intent intent = new Intent();

            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();
        }
    }

    public void setOnSetResultListener(OnSetResult listener) {
        this.mListener = listener;
    }


}
