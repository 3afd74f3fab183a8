/*
 * A dialog that lets the user choose Cash or Account as the stored payment type, clear saved
 * account details, or open ManageAccount to verify an account. Settings are read from
 * SharedPrefrenceHelper on each click and written back after each change, so an account verified
 * in ManageAccount counts on the next tap. Picking Cash always saves. Account saves only once the
 * settings say the account is verified. Either choice then pops the fragment manager's back stack.
 * InitializeUi marks the row that matches the stored type as selected.
 */
package base.miscactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.BuildConfig;
import com.raldanix.kingscars.R;

public class PaymentType extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_payment_type,
                container, false);
        rootView.findViewById(R.id.btnClear).setOnClickListener(this);
        rootView.findViewById(R.id.btnManage).setOnClickListener(this);
        rootView.findViewById(R.id.txtCash).setOnClickListener(this);
        rootView.findViewById(R.id.layAccount).setOnClickListener(this);
     // For this build flavor the account row is made invisible. INVISIBLE keeps the row's space in
     // the layout, unlike GONE.
     if(BuildConfig.FLAVOR.equals("manorcar")){
            rootView.findViewById(R.id.layAccount).setVisibility(View.INVISIBLE);
        }
        InitializeUi(rootView);
        return rootView;
    }

    /**
     * The stored choice is shown through the views' selected state. A null or unrecognised type
     * leaves both rows as the layout set them.
     */
    private void InitializeUi(View rootView){
        SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
        SettingsModel userSettings = helper.getSettingModel();

        String paymentType = userSettings.getPaymentType();

        if(paymentType != null) {
            // These literals must match the strings written in onClick and ManageAccount.ACCOUNT,
            // or neither row shows as selected.
            if (paymentType.equals("Cash")) {
                rootView.findViewById(R.id.txtCash).setSelected(true);
                rootView.findViewById(R.id.layAccount).setSelected(false);
            } else if (paymentType.equals("Account")) {
                rootView.findViewById(R.id.txtCash).setSelected(false);
                rootView.findViewById(R.id.layAccount).setSelected(true);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The settings are loaded fresh on each click, so changes saved since the dialog opened
        // are picked up.
        final SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
        final SettingsModel userSettings = helper.getSettingModel();

        if (v.getId() == R.id.btnClear) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm")
                    .setMessage("Are you sure you want to clear data?")
                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings go back to an unverified Cash state, so the Account row
                            // refuses until the account is verified again.
                            userSettings.setVerified(false);
                            userSettings.setAccountLogin("");
                            userSettings.setAccountWebID("");
                            userSettings.setAccountNo("");
                            userSettings.setAccountPassword("");
                            userSettings.setPaymentType("Cash");
                            helper.putSettingModel(userSettings);

                            Toast.makeText(getActivity(), "Account details cleared.",
                                    Toast.LENGTH_SHORT).show();

                            // Here v is the Clear button. It is hidden and Manage is shown, then
                            // the selection is redrawn to show Cash.
                            v.setVisibility(View.GONE);
                            getView().findViewById(R.id.btnManage).setVisibility(View.VISIBLE);

                            InitializeUi(getView());
                        }
                    })
                    .setNegativeButton("No", null).show();
        } else if (v.getId() == R.id.btnManage) {
            ManageAccount manageAccount = new ManageAccount();
            // ManageAccount reports back only through the saved settings, which this dialog reads
            // again on its next click.
            manageAccount.show(getFragmentManager(), null);

        } else if (v.getId() == R.id.txtCash) {
            userSettings.setPaymentType("Cash");
            helper.putSettingModel(userSettings);

            getFragmentManager().popBackStack();
        }else if (v.getId() == R.id.layAccount) {
            // Without a verified account, the type stays as stored, the back stack is not popped,
            // and only the toast appears.
            if(userSettings.isVerified()) {
                userSettings.setPaymentType("Account");
                helper.putSettingModel(userSettings);
                getFragmentManager().popBackStack();
            }else{
                Toast.makeText(getActivity(), "Please Manage Account First",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }


}
