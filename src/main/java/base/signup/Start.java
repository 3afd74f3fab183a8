/*
 * Entry screen offering login or sign-up. onCreate inflates the layout and loads the stored users
 * from the local database. Each button opens its target screen and finishes this one, and Login's
 * back handling starts a new Start instead of returning here.
 */
package base.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import com.raldanix.kingscars.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

public class Start extends Activity {


    CountDownTimer countDownTimer;
    TextView textView;
    List<UserModel> usermodel = new ArrayList<UserModel>();
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if("brandone".equals("brandtwo")) {
            FacebookSdk.sdkInitialize(mContext);
            if (mContext!=null)
                AppEventsLogger.activateApp(mContext, "YOUR_FACEBOOK_APP_ID");
        }

        setContentView(R.layout.start);
        usermodel = new ArrayList<UserModel>();
        DatabaseOperations operations = new DatabaseOperations(new DatabaseHelper(getApplicationContext()));
        usermodel = operations.getUsers();
    }

    public void startTimer() {
        // Counts down 60 seconds, writing the remaining whole seconds each second without zero
        // padding, so 45 s shows "(00:45)" and 5 s shows "(00:5)". textView is not bound in this
        // class, so it must be assigned before this is called.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText("(00:" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                textView.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Opens Login and finishes so this screen is not left underneath.
     */
    public void btnLogin(View v) {
        if ("brandone".equals("brandtwo"))
            startActivity(new Intent(mContext, Login.class));
        else
            startActivity(new Intent(mContext, Login.class));


        finish();
    }

    /**
     * Opens the account creation screen and finishes this one, as btnLogin does.
     */
    public void btnsignup(View v) {

        if ("brandone".equals("brandtwo"))
            startActivity(new Intent(mContext, CreatAccount.class));
        else
        startActivity(new Intent(mContext, CreatAccount.class));

        finish();
    }
}
