/*
 * Lets the user edit one profile value in a fragment and hands the result back through an
 * OnSetResult listener. The "updating" argument picks the title and the keyboard, and it later
 * becomes the key of the returned extra. "updatingVal" fills the box. Save and Cancel both remove
 * the fragment.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import base.OnSetResult;

import com.raldanix.kingscars.R;

/** Edits one profile field ("updating": name, mobile or email); Save returns it under that name. */
public class UserDetails_update extends Fragment implements View.OnClickListener {

    private OnSetResult mListener;
    private EditText mValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_details_update, container, false);
        // "updating" must be present because equals is called on it below. Any value other than
        // "mobile" or "email" gets the person-name keyboard.
        String field = getArguments().getString("updating");
        ((TextView) view.findViewById(R.id.txtUpdateTitle)).setText("Update " + field);
        mValue = (EditText) view.findViewById(R.id.edUpdateValue);
        if (field.equals("mobile"))
            mValue.setInputType(InputType.TYPE_CLASS_PHONE);
        else if (field.equals("email"))
            mValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        else
            mValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mValue.setText(getArguments().getString("updatingVal"));
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        return view;
    }

    /**
     * Must be set before Save is tapped; with a null listener, Save just closes the fragment
     * without reporting anything.
     */
    public void setOnSetResultListener(OnSetResult onSetResult) {
        mListener = onSetResult;
    }

    @Override
    public void onClick(View v) {
        // Example: with updating "mobile" and "0123" typed, the listener gets an Intent whose
        // extra "mobile" is "0123".
        if (v.getId() == R.id.btnSave && mListener != null)
            mListener.setResult(new Intent().putExtra(getArguments().getString("updating"), mValue.getText().toString()));
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
