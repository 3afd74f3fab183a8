/*
 * A titleless dialog that checks account credentials against a remote SOAP service and, on
 * success, stores them in the saved settings. Done reads the three fields and, if none is empty,
 * runs VerifyAccountTask; the back image only closes the dialog. The task shows a progress dialog
 * and sends the request off the main thread. Back on the main thread it parses the reply. A reply
 * beginning "Account," marks the account verified and saves its web ID, number, login, password
 * and the Account payment type. Any other text is shown as a toast.
 */
package base.miscactivities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class ManageAccount extends DialogFragment implements View.OnClickListener {

    /**
     * This is the name of the remote operation that the task calls.
     */
    private final static String METHOD_NAME = "VerifyAccount";
    public static final String CASH = "Cash";
    /**
     * ACCOUNT is used both as the leading word of a successful reply and as the payment type saved
     * after one.
     */
    public static final String ACCOUNT = "Account";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTheme() keeps the fragment's current theme, so only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_manage_activity,
                container, false);
        CommonVariables.setFont(getActivity(), rootView.findViewById(R.id.txtAccountNumber), CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), rootView.findViewById(R.id.txtLoginId), CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), rootView.findViewById(R.id.txtPassword), CommonVariables.FontType.Bold);
        rootView.findViewById(R.id.btnDone).setOnClickListener(this);
        rootView.findViewById(R.id.imgBack).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone) {
            String accountNo = ((TextView) getView().findViewById(R.id.txtAccountNumber)).getText().toString();
            String loginID = ((TextView) getView().findViewById(R.id.txtLoginId)).getText().toString();
            String password = ((TextView) getView().findViewById(R.id.txtPassword)).getText().toString();

            // For example, if an account and login are typed but the password is blank, the toast
            // is shown and no request is sent.
            if (!accountNo.equals("") && !loginID.equals("") && !password.equals("")) {
                // The three values go in one inner array, read back as params[0] in the order
                // account, login, password.
                new VerifyAccountTask().execute(new String[][]{
                        {accountNo, loginID, password}
                });
            }else {
                Toast.makeText(getActivity(), "All fields are required",
                        Toast.LENGTH_SHORT).show();
            }
        }else if(view.getId() == R.id.imgBack){
            dismiss();
        }
    }

    /**
     * A new task is created on each Done click, since an AsyncTask instance can execute only once.
     */
    private class VerifyAccountTask extends AsyncTask<String[], Void, String> {
        private ProgressDialog mProgressDialog;
        /**
         * These three fields are filled in doInBackground and read in onPostExecute, so the saved
         * credentials are exactly the ones that were sent.
         */
        private String mPassword = "";
        private String mLogin = "";
        private String mAccount = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Setup is wrapped so that a failure here does not stop the request. mProgressDialog
            // may then be null, which is why the dismiss at the end checks it.
            try {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setTitle("Verifying Account");
                mProgressDialog.setMessage("Verifynig..");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was turned (and made anew) while verifying: this one has no activity
            // now, and its progress dialog went with the old window.
            if (getActivity() == null) {
                return;
            }

            // Example: the reply "Account,42" splits into ["Account", "42"], and 42 becomes the
            // web ID. "Account," alone splits to one element because the trailing empty part is
            // dropped, so it fails here and is shown as a toast. A bare "Account" fails the prefix
            // test the same way.
            if (result != null && result.startsWith(ACCOUNT + ",") && result.split(",").length > 1)  //Normal Login Response
            {
                String[] accInfo = result.split(",");

                if (accInfo != null && accInfo[0].equals(ACCOUNT)) {

                    // The code starts from the stored settings and changes only the account fields
                    // and payment type before putting the model back.
                    SettingsModel settingsModel = new SharedPrefrenceHelper(getActivity()).getSettingModel();
                    if(accInfo.length > 1) {
                        settingsModel.setAccountWebID(accInfo[1]);
                        Toast.makeText(getActivity(), "Account Verified",
                                Toast.LENGTH_SHORT).show();
                        settingsModel.setVerified(true);
                        settingsModel.setAccountNo(mAccount);
                        settingsModel.setAccountLogin(mLogin);
                        settingsModel.setAccountPassword(mPassword);
                        settingsModel.setPaymentType(ACCOUNT);
                        new SharedPrefrenceHelper(getActivity()).putSettingModel(settingsModel);
                    }



                }
            } else {
                // Any non-empty reply that is not in the success form is treated as a server
                // message and shown as it is.
                if (result != null && !result.isEmpty()) { //Some error in result
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                } else {
                    // Null means no usable reply. That covers an input array shorter than three,
                    // an IO or XML parse failure, or a null response.
                    Toast.makeText(getActivity(), "Unable to connect to service, Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            }

            if(mProgressDialog!= null)
                mProgressDialog.dismiss();
        }

        @Override
        protected String doInBackground(String[]... params) {

            // Only the first array is read; the one call to execute passes exactly one.
            String[] data = params[0];

            // Returning null here leads to the connection-failure toast in onPostExecute.
            if(data == null || data.length < 3)
            {
                return null;
            }


            try {
                mAccount = data[0];
                mLogin = data[1];
                mPassword = data[2];

                // hashKey is the plain concatenation of client id, account, login and password.
                // For example, with id 7, account A1, login u and password p, it is "7A1up".
                return new SoapHelper.Builder(2)
                        .setMethodName(METHOD_NAME, true)
                        .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                        .addProperty("accountNumber", mAccount, PropertyInfo.STRING_CLASS)
                        .addProperty("loginId", mLogin, PropertyInfo.STRING_CLASS)
                        .addProperty("password", mPassword, PropertyInfo.STRING_CLASS)
                        .addProperty("hashKey", CommonVariables.localid + mAccount + mLogin + mPassword, PropertyInfo.STRING_CLASS)
                        .getResponse();


            } catch (IOException | XmlPullParserException exception) {
                // Failures are only logged, and the null returned below makes onPostExecute show
                // the connection message.
                exception.printStackTrace();
            }
            return null;
        }
    }

}
