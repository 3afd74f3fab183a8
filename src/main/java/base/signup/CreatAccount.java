/*
 * Drives a sign-up screen: a click handler checks the name, mobile, email and password fields, and
 * only if every check passes does it run a background task that sends the details to a SOAP method
 * along with the client id. A reply of true saves the details to the settings model, marks the
 * user as not authorized and opens the AuthorizeCode screen with the details and a verification
 * address; any other reply is shown as a toast. A separate socket path, requestappverification,
 * sends a similar payload on a worker thread and reports back through a main-thread Handler using
 * numeric message codes. Form values live in fields of the activity, so the click handler must
 * fill them before either network path reads them.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

import org.ksoap2.serialization.PropertyInfo;

public class CreatAccount extends Activity implements View.OnFocusChangeListener {

	String FullName;

    /**
     * Port that requestappverification connects to, on the host held in varificationip.
     */
    int REDIRECTED_SERVERPORT = 1101;

	String MobileNo;

	String Email;

	String Password;
    String address = "";
	String telno;
	String ConfirmPassword;
    Activity context=  this;

	/**
	 * deviceid is filled lazily from Settings.Secure.ANDROID_ID when empty; varificationip is set
	 * in onPostExecute after a successful sign-up.
	 */
	String deviceid, varificationip;

	String deviceinfo;
	private DatabaseHelper mDatabaseHelper;
	private DatabaseOperations mDatabaseOperations;
	/**
	 * Created in iniViews and dismissed in each Handler branch.
	 */
	ProgressDialog pdLoading;

	Button btnsigup;
	SharedPreferences sp;
	SettingsModel model;
	EditText edSetPassword, edMobileNo, edFullName, edConfirmPassword,
			edEmail,edHometel, edAddress;

	String ValidationCode;

    String response;

    String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";
    String NAMESPACE = "http://tempuri.org/";
    String METHOD_NAME = "GetRegistrationInfo";
    String URL = "http://taxibookings.example/Service1.asmx?";
    String METHOD_NAME_SignUp = "SignupAppUser";

    BufferedReader socketReadStream = null;

	/** Regex to validate the email address */
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile(
			"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
			Pattern.CASE_INSENSITIVE);
	Context mContext = this;
	/**
	 * Owned by UserSignUp: shown in onPreExecute and dismissed at the end of onPostExecute,
	 * whatever the result.
	 */
	ProgressDialog mDialog;

	public void iniViews() {
		btnsigup = (Button) findViewById(R.id.btnsigup);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edAddress = (EditText) findViewById(R.id.edAddress);
		edHometel = (EditText) findViewById(R.id.edtelNo);
		edSetPassword = (EditText) findViewById(R.id.edSetPassword);
		edConfirmPassword = (EditText) findViewById(R.id.edConfirmPassword);
		edFullName = (EditText) findViewById(R.id.edFullName);
		edMobileNo = (EditText) findViewById(R.id.edMobileNo);

		// Five of the fields swap their background on focus through onFocusChange; the address and
		// confirm password fields do not get the listener.
		edEmail.setOnFocusChangeListener(this);
		edHometel.setOnFocusChangeListener(this);
		edSetPassword.setOnFocusChangeListener(this);
		edFullName.setOnFocusChangeListener(this);
		edMobileNo.setOnFocusChangeListener(this);
		pdLoading = new ProgressDialog(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		btnsigup.setOnClickListener(new ButtonClickListner(btnsigup));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFinishOnTouchOutside exists from API level 11, so older devices skip it; false keeps
        // the activity open when the user touches outside its window.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setFinishOnTouchOutside(false);
        }

		setContentView(R.layout.create_account);
		mDatabaseHelper = new DatabaseHelper(getApplicationContext());
		mDatabaseOperations = new DatabaseOperations(mDatabaseHelper);

		iniViews();

	}



	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			((EditText) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rounded_corners_focus));
		} else {
			((EditText) v).setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rounded_corners_field));
		}
	}

	private class ButtonClickListner implements View.OnClickListener {

		private View view;

		/**
		 * Keeps the view it was attached to, so onClick checks that view's id rather than the id
		 * of the clicked view.
		 */
		private ButtonClickListner(View v) {
			view = v;
		}

		@Override
		public void onClick(View v) {
			if (view.getId() == R.id.btnsigup) {
				try {
					if (deviceid == null || deviceid.equals("")) {

						deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
								Settings.Secure.ANDROID_ID);

					}
					// check starts at 1 and any failed rule sets it to 0; every rule still runs,
					// so each bad field shows its own error at once instead of the checks stopping
					// at the first failure.
					int check = 1;
					FullName = edFullName.getText().toString();
					MobileNo = edMobileNo.getText().toString().trim();
					Email = edEmail.getText().toString().trim();

					address = "";
					telno = edHometel.getText().toString();
				
					// An empty email also fails validate below, so that setError replaces this
					// message and the field ends up showing the invalid-address text.
					if(Email.equals("")){
						edEmail.setError("Email is missing");
						check=0;
						
					}
					if (!validate(Email)) {

						edEmail.setError("Please enter valid email address");
						check=0;
						
					}

					if (edSetPassword.getText().toString().equals("")) {
						edSetPassword.setError("Password is missing");
						check=0;
					}

					// An empty password fails this check too, so the length message replaces the
					// missing one; a three-letter password such as abc fails only here.
					if (edSetPassword.getText().toString().length() < 6) {
						edSetPassword
								.setError("Password contains atleast 6 characters");
						check=0;
					}
					ConfirmPassword = edConfirmPassword.getText().toString();
					// The raw, untrimmed password text is compared, so trailing spaces must match
					// exactly.
					if (!ConfirmPassword.equals(edSetPassword.getText().toString())) {
						edConfirmPassword.setError("Password does not match");
						check=0;
					}
					Password = edSetPassword.getText().toString();

					if (FullName.equals("")) {
						edFullName.setError("Name is missing");
						check=0;
					}
					if (MobileNo.equals("")) {
						edMobileNo.setError("Mobile Number is missing");
						check=0;
					}

					// Only a fully valid form starts UserSignUp, which reads the values stored in
					// the fields above.
					if(check==1){
                        new UserSignUp().execute();
					}

					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

    public void goBack(View v) {

        // Returns to Start and finishes this activity so it is not left beneath the new screen.
        Intent i = new Intent(mContext, Start.class);
        startActivity(i);
        finish();
    }


	public void requestappverification() {

		try {
			if (deviceid == null || deviceid.equals("")) {

				deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			// The platform release is prefixed with "Android - ", giving for example "Android -
			// 10".
			deviceinfo = "Android - " + android.os.Build.VERSION.RELEASE;

			Thread mThead = new Thread() {

				@Override
				public void run() {

					try {
                        // Runs on the worker thread because Android refuses network calls on the
                        // main thread; connect waits up to 5 seconds and each read up to 20.
                        Socket socketpad = new Socket();
                        InetSocketAddress endpoint = new InetSocketAddress(varificationip,
                                REDIRECTED_SERVERPORT);
                        socketpad.connect(endpoint, 5000);
                        socketpad.setSoTimeout(20 * 1000);

                        // The values are joined with commas between braces without quoting,
                        // followed by a SendSMS flag of 1.
                        String jsonString =  "{" +
                                MobileNo + "," +
                                deviceid + "," +
                                deviceinfo + "," +
                                FullName + "," +
                                Email + "," +
                                Password +
                                " \"SendSMS\":\"" + "1"  + "\"}";

                        // The body is wrapped as the method name followed by parentheses holding
                        // the client id, the brace text, the client id again and a fixed suffix.
                        String data = METHOD_NAME_SignUp + "(" + CommonVariables.clientid +  jsonString + CommonVariables.clientid +"4321orue)";
                        DataOutputStream outToServer = new DataOutputStream(socketpad.getOutputStream());
                        outToServer.write(data.getBytes());

                        socketReadStream = new BufferedReader(new InputStreamReader(socketpad.getInputStream()));
						// Only the first line of the reply is read: exactly true posts code 13 and
						// anything else posts 14. If the server closes without sending a line,
						// result is null, the calls that follow throw, and control lands in the
						// catch, which posts code 1.
						String result = socketReadStream.readLine();

                        Log.e("socket result", result);

						if (result.equals("true")) {

							outToServer.close();
							socketpad.close();
							Message msg = new Message();
							msg.what = 13;
							handle.sendMessage(msg);
						} else {

							outToServer.close();
							socketpad.close();
							Message msg = new Message();
							msg.what = 14;
							handle.sendMessage(msg);

						}
					}catch (Exception e) {
						e.printStackTrace();

						// Any failure while resolving, connecting, timing out, writing or reading
						// posts code 1, which shows the connection-failed toast.
						Message msg = new Message();
						msg.what = 1;
						handle.sendMessage(msg);
					}
				}
			};
			mThead.start();
		}catch(Exception exp){
			exp.printStackTrace();

		}
	}


	/**
	 * Validate the email address
	 * 
	 * @param email
	 *            the email to validate
	 * @return true if the email matches the pattern
	 */
	public static boolean validate(String email) {
		return VALID_EMAIL_ADDRESS_REGEX.matcher(email).find();
	}

    public class UserSignUp extends AsyncTask<String[], Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("SignUp");
                mDialog.setMessage("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String[]... params) {
             // Rebuilt here because this path does not depend on requestappverification having set
             // it.
             deviceinfo="Android - " + android.os.Build.VERSION.RELEASE;


            // Each value passes through AuthorizeCode.quote; Address is always sent empty and
            // SendSMS is always 1.
            String jsonString = "{PhoneNo:" + AuthorizeCode.quote(MobileNo) + ",UniqueId:" + AuthorizeCode.quote(deviceid) + ",DeviceInfo:" + AuthorizeCode.quote(deviceinfo) + ",UserName:" +
                    AuthorizeCode.quote(FullName) + ",Email:" + AuthorizeCode.quote(Email) + ",Passwrd:" +
                    AuthorizeCode.quote(Password) + ",Address:\"" + "" + "\",Telephone:" + AuthorizeCode.quote(telno) +
                    ",SendSMS:\"" + "1" + "\"}";

            // Calls the SignupAppUser SOAP method with the client id typed as a long, the body as
            // a string, and the client id plus a fixed suffix as uniqueValue.
            SoapHelper.Builder builder = new SoapHelper.Builder(2)
                    .setMethodName(METHOD_NAME_SignUp, true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString", jsonString, PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid + "4321orue", PropertyInfo.STRING_CLASS);
            // Any exception leads to the null return below, which onPostExecute reports as a
            // connection problem.
            try {
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && (!result.isEmpty())) {


                // The comparison ignores case, so True or TRUE also counts as success.
                if (result.toLowerCase().equals("true")) {

                    model = new SharedPrefrenceHelper(mContext).getSettingModel();
                    model.setName(FullName);
                    model.setEmail(Email);
                    model.setMobile(MobileNo);
                    model.setPassword(Password);

                    new SharedPrefrenceHelper(mContext).putSettingModel(model);

                    sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor sed = sp.edit();
                    // ISAuthorized is set to 0 in the default preferences; commit writes it
                    // synchronously before AuthorizeCode is started.
                    sed.putString("ISAuthorized", "0");
                    sed.commit();

                    // A saved Clientip is preferred; an empty or absent value falls back to
                    // CommonVariables.Clientip.
                    varificationip = sp.getString("Clientip", "");

                    if (varificationip.equals("")) {
                        varificationip = CommonVariables.Clientip;
                    }

                    startActivity(new Intent(CreatAccount.this, AuthorizeCode.class)
                            .putExtra("MobileNo", MobileNo)
                            .putExtra("Name", FullName)
                            .putExtra("Email", Email).putExtra("address", address)
                            .putExtra("telno", telno)
                            .putExtra("Password", Password)
                            .putExtra("ip", varificationip));

                    finish();
                } else {
                    // Replies beginning with "this", in any case, are treated as an
                    // already-registered email, so the email field is marked as well.
                    if (result.toLowerCase().startsWith("this")) {
                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();

                     edEmail.setError("Email already registered, try a different one");
                    } else {
                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(mContext, "Problems in getting data. Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            // Reached on every result branch, so the dialog closes on success, on a server error
            // and on a network failure alike.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views; codes 13, 14 and 1 come from requestappverification.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				try {

					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(), "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 2) {
				try {

					pdLoading.dismiss();


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 4) {

				try {

					pdLoading.dismiss();
					DatabaseOperations mDatabaseOperations = new DatabaseOperations(
							new DatabaseHelper(getApplicationContext()));
					// Code 4 stores the account locally with status 1, the ValidationCode field
					// and the verification address, then moves to Login and closes this screen.
					mDatabaseOperations.INSERTAccount(FullName, "1",
							ValidationCode, varificationip, Email, MobileNo, Password);
					Intent mMainintent = new Intent(CreatAccount.this,
							Login.class);
					startActivity(mMainintent);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (msg.what == 3) {
				try {

					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(),
							"Please Resend Verification Code", Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (msg.what == 14) {
				try {

					pdLoading.dismiss();
					Toast.makeText(getApplicationContext(),
							"something went wrong ", Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// verification accepted: continue to the authorize code screen
			if (msg.what == 13) {
				try {

					pdLoading.dismiss();
					// The password is reread from the field before being passed on; unlike the
					// SOAP success path, address and telno are not added as extras.
					Password = edSetPassword.getText().toString();
					Intent mAuthorizeCodeAct = new Intent(context,
							AuthorizeCode.class);
                    mAuthorizeCodeAct.putExtra("MobileNo", MobileNo);
					mAuthorizeCodeAct.putExtra("Name", FullName);
					mAuthorizeCodeAct.putExtra("Email", Email);
					mAuthorizeCodeAct.putExtra("Password", Password);

					mAuthorizeCodeAct.putExtra("ip", varificationip);
					startActivity(mAuthorizeCodeAct);

					finish();
				} catch (Exception e) {}
			}
		}

	};
}
