package base.miscactivities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import base.CommonVariables;
import base.OnSetResult;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;

import java.util.regex.Pattern;

public class UserDetails extends DialogFragment implements
        View.OnClickListener, TextView.OnEditorActionListener, OnSetResult {

    public static final String KEY_USER_NAME = "keyUserName";
    public static final String KEY_USER_EMAIL = "keyUserEmail";
    public static final String KEY_USER_MOBILE = "keyUserMobile";
    public static final String KEY_USER_PHONE = "keyUserPhone";
    public static final String KEY_FIRST_TIME = "keyFirstTime";

    public static final String TAG_USER_BACKSTACK = "userStack";
    TextView name, mobile, email, Address;

    private OnSetResult mListener;
    private SharedPreferences sp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        this.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_detail, container,
                false);
        view.findViewById(R.id.imgBack).setOnClickListener(this);
        view.findViewById(R.id.btnDone).setOnClickListener(this);
        view.findViewById(R.id.menu_btn).setOnClickListener(this);
        view.findViewById(R.id.AddresstxtCon).setOnClickListener(this);
        view.findViewById(R.id.txtMobilecon).setOnClickListener(this);
        view.findViewById(R.id.txtNameCon).setOnClickListener(this);
        view.findViewById(R.id.txtEmailcon).setOnClickListener(this);
        view.findViewById(R.id.btnmember).setOnClickListener(this);
        SettingsModel settingModel = new SharedPrefrenceHelper(getActivity())
                .getSettingModel();
        this.name = (TextView) view.findViewById(R.id.txtName);
        this.Address = (TextView) view.findViewById(R.id.Addresstxt);
        this.mobile = (TextView) view.findViewById(R.id.txtMobile);
        this.email = (TextView) view.findViewById(R.id.txtEmail);
        this.name.setText(settingModel.getName());
        this.sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.Address.setText(settingModel.getPaymentType());
        this.mobile.setText(settingModel.getMobile());
        this.email.setText(settingModel.getEmail());
        CommonVariables.setFont(getActivity(), name,
                CommonVariables.FontType.Regular);
        CommonVariables.setFont(getActivity(), mobile,
                CommonVariables.FontType.Regular);
        CommonVariables.setFont(getActivity(), Address,
                CommonVariables.FontType.Regular);
        CommonVariables.setFont(getActivity(), email,
                CommonVariables.FontType.Regular);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone)
            btnDoneClicked();

        if (v.getId() == R.id.txtMobilecon) {
            gotoUpdate("mobile", "" + mobile.getText().toString());
        }
        if (v.getId() == R.id.AddresstxtCon) {
            try {
                ((MainActivityNew) getActivity()).onItemClick(null, null,
                        3, 0);
            } catch (Exception e) {

            }
        }
        if (v.getId() == R.id.txtEmailcon) {
            gotoUpdate("email", "" + email.getText().toString());
        }
        if (v.getId() == R.id.txtNameCon) {
            gotoUpdate("name", "" + name.getText().toString());
        }
        if (v.getId() == R.id.btnmember) {
            // the member button has no action
        }
        if (v.getId() == R.id.imgBack) {
            dismiss();
        }

        if (v.getId() == R.id.menu_btn) {
            ((MainActivityNew) getActivity()).toggleDrawer();
        }
    }


    public void gotoUpdate(String type, String typevalue) {
        UserDetails_update dialog = new UserDetails_update();
        dialog.setOnSetResultListener(this);
        Bundle b = new Bundle();
        b.putString("updating", type);
        b.putString("updatingVal", typevalue);
        dialog.setArguments(b);
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fall, R.anim.fall_below,
                        R.anim.fall, R.anim.fall_below)
                .add(R.id.contentDetails, dialog, null).commit();
    }

    private void btnDoneClicked() {
        boolean nameEmpty = ((TextView) getView().findViewById(R.id.txtName)).getText()
                .toString().isEmpty();
        boolean emailEntered = !((TextView) getView().findViewById(R.id.txtEmail)).getText()
                .toString().isEmpty();
        boolean mobileValid = Pattern
                .matches(
                        "^(\\+44\\s?7\\d{3}|\\(?07\\d{3}\\)?)\\s?\\d{3}\\s?\\d{3}$",
                        ((TextView) getView().findViewById(R.id.txtMobile))
                                .getText().toString());

        if (!nameEmpty && emailEntered && mobileValid) {
            SettingsModel settingModel = new SharedPrefrenceHelper(
                    getActivity()).getSettingModel();
            final String name = ((TextView) getView().findViewById(R.id.txtName))
                    .getText().toString();
            final String mobile = ((TextView) getView().findViewById(R.id.txtMobile))
                    .getText().toString();
            final String email = ((TextView) getView()
                    .findViewById(R.id.txtEmail)).getText().toString();
            settingModel.setName(name);
            settingModel.setPhone("");
            settingModel.setAddress("");
            settingModel.setMobile(mobile);
            settingModel.setEmail(email);
            new SharedPrefrenceHelper(getActivity())
                    .putSettingModel(settingModel);
            if (mListener != null) {
                Intent result = new Intent();
                result.putExtra(KEY_USER_NAME, name);
                result.putExtra(KEY_USER_EMAIL, email);
                result.putExtra(KEY_USER_MOBILE, mobile);
                result.putExtra(KEY_USER_PHONE, "");
                mListener.setResult(result);
            }

            dismiss();

        } else {
            String errorMsg = "User details are missing.\n";
            if (nameEmpty)
                errorMsg += "\nName required.";
            if (!mobileValid)
                errorMsg += "\nValid mobile number required";
            if (!emailEntered)
                errorMsg += "\nValid e-mail required";
            new AlertDialog.Builder(getActivity()).setTitle("User Details")
                    .setMessage(errorMsg)
                    .setPositiveButton("OK", null).show();

        }
    }

    public void setOnSetResultListener(OnSetResult onSetResult) {
        mListener = onSetResult;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnDoneClicked();
        }
        return false;
    }

    @Override
    public void setResult(Intent data) {
        if (data.getStringExtra("mobile") != null) {
            mobile.setText(data.getStringExtra("mobile"));
        } else if (data.getStringExtra("address") != null) {
            Address.setText(data.getStringExtra("address"));
        } else if (data.getStringExtra("name") != null) {
            name.setText(data.getStringExtra("name"));
        } else if (data.getStringExtra("email") != null) {
            email.setText(data.getStringExtra("email"));
        }
    }
}
