/*
 * Finishes sign-up by checking the code sent to the user's phone, using the details passed in the
 * starting Intent. The OK button hands the typed code to SignUp_AuthCode, which posts the
 * JSON-encoded details to the SOAP method AuthorizeAppUser. The resend button runs Resend_AuthCode
 * against ResendAuthCode. It stays locked for a 60-second countdown after launch and after each
 * successful resend. Both tasks report only through numbered messages to handle, which runs on the
 * main thread and does the dialog, toast, database and navigation work for their outcomes. On
 * acceptance the account is saved locally, login preferences are set and MainActivityNew opens.
 */
package base.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class AuthorizeCode extends Activity {
    Button yes;
    EditText input;
    TextView tvtxt;
    /**
     * These are filled from Intent extras in onCreate, with ValidationCode taken from the input
     * box and deviceid and deviceinfo filled on demand. A missing extra stays null and is sent as
     * "null" by quote.
     */
    String Email, Password, MobileNo, FullName, ConfirmPassword, ValidationCode, deviceinfo, deviceid, varificationip;
    ProgressDialog pdLoading;
    private SharedPreferences sp;
    Button btnRes = null;
    private CountDownTimer countDownTimer;
    private String address;
    private String telno = "";
    /**
     * Holds the reader for the socket reply in requestappverification.
     */
    BufferedReader socketReadStream = null;

    /**
     * Created on the main thread, so messages posted from worker threads and tasks are handled
     * here. The codes are 1 connection failure, 2 no SOAP result, 3 code rejected, 4 code
     * accepted, 13 code sent and 14 resend refused.
     */
    Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    // Each branch dismisses pdLoading, which the OK button shows before
                    // validating; the resend path never shows it.
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == 2) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Try Again", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == 4) {
                try {
                    pdLoading.dismiss();
                    DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                    DatabaseOperations operations = new DatabaseOperations(databaseHelper);
                    // The new account row uses the sign-up details from the extras, the code just
                    // accepted and the address from the "ip" extra.
                    operations.INSERTAccount(FullName, "1", ValidationCode, varificationip, Email, MobileNo, Password);

                    sp = PreferenceManager.getDefaultSharedPreferences(AuthorizeCode.this);

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("Userlogin", Email);
                    editor.putBoolean("IsUserlogin", true);
                    // ISAuthorized "1" marks the account as authorized; the back image resets it
                    // to an empty string.
                    editor.putString("ISAuthorized", "1");

                    editor.commit();

                    startActivity(new Intent(AuthorizeCode.this, MainActivityNew.class));
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == 3) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Try Again or resend Verification Code", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == 13) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Code sent successfully", Toast.LENGTH_LONG).show();

                    // After a resend succeeds, the button is greyed out and locked again until the
                    // new countdown finishes.
                    btnRes.setBackgroundColor(getResources().getColor(R.color.app_grey_light));
                    btnRes.setClickable(false);
                    btnRes.setEnabled(false);
                    startTimer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == 14) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_code);
        Intent nextScr = getIntent();
        try {
            Email = nextScr.getStringExtra("Email");
            Password = nextScr.getStringExtra("Password");
            FullName = nextScr.getStringExtra("Name");
            MobileNo = nextScr.getStringExtra("MobileNo");
            telno = nextScr.getStringExtra("telno");
            address = nextScr.getStringExtra("address");

            // Address of the verification peer, used as the socket host in requestappverification
            // and stored with the account.
            varificationip = nextScr.getStringExtra("ip");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        yes = (Button) findViewById(R.id.btnok);
        pdLoading = new ProgressDialog(this);
        input = (EditText) findViewById(R.id.userInput);
        tvtxt = (TextView) findViewById(R.id.tvmobile);
        // Puts the cursor after any prefilled text.
        input.setSelection(input.getText().toString().length());

        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        btnRes = (Button) findViewById(R.id.btnresend);
        // The resend button starts locked; the timer's onFinish is what unlocks it, 60 seconds
        // later.
        startTimer();

        btnRes.setBackgroundColor(getResources().getColor(R.color.app_grey_light));
        btnRes.setEnabled(false);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sp is otherwise set only in the success branch of handle, so it is fetched here
                // when needed.
                if (sp == null) {
                    sp = PreferenceManager.getDefaultSharedPreferences(AuthorizeCode.this);
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("ISAuthorized", "");
                editor.commit();
                startActivity(new Intent(AuthorizeCode.this, Start.class));
                finish();
            }
        });

        btnRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new task, since an AsyncTask instance can be executed only
                // once.
                Resend_AuthCode s = new Resend_AuthCode();
                s.execute();
            }
        });
        tvtxt.setText("We have sent you a verification code on your number " + MobileNo);

        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ValidationCode = input.getEditableText().toString().trim();
                if (ValidationCode.length() < 5) {
                    pdLoading.setMessage("Validating Code....");
                    pdLoading.show();
                    // The dialog is shown before the background work starts, so handle has
                    // something to dismiss on every outcome of this path.
                    verificationafterregistration();
                } else {
                    Toast.makeText(getApplicationContext(), "Re-enter Code", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void startTimer() {
        // Sixty-second countdown ticking each second; the label shows whole seconds left. For
        // example, 45300 ms remaining gives "Resend Code after (00:45)", and below ten it shows a
        // single digit such as "00:9".
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                btnRes.setText("Resend Code after (00:" + millisUntilFinished / 1000 + ")");
            }

            public void onFinish() {
                btnRes.setBackgroundColor(getResources().getColor(R.color.app_black));
                btnRes.setClickable(true);
                btnRes.setEnabled(true);
                btnRes.setText("Resend");
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Asks the peer at varificationip directly over TCP port 1101 to send a code. The outcome goes
     * to handle: 13 for a reply of exactly "true", 14 for any other reply and 1 for any exception.
     */
    public void requestappverification() {
        if (deviceid == null || deviceid.equals("")) {
            deviceid = Settings.Secure.getString(AuthorizeCode.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        deviceinfo = "Android - " + Build.VERSION.RELEASE;
        new Thread() {
            public void run() {
                Socket s = null;
                try {
                    s = new Socket();
                    // Connecting gives up after 5 seconds and each read after 20 seconds; either
                    // failure lands in the catch and posts code 1.
                    s.connect(new InetSocketAddress(varificationip, 1101), 5000);
                    s.setSoTimeout(20000);
                    // Example: "request app verification code=12345=<android id>=Android -
                    // <release>". No line terminator is written, and the reply is read as one
                    // line.
                    String request = "request app verification code=" + MobileNo + "=" + deviceid + "=" + deviceinfo;
                    DataOutputStream pout = new DataOutputStream(s.getOutputStream());
                    pout.write(request.getBytes());

                    socketReadStream = new BufferedReader(new
                            InputStreamReader(s.getInputStream()));
                    String result = socketReadStream.readLine();
                    Log.i("socket result", result);

                    if (result.equals("true")) {
                        pout.close();
                        s.close();

                        Message msg = new Message();
                        msg.what = 13;
                        handle.sendMessage(msg);
                    } else {
                        pout.close();
                        s.close();

                        Message msg = new Message();
                        msg.what = 14;
                        handle.sendMessage(msg);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    handle.sendMessage(msg);
                }
            }
        }.start();
    }

    public void verificationafterregistration() {
        try {
            if (deviceid == null || deviceid.equals("")) {
                deviceid = Settings.Secure.getString(AuthorizeCode.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            deviceinfo = "Android - " + Build.VERSION.RELEASE;
            // The thread only launches SignUp_AuthCode; the SOAP call itself happens in the task's
            // doInBackground.
            new Thread() {
                @Override
                public void run() {
                    try {
                        SignUp_AuthCode s = new SignUp_AuthCode();
                        s.execute();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        handle.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Quotes and escapes a value for the hand-built JSON payloads; null becomes "null".
    static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }


    /**
     * Sends the sign-up details and the entered code to AuthorizeAppUser and maps the reply onto
     * handle codes.
     */
    class SignUp_AuthCode extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String Method = "AuthorizeAppUser";

            // Keys are left unquoted while values pass through quote, e.g. code 4821 and phone
            // 12345 start the payload as {Code:"4821",PhoneNo:"12345",...}.
            String json = "{Code:" + quote(ValidationCode) + "," + "PhoneNo:" + quote(MobileNo) + "," + "UserName:" + quote(FullName) + "," + "Email:" + quote(Email) + "," + "Passwrd:" + quote(Password) + "," + "Address:" + quote(address) +"}";

            SoapHelper.Builder builder = new SoapHelper.Builder(2).setMethodName(Method, true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString",json , PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid+"YOUR_HASH_KEY", PropertyInfo.STRING_CLASS);

            try {
                return builder.getResponse();
            }catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // null gives code 2, exactly "true" gives 4 and any other reply gives 3, so "true "
            // with a trailing space counts as rejected.
            if (result != null) {
                if (result.equals("true")) {
                    Message msg = new Message();
                    msg.what = 4;
                    handle.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    handle.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 2;
                handle.sendMessage(msg);
            }
        }
    }

    /**
     * Asks ResendAuthCode for a fresh code; unlike requestappverification, this goes through the
     * SOAP service rather than the peer socket.
     */
    class Resend_AuthCode extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String Method = "ResendAuthCode";
            deviceinfo = "Android - " + Build.VERSION.RELEASE;
            // deviceid is fetched once and reused by later requests on this screen.
            if (deviceid == null || deviceid.equals("")) {
                deviceid = Settings.Secure.getString(AuthorizeCode.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Example payload: {PhoneNo:"12345",UniqueId:"<android id>",DeviceInfo:"Android -
            // <release>"}.
            String json = "{PhoneNo:" + quote(MobileNo) + "," + "UniqueId:" + quote(deviceid) + "," + "DeviceInfo:" + quote(deviceinfo) + "}";

            SoapHelper.Builder builder = new SoapHelper.Builder(2).setMethodName(Method, true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString",json , PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid+"YOUR_HASH_KEY", PropertyInfo.STRING_CLASS);

            try {
                return builder.getResponse();
            }catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Uses the same codes as the socket path: 13 relocks the button and restarts the
            // countdown, 14 asks to try again, and null gives the connection-failed message 1.
            if (result != null) {
                if (result.equals("true")) {
                    Message msg = new Message();
                    msg.what = 13;
                    handle.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 14;
                    handle.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }
    }

    /**
     * Left empty so the system back key does not leave this screen; the back image leaves instead
     * and also clears ISAuthorized.
     */
    @Override
    public void onBackPressed() {

    }
}
