/*
 * Handles sign-in and password recovery for an existing account. On creation it fills the email
 * field from the one stored local user or from the last saved login name. The login button reads
 * the fields and looks up the local user for mobile number, verification host and email, then runs
 * UserSignIn. On a "true" reply, UserSignIn saves the returned profile into the settings model and
 * preferences and opens the main screen. The forgot-password link runs UserForgetPassword, which
 * sends only the email and toasts the server's message. requestappverification is a socket-based
 * check that reports to the UI thread through handle as codes 1 to 3, and the activity fields such
 * as Name, Password, MobileNo and Email are shared state written on click and read by the tasks
 * and the handler.
 */
package base.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class Login extends AppCompatActivity implements View.OnFocusChangeListener {


    Button login;
    TextView forgetPass;

    /**
     * The login click fills these from the form and the matching local user record; the tasks and
     * the handler read them later, so they must be set before either runs.
     */
    String Name, Password, MobileNo, ValidationCode, varificationip, deviceid, Email, deviceinfo;
    EditText edEmail, edSetPassword;
    /**
     * Port paired with varificationip when requestappverification opens its socket.
     */
    int REDIRECTED_SERVERPORT = 1101;

    ProgressDialog pdLoading, mDialog;
    SharedPreferences sp;
    List<UserModel> usermodel = new ArrayList<UserModel>();
    Activity context = this;
    String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";
    String NAMESPACE = "http://tempuri.org/";
    String METHOD_NAME = "GetRegistrationInfo";

    String URL = "http://taxiservice.example/Service1.asmx?";
    /**
     * Kept on the activity so the worker thread in requestappverification can read the one-line
     * socket reply.
     */
    BufferedReader socketReadStream = null;// for reading data from socket
    String response;
    DatabaseOperations operations;
    /**
     * Index into the list returned by LoginUser; it stays 0 here, so the first matching record
     * supplies mobile number, host and email.
     */
    int userid = 0;
    SettingsModel model;
    Context mContext = this;
    String METHOD_NAME_SignIn = "SigninAppUser";
    String METHOD_NAME_Forget = "ForgetPasswordAppUser";


    /**
     * Called from onCreate after setContentView, because findViewById needs the inflated layout;
     * binds both click targets to one listener class and both fields to the focus listener.
     */
    public void iniViews() {
        login = (Button) findViewById(R.id.login);

        forgetPass = (TextView) findViewById(R.id.forgetPass);

        edEmail = (EditText) findViewById(R.id.edEmail);
        edSetPassword = (EditText) findViewById(R.id.edSetPassword);

        pdLoading = new ProgressDialog(this);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        login.setOnClickListener(new ButtonClickListner(login));
        forgetPass.setOnClickListener(new ButtonClickListner(forgetPass));
        usermodel = new ArrayList<UserModel>();
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        usermodel = new DatabaseOperations(new DatabaseHelper(getApplicationContext())).getUsers();
        edEmail.setOnFocusChangeListener(this);
        edSetPassword.setOnFocusChangeListener(this);

        // The field is filled only when exactly one local user exists. With zero or several users
        // it falls back to the name saved under "Userlogin", and if that is empty the field stays
        // blank.
        if (usermodel != null && usermodel.size() == 1) {
            edEmail.setText(usermodel.get(0).getEmail());
        } else if (!sp.getString("Userlogin", "").equals("")) {
            String username = sp.getString("Userlogin", "");
            edEmail.setText(username);
        }
    }

    // Handles the result of the socket verification in requestappverification()
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread. Code 1 means the connect, write or read failed, code 2
            // means the server answered anything other than "true", and code 3 means the server
            // confirmed.
            if (msg.what == 1) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Not Verify", Toast.LENGTH_LONG).show();
                    // A rejected check sets IsUserlogin to false in the default preferences.
                    SharedPreferences.Editor sEdit = sp.edit();
                    sEdit.putBoolean("IsUserlogin", false);
                    sEdit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 3) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "  Verify", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor sEdit = sp.edit();
                    // A confirmed check saves the typed name as the last login and copies name,
                    // mobile and email into the saved settings model. It then opens the main
                    // screen, and finish removes this screen from the back stack.
                    sEdit.putString("Userlogin", Name);
                    sEdit.putBoolean("IsUserlogin", true);
                    sEdit.commit();
                    SettingsModel settingModel = new SharedPrefrenceHelper(Login.this).getSettingModel();
                    settingModel.setName(Name);
                    settingModel.setMobile(MobileNo.toString());
                    settingModel.setEmail(Email);
                    SharedPrefrenceHelper sharePref = new SharedPrefrenceHelper(Login.this);
                    sharePref.putSettingModel(settingModel);
                    Intent add = new Intent(Login.this, MainActivityNew.class);
                    startActivity(add);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Always starts a new Start screen rather than returning to whatever was below, and finishes
     * this one.
     */
    public void goBack(View view) {
        Intent intent = new Intent(mContext, Start.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        iniViews();
    }

    /**
     * The cast relies on only EditText views registering this listener, which iniViews ensures for
     * the two fields. Focus gains the highlighted rounded background and losing focus restores the
     * plain one.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            ((EditText) view).setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rounded_corners_focus));
        } else {
            ((EditText) view).setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_field)); }
    }

    /**
     * When no device id is set yet, it uses the ANDROID_ID secure setting, and deviceinfo records
     * the OS release.
     */
    public void requestappverification() {
        if (deviceid == null || deviceid.equals("")) {
            deviceid = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        deviceinfo = "Android - " + Build.VERSION.RELEASE;

        // Network I/O runs on a worker thread because Android rejects it on the main thread, so
        // results come back only as messages to handle.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    Socket socketToServer = new Socket();
                    // Connecting may take at most 5 seconds and each read at most 20. A slow or
                    // unreachable server throws, and the catch turns that into code 1.
                    socketToServer.connect(
                            new InetSocketAddress(varificationip, REDIRECTED_SERVERPORT), 5 * 1000);  // connect timeout
                    socketToServer.setSoTimeout(20000); // read timeout
                    {
                        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(getApplicationContext()));
                        // The mobile number is read from the local database by the typed name and
                        // password, overwriting any value set by the click.
                        MobileNo = db.getPhoneNoByUser(Name, Password);
                        // With clientid 7, mobile "555", name "a@b" and password "pw", the line
                        // sent is "SigninAppUser(7{555,a@b,pw}74321orue)". No newline is appended.
                        String str = CommonVariables.clientid + "{" + MobileNo + "," + Name + "," + Password + "}" + CommonVariables.clientid + "4321orue)";
                        String cMethod = "SigninAppUser";
                        str = cMethod + "(" + str;
                        DataOutputStream out = new DataOutputStream(socketToServer.getOutputStream());
                        out.write(str.getBytes());

                        socketReadStream = new BufferedReader(new InputStreamReader(socketToServer.getInputStream()));
                        // Blocks until a line arrives or the read timeout fires. Only an exact
                        // "true" gives code 3, and a closed stream yields null, which ends in the
                        // catch block as code 1.
                        String result = socketReadStream.readLine();
                        Log.i("socket result", result);
                        if (result.equals("true")) {
                            out.close();
                            socketToServer.close();
                            Message msg = new Message();
                            msg.what = 3;
                            handle.sendMessage(msg);
                        } else {
                            out.close();
                            socketToServer.close();
                            Message msg = new Message();
                            msg.what = 2;
                            handle.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    handle.sendMessage(msg);
                }

            }
        };
        thread.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is a numeric string. On levels above 5, the first press of back, not a
        // held repeat, goes to onBackPressed and is consumed.
        if ((Integer.parseInt(Build.VERSION.SDK) > 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to a new Start screen and closes this one.
        Intent intent = new Intent(mContext, Start.class);
        startActivity(intent);
        finish();
    }

    /**
     * One listener class serves both controls. It dispatches on the id of the view given at
     * construction, not on the clicked view v.
     */
    private class ButtonClickListner implements View.OnClickListener {
        private View view;

        private ButtonClickListner(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (this.view.getId() == R.id.login) {
                try {
                    boolean go = true;
                    String msg = "";
                    // Falls back to ANDROID_ID when no device id has been set.
                    if ((deviceid == null) || deviceid.equals("")) {
                        deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                    Name = edEmail.getText().toString();
                    Password = edSetPassword.getText().toString();
                    usermodel = new ArrayList<UserModel>();
                    DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(getApplicationContext()));
                    // Local lookup by the typed name and password. With no match, MobileNo,
                    // varificationip and Email keep their values from any earlier click or stay
                    // null.
                    usermodel = db.LoginUser(Name, Password);
                    if (usermodel.size() > 0) {
                        MobileNo = usermodel.get(userid).getmobileno();
                        varificationip = usermodel.get(userid).getip();
                        Email = usermodel.get(userid).getEmail();
                    }
                    // Both checks always run. If both fields are empty, both show errors and the
                    // toast carries the later password message.
                    if (Name.equals("")) {
                        go = false;
                        edEmail.setError(" Email Address is missing");
                        msg = "Please Write Email Address";
                    }
                    if (Password.equals("")) {
                        msg = "Please Write Password";
                        edSetPassword.setError("Password is missing");
                        go = false;
                    }
                    // The request starts whenever both fields are non-empty, even when the local
                    // lookup found nothing.
                    if (go) {
                        UserSignIn userLogin = new UserSignIn();
                        userLogin.execute();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.view.getId() == R.id.forgetPass) {

                // No validation here, so an empty email field is sent as an empty string.
                UserForgetPassword userForget = new UserForgetPassword();
                userForget.execute();

            }
        }
    }

    public class UserForgetPassword extends AsyncTask<String[], Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Reads the email on the main thread before doInBackground uses Name. The dialog
                // cannot be cancelled, so the user waits for onPostExecute.
                Name = edEmail.getText().toString();
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both branches toast the text after the first ">>", so "false>>No account" shows "No
            // account". A reply without ">>" throws on index 1 and is caught, leaving no toast.
            if (result != null && result.startsWith("true")) {
                try {

                    String[] resultArr = result.split(">>");
                    String resultRes = resultArr[1];
                    Toast.makeText(mContext, resultRes, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (result == null) {
                Toast.makeText(mContext, "Problems in getting data. Please check your internet connection", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    String[] resultArr = result.split(">>");
                    String resultRes = resultArr[1];
                    Toast.makeText(mContext, resultRes, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
            // Placed after all branches so the dialog closes on success, failure and null alike.
            if (mDialog != null)
                mDialog.dismiss();
        }

        @Override
        protected String doInBackground(String[]... arg0) {
            deviceinfo = "Android - " + Build.VERSION.RELEASE;

            {
                // The JSON is built by hand with unquoted keys. Only Email has a value, and
                // JSONObject.quote wraps it and escapes quotes, so a"b becomes "a\"b".
                String json = "{PhoneNo:\"\"" + "," + "UniqueId:\"\"" + "," + "DeviceInfo:\"\"" + "," + "UserName:\"\"" + "," + "Email:" + JSONObject.quote(Name) + "," + "Passwrd:\"\"" + "," + "Address:\"\"" + "," + "Telephone:\"\"" + "," + "SendSMS:\"\"}";
                // Sends the client id as a long, the JSON string, and a unique value made of the
                // client id plus a fixed suffix. Any exception from getResponse becomes null,
                // which triggers the connection message.
                SoapHelper.Builder request = new SoapHelper.Builder(2)
                        .setMethodName(METHOD_NAME_Forget, true)
                        .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                        .addProperty("jsonString", json, PropertyInfo.STRING_CLASS)
                        .addProperty("uniqueValue", CommonVariables.clientid + "4321orue", PropertyInfo.STRING_CLASS);
                try {
                    return request.getResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    public class UserSignIn extends AsyncTask<String[], Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Reads the email on the main thread before the background request uses Name, and
                // shows a non-cancellable progress dialog.
                Name = edEmail.getText().toString();
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("SignIn");
                mDialog.setMessage("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.startsWith("true")) {
                try {
                    // The JSON is the text between the first and second "ue:". So
                    // "true:{\"UserName\":\"A\"}" splits into "tr" and the object text.
                    String resultString = result.split("ue:")[1];
                    JSONObject object = new JSONObject(resultString);
                    List<String> details = new ArrayList<String>();
                    operations = new DatabaseOperations(new DatabaseHelper(mContext));
                    details.addAll(operations.getUser(Name));

                    if (details.size() == 0) {
                        details.add(Name);
                        details.add(Email);
                        details.add(MobileNo);

                    }
                    // Starts from the saved settings model, overwrites it with the server's
                    // profile and the typed password, and then saves it. A missing key makes
                    // getString throw before putSettingModel, so nothing is saved and the
                    // connection toast appears.
                    model = new SharedPrefrenceHelper(mContext).getSettingModel();
                    model.setName(object.getString("UserName"));
                    model.setEmail(object.getString("Email"));
                    model.setMobile(object.getString("PhoneNo"));
                    model.setAddress(object.getString("Address"));
                    model.setPhone(object.getString("Telephone"));
                    model.setPassword(Password);
                    SharedPrefrenceHelper sharePref = new SharedPrefrenceHelper(mContext);
                    sharePref.putSettingModel(model);


                    // commit writes synchronously, so IsUserlogin and Userlogin are stored before
                    // the main screen starts.
                    SharedPreferences.Editor sEdit = sp.edit();
                    sEdit.putString("Userlogin", Name);
                    sEdit.putBoolean("IsUserlogin", true);
                    sEdit.commit();
                    mContext.startActivity(new Intent(mContext, MainActivityNew.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Problems in getting data. Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else if (result != null && result.startsWith("true")) {

                SharedPrefrenceHelper sharePref = new SharedPrefrenceHelper(mContext);
                sharePref.putSettingModel(model);


                SharedPreferences.Editor sEdit = sp.edit();
                sEdit.putString("Userlogin", Name);
                sEdit.putBoolean("IsUserlogin", true);
                sEdit.commit();
                mContext.startActivity(new Intent(mContext, MainActivityNew.class));
                finish();
            } else {

                // Any null or non-"true" reply lands here, including a network failure that
                // produced null.
                Toast.makeText(mContext, "Email or Password is incorrect", Toast.LENGTH_SHORT).show();

            }
            if (mDialog != null)
                mDialog.dismiss();
        }

        @Override
        protected String doInBackground(String[]... arg0) {
            // When no local record supplied a mobile number, the request carries an empty string
            // instead.
            if (MobileNo == null)
                MobileNo = "";
            deviceinfo = "Android - " + Build.VERSION.RELEASE;

            {
                // With Name "a@b", Password "pw" and MobileNo "" this yields
                // {PhoneNo:"",UserName:"",Passwrd:"pw",Email:"a@b",PickDetails:"yes"}.
                String json = "{PhoneNo:" + JSONObject.quote(MobileNo) + "," + "UserName:\"\"" + "," + "Passwrd:" + JSONObject.quote(Password) + "," + "Email:" + JSONObject.quote(Name) + "," + "PickDetails:\"yes\"}";

                SoapHelper.Builder request = new SoapHelper.Builder(2)
                        .setMethodName(METHOD_NAME_SignIn, true)
                        .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                        .addProperty("jsonString", json, PropertyInfo.STRING_CLASS)
                        .addProperty("uniqueValue", CommonVariables.clientid + "4321orue", PropertyInfo.STRING_CLASS);
                try {
                    return request.getResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

}
