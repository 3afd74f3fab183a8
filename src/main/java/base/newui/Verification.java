/*
 * Gates the app behind phone verification: once a preference flag is set, launch skips straight to
 * Start. Otherwise the phone button runs GetVerification, which asks the SOAP method
 * GetRegistrationInfo for an address and then passes a code request and that address to
 * ClientSocket.process. When that succeeds, the address is kept in mIpAddress and the code-entry
 * layout appears. The code button sends the typed code and device ID to the address in mIpAddress,
 * so the phone step has to succeed first. A reply starting with "true" sets the flag and opens
 * MainActivityNew.
 */
package base.newui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.mainactivities.MainActivityNew;
import base.signup.Start;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;
import com.support.socket.ClientSocket;

import org.ksoap2.serialization.PropertyInfo;

public class Verification extends Activity implements View.OnClickListener {
    public static final String KEY_VERIFICATION_CONFIRMED = "keyVerficationConfirmed";
    private static final String REQUEST_SEPERATOR = "=";
    private static final String REQUEST_VERIFICATION_CODE = "request app verification code";
    private static final String REQUEST_AUTHORIZE_CODE = "request authorize app verification code";
    private String mIpAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Once confirmed, no layout is set and the activity finishes right after starting Start.
        if(sharedPreferences.getBoolean(KEY_VERIFICATION_CONFIRMED, false)) {
            startActivity(new Intent(Verification.this, Start.class));
            finish();
        }
        else {
            setContentView(R.layout.clientverification);
            findViewById(R.id.imgSendMobileNumber).setOnClickListener(this);
            findViewById(R.id.imgSendVerificationCode).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Read on every click but used only by the code-button branch.
        String validationCode = ((TextView)findViewById(R.id.txtValidationCode)).getText().toString();

        switch (v.getId()) {
            case R.id.imgSendMobileNumber: {
                new GetVerification().execute(((TextView)findViewById(R.id.txtMobileNumber)).getText().toString());
                break;
            }
            case R.id.imgSendVerificationCode: {
                if(!validationCode.isEmpty()) {
                    // The device's ANDROID_ID identifies the caller in the request.
                    String called_from = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Fields are joined with "=", e.g. code 4821 gives "request authorize app
                    // verification code=4821=<android id>".
                    String requestString = REQUEST_AUTHORIZE_CODE + REQUEST_SEPERATOR + validationCode + REQUEST_SEPERATOR + called_from;
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            return ClientSocket.process(params[0], params[1]);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Any reply beginning with "true" counts as success; null or anything
                            // else shows the retry toast.
                            if(result != null && result.startsWith("true")) {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Verification.this);
                                // commit writes synchronously, so the next launch sees the flag in
                                // onCreate and goes to Start.
                                sharedPreferences.edit().putBoolean(KEY_VERIFICATION_CONFIRMED, true).commit();
                                Toast.makeText(Verification.this, "Account Verified", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Verification.this, MainActivityNew.class));
                                finish();
                            }
                            else {
                                Toast.makeText(Verification.this, "Invalid response code, Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute(requestString, mIpAddress);
                }
                else {
                    Toast.makeText(this, "Please enter verification code", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Runs the phone-number step: doInBackground makes both network calls off the main thread, and
     * onPostExecute updates the screen from the three-element result.
     */
    private class GetVerification extends AsyncTask<String, Void, String[]> {
        private ProgressDialog mProgress;
        private static final String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";
        private static final String METHOD_NAME = "GetRegistrationInfo";
        private static final String HASH_KEY = "YOUR_HASH_KEY";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog failure is only logged; onPostExecute checks mProgress for null before
            // dismissing it.
            try {
                mProgress = new ProgressDialog(Verification.this);
                mProgress.setTitle("Sending Phone Number");
                mProgress.setMessage("Please Wait");
                mProgress.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            if(result != null && result.length >= 2 && result[1] != null && !result[1].isEmpty()) {
                // The SOAP response (the second element) is kept as the address that the code
                // button later sends to.
                mIpAddress = result[1];
                String response = result[2];
                // The code-entry layout appears only when the peer's reply starts with "true";
                // otherwise nothing changes and no toast is shown.
                if(response != null && response.startsWith("true")) {
                    findViewById(R.id.layValidationCodeConfirm).setVisibility(View.VISIBLE);
                }
            }
            else {
                Toast.makeText(Verification.this, "Error connecting to server, Please check your internet connection or try again later", Toast.LENGTH_SHORT).show();
            }

            // Dismissed on every outcome, including the error branch.
            if(mProgress != null) {
                mProgress.dismiss();
            }
        }

        @Override
        protected String[] doInBackground(String... params) {
            // A missing or empty phone number skips all network work and returns null, which shows
            // the connection error toast.
            if(params != null && params.length > 0) {
                String phoneNum = params[0];
                if(phoneNum != null && !phoneNum.isEmpty()) {
                    try {
                        // The hashKey property is the client id with HASH_KEY appended as text.
                        SoapHelper.Builder builder = new SoapHelper.Builder(2)
                                .setMethodName(METHOD_NAME)
                                .setSoapAction(SOAP_ACTION)
                                .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.INTEGER_CLASS)
                                .addProperty("hashKey", CommonVariables.clientid + HASH_KEY, PropertyInfo.STRING_CLASS);

                        String response = builder.getResponse();
                        // the peer named in the reply is asked for the code here, off the screen's thread
                        String reply = null;
                        // The peer is contacted only when the SOAP call returned a non-empty
                        // address; otherwise reply stays null.
                        if(response != null && !response.isEmpty()) {
                            String deviceInfo = "Android - " + Build.VERSION.RELEASE;
                            String called_from = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            // Example: phone 12345 gives "request app verification
                            // code=12345=<android id>=Android - <release>".
                            String requestString = REQUEST_VERIFICATION_CODE + REQUEST_SEPERATOR + phoneNum + REQUEST_SEPERATOR + called_from + REQUEST_SEPERATOR + deviceInfo;
                            reply = ClientSocket.process(requestString, response);
                        }
                        // onPostExecute depends on this order: phone number, address, peer reply.
                        return new String[]{phoneNum, response, reply};
                    }catch (Exception e) {
                        // Any exception from either call ends in the return null below.
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }
    }
}
