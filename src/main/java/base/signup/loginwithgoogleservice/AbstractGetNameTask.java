/*
 * Runs a background task that trades an access token from the subclass's fetchToken for the
 * signed-in account's profile from the userinfo endpoint, then asks for a mobile number on the UI
 * thread. doInBackground calls fetchNameFromProfileServer, which keeps the raw response in the
 * static GOOGLE_USER_DATA, pulls id and name from it, and posts a dialog that cannot be cancelled.
 * A text watcher enables the dialog's OK button only while the entry is 11 characters long.
 * Confirming saves the settings model with id, name, email and mobile, sets the default-preference
 * login flags and replaces the activity with MainActivityNew. Failures are only logged through
 * onError.
 */
package base.signup.loginwithgoogleservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.CreatAccount;

import com.raldanix.kingscars.R;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
    /**
     * Supplies the context for preferences, the dialog and navigation; it is finished once a valid
     * number is confirmed.
     */
    protected CreatAccount mActivity;

    protected String mScope;
    protected String mEmail;
    protected int mRequest;
    /**
     * Set just before the dialog is shown; the watcher reads it on every edit, and edits can only
     * come after show.
     */
    AlertDialog dialog;
    MaterialEditText inputMobile;
    SettingsModel model;
    /**
     * Static, so the last raw profile JSON can be read from other classes after the task ends; it
     * holds "No data" until a 200 response is read.
     */
    public static String GOOGLE_USER_DATA = "No data";
    /**
     * Written on the background thread and read later by the UI-thread runnable, the OK listener
     * and the watcher.
     */
    String name, email, id,mobile;
    SharedPreferences sp;
      /**
       * Kept as a field so the OK listener and the watcher can look up the number field in the
       * inflated popup.
       */
      View promptsView;
    public AbstractGetNameTask(CreatAccount activity, String email, String scope) {
        this.mActivity = activity;
        this.mEmail = email;
        this.mScope = scope;
    }

    /**
     * Executes the asynchronous job. This runs when you call execute()
     * on the AsyncTask instance.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // Both exceptions are logged and swallowed, so the task returns null and no dialog is ever
        // shown.
        try {
            fetchNameFromProfileServer();
        } catch (IOException ex) {
             onError("Following Error occured, please try again. " + ex.getMessage(), ex);
        } catch (JSONException e) {
             onError("Bad response: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Logs the failure; when the exception is null (the 401 and non-200 branches below), the
     * message alone is logged.
     */
    protected void onError(String msg, Exception e) {
        if (e != null) {
             Log.e("", "Exception: ", e);
        } else {
             Log.e("", msg);
        }
    }

    /**
     * Contacts the user info server with an access token to get the profile of the user,
     * stores the id and name from the profile and then asks for the mobile number.
     *
     * @throws IOException
     * @throws JSONException
     */
    private void fetchNameFromProfileServer() throws IOException, JSONException {
        // fetchToken runs on the background thread; an IOException from it reaches the handler in
        // doInBackground.
        String token = fetchToken();

        URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + token);
        HttpURLConnection con =(HttpURLConnection) url.openConnection();
        // getResponseCode sends the GET request; a network failure throws IOException here.
        int sc = con.getResponseCode();

        if (sc == HttpURLConnection.HTTP_OK) {
            InputStream is = con.getInputStream();
            // Stored before parsing, so the static keeps the raw text even if the JSON turns out
            // to be malformed.
            GOOGLE_USER_DATA = readResponse(is);
            is.close();

            try {
                // A malformed body throws here and is handled by the inner catch, not by
                // doInBackground.
                JSONObject jResp = new JSONObject(GOOGLE_USER_DATA);
                model = new SharedPrefrenceHelper(mActivity).getSettingModel();
                // A missing key leaves the field null, and that null is later written into the
                // model on the UI thread.
                if (jResp.has("id")) {
                     id=jResp.optString("id");
                    model.setLoginID(id);
                }
                if (jResp.has("name")) {
                     name=jResp.optString("name");
                }

                // The email comes from the account given to the constructor, not from the profile
                // response.
                email=mEmail;

                // The settings and login flags are written when the dialog is confirmed with a
                // mobile number.




                // The dialog is built and shown on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the stored settings model, replacing the copy loaded in the
                        // background, then applies id, name and email to it.
                        model=new SharedPrefrenceHelper(mActivity).getSettingModel();
                        model.setLoginID(id);
                        model.setName(name);
                        model.setEmail(email);

                        LayoutInflater li = LayoutInflater.from(mActivity);
                        // Inflated with no parent; the view is attached to a dialog window only
                        // when the builder shows it.
                        promptsView = li.inflate(R.layout.enter_mobile_number_popup, null);

                        inputMobile = (MaterialEditText) promptsView.findViewById(R.id.etMobileNumber);
                        // The watcher is attached before the dialog exists; it fires only on user
                        // edits, which follow show().
                        inputMobile.addTextChangedListener(new MyTextWatcher(inputMobile));
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                        // Not cancelable, so back presses and outside taps leave the prompt open
                        // until a number is confirmed.
                        alertDialogBuilder.setView(promptsView)
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                mobile = ((EditText) promptsView.findViewById(R.id.etMobileNumber)).getText().toString();

                                                // Only exactly 11 characters pass; "0712345678" (10)
                                                // is rejected and "07123456789" is accepted, with no
                                                // digit check here.
                                                if (!mobile.equals("") && mobile.length() == 11) {

                                                    model.setMobile(mobile);
                                                    // Persists id, name, email and mobile together in
                                                    // one write.
                                                    new SharedPrefrenceHelper(mActivity).putSettingModel(model);
                                                    sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                                    SharedPreferences.Editor edit = sp.edit();
                                                    // "Userlogin" holds the display name and
                                                    // "IsUserlogin" marks sign-in; commit() writes
                                                    // synchronously before the next activity starts.
                                                    edit.putString("Userlogin", name);
                                                    edit.putBoolean("IsUserlogin", true);
                                                    edit.commit();

                                                    mActivity.startActivity(new Intent(mActivity, MainActivityNew.class));
                                                    // Finishing removes the sign-up activity, so back
                                                    // from the main screen does not return here.
                                                    mActivity.finish();


                                                }else{
                                                    // A view that still has a parent cannot be added to
                                                    // a new window, so the prompt is detached before the
                                                    // builder shows it again.
                                                    dialogInterface.cancel();
                                                    if (promptsView != null) {
                                                        ViewGroup parentViewGroup = (ViewGroup) promptsView.getParent();
                                                        if (parentViewGroup != null) {
                                                            parentViewGroup.removeView(promptsView);
                                                        }
                                                    }
                                                    alertDialogBuilder.show();
                                                }
                                            }
                                        });

                        dialog = alertDialogBuilder.create();
                        dialog.show();
                        // getButton returns the button only after show() has built the dialog, so
                        // this must follow show(); OK starts disabled.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                });

                // the dialog's OK goes to the next activity once the mobile number is given..

               } catch (JSONException e) {
                onError("Bad response: " + e.getMessage(), e);
            }

        } else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Drops the rejected token from GoogleAuthUtil's cache, so the next fetchToken call
            // can get a fresh one.
            GoogleAuthUtil.invalidateToken(mActivity, token);
            onError("Server auth error: ", null);
        } else {
            // Any other status, such as 403 or 500, is only logged with its code.
            onError("Returned by server: " + sc, null);
        }
    }

    /**
     * Reads the response from the input stream and returns it as a string.
     */
    private static String readResponse(InputStream is) throws IOException {
        // Collects the whole body before decoding, so a multi-byte UTF-8 character split across
        // two 2048-byte reads stays intact.
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int bytesRead = 0;
        // Loops until read returns -1 at end of stream; a zero-byte read just continues.
        while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0) {
            bytestream.write(buffer, 0, bytesRead);
        }
        return new String(bytestream.toByteArray(), "UTF-8");
    }

    /**
     * Gets the access token used for the user info request.
     */
    protected abstract String fetchToken() throws IOException;

    /**
     * Validates the mobile field on each edit and toggles the dialog's OK button to match.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {
        }

        public void afterTextChanged(Editable editable) {
            // Acts only when the watcher is attached to the number field.
            if (view.getId() == R.id.etMobileNumber) {
                mobile = ((EditText) promptsView.findViewById(R.id.etMobileNumber)).getText().toString();
                if (!mobile.equals("") && mobile.length()==11) {
                    // A valid entry reuses the error slot as a green success message and turns the
                    // underline green.
                    inputMobile.setErrorColor(mActivity.getResources().getColor(R.color.Greencolor));
                    inputMobile.setUnderlineColor(mActivity.getResources().getColor(R.color.Greencolor));
                    inputMobile.setError("Valid number!");
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    inputMobile.setError("Invalid mobile number!");
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                }
            }

        }
    }
}
