/*
 * A dialog fragment lets the user pick a pickup date, time and payment type for a rebooking, and
 * hands the choice back to an OnSetResult listener as an Intent carrying formatted date and time
 * extras. onCreateView reads the saved payment type from the default shared preferences to
 * highlight one of three payment rows, and each row's click handler keeps paymentTypeDefault in
 * step with the highlight. onClick checks the picked moment against a minimum lead time that
 * depends on the build flavor: ten minutes for all but two listed flavors, and two or six hours
 * for those two. When card payment through the Judopay SDK is chosen but no card is stored, it
 * starts card registration; the result arrives in onActivityResult, and SaveCardReciept sends the
 * token to the server and stores it locally when the reply starts with "true".
 */
package base.miscactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import base.CommonVariables;
import base.OnSetResult;
import base.mainactivities.PaymentActivity;
import base.miscutilities.CardJudoModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.BuildConfig;
import com.raldanix.kingscars.R;
import com.judopay.RegisterCardActivity;
import com.judopay.model.Receipt;
import com.support.parser.SoapHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The fragment is its own click listener for the Done and ASAP buttons and the three quick-time
 * rows; the payment rows and the cancel button use anonymous listeners instead.
 */
public class PickupDateTimeRebook extends DialogFragment implements View.OnClickListener {
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * Extra keys that the listener reads; the date extra holds getFormattedDate style 2 and the
     * time extra holds style 1 of the same Calendar.
     */
    public final static String KEY_DATE = "date";
    public final static String KEY_TIME = "time";

    /**
     * day, month and year are copied from the DatePicker, so month is zero-based (January is 0);
     * hour and min come from the TimePicker as 0–23 and 0–59.
     */
    int day, month, year, hour, min, customMinute, customdate;
    RelativeLayout asap, min15, min20;
    RelativeLayout cardLyt;
    RelativeLayout cashLyt;
    RelativeLayout card2Lyt;
    TextView minasaptxt, min15txt, min20txt;
    Date select;
    int currmin, curhour, mdate;
    Button cancel;
    /**
     * After onCreateView this holds "Cash", "Credit Card" or "Credit Card_JUDO"; if the stored
     * preference matches none of the three it stays "cash", which the Done handler treats like
     * cash because it only tests for "Credit Card_JUDO".
     */
    String paymentTypeDefault="cash";
    /**
     * May be null; every result path then still dismisses the dialog, so the choice is dropped.
     */
    private OnSetResult mListener;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // STYLE_NO_TITLE removes the dialog's title bar while keeping the fragment's current
        // theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.new_pickup_date_rebook, parent, false);
        asap = (RelativeLayout) v.findViewById(R.id.asaptime);
        min15 = (RelativeLayout) v.findViewById(R.id.fiveteenT);
        min20 = (RelativeLayout) v.findViewById(R.id.TwentyT);
        cashLyt=(RelativeLayout)v.findViewById(R.id.cashLyt);
        cardLyt=(RelativeLayout)v.findViewById(R.id.cardLyt);
        card2Lyt=(RelativeLayout)v.findViewById(R.id.card2Lyt);

        SharedPreferences sp2= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored value is lower-cased before comparing, so "Card In Car" also matches; "card
        // in car" maps to "Credit Card" and "credit card" maps to "Credit Card_JUDO". Any other
        // value leaves all three rows with their layout backgrounds.
        String paymentType=sp2.getString("selectedPaymentType","cash");
        if(paymentType.toLowerCase().equals("cash")){
            cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
            cardLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
            card2Lyt.setBackgroundColor(getResources().getColor(R.color.deactive));
            paymentTypeDefault="Cash";
        }else if(paymentType.toLowerCase().equals("card in car")){
            cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
            cashLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
            card2Lyt.setBackgroundColor(getResources().getColor(R.color.deactive));
            paymentTypeDefault="Credit Card";
        }else if (paymentType.toLowerCase().equals("credit card")){
            cardLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
            cashLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
            card2Lyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
            paymentTypeDefault="Credit Card_JUDO";
        }

        // Each row's listener highlights itself, greys the other two and sets the matching payment
        // string; these three strings must stay equal to the ones chosen from preferences above.
        cashLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
                cardLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
                card2Lyt.setBackgroundColor(getResources().getColor(R.color.deactive));
                paymentTypeDefault="Cash";
            }
        });
        cardLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
                cashLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
                card2Lyt.setBackgroundColor(getResources().getColor(R.color.deactive));
                paymentTypeDefault="Credit Card";
            }
        });
        card2Lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
                cashLyt.setBackgroundColor(getResources().getColor(R.color.deactive));
                card2Lyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
                paymentTypeDefault="Credit Card_JUDO";
            }
        });
        minasaptxt = (TextView) v.findViewById(R.id.txtasap);
        min15txt = (TextView) v.findViewById(R.id.txt15);
        min20txt = (TextView) v.findViewById(R.id.txt20);

        // Done, ASAP and the three quick-time rows are all dispatched by id in onClick below.
        v.findViewById(R.id.btnDone).setOnClickListener(this);
        v.findViewById(R.id.btnASAP).setOnClickListener(this);
        v.findViewById(R.id.asaptime).setOnClickListener(this);
        v.findViewById(R.id.fiveteenT).setOnClickListener(this);
        v.findViewById(R.id.TwentyT).setOnClickListener(this);

        mTimePicker = (TimePicker) v.findViewById(R.id.timePicker);
        mDatePicker = (DatePicker) v.findViewById(R.id.datePicker);
        // With the 24-hour view the picker shows hours 0–23, the same range getCurrentHour
        // returns.
        mTimePicker.setIs24HourView(true);

        // These values are the time shown when the view is created.
        currmin = mTimePicker.getCurrentMinute();
        curhour = mTimePicker.getCurrentHour();

        cancel = (Button) v.findViewById(R.id.btncancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // In the two listed flavors the picker date is captured when the view is built; the Done
        // handler reads the pickers again before using it.
        if (BuildConfig.FLAVOR.equals("whizcars") || BuildConfig.FLAVOR.equals("PurpleMincab")) {
            day = mDatePicker.getDayOfMonth();
            month = mDatePicker.getMonth();
            year = mDatePicker.getYear();
        }

        return v;
    }

    /**
     * The annotation tells lint this handler needs API level 23 or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {


        // Done reads all five picker values, so any earlier quick-time click only matters through
        // what it wrote into the pickers.
        if (v.getId() == R.id.btnDone) {
            day = mDatePicker.getDayOfMonth();
            month = mDatePicker.getMonth();
            year = mDatePicker.getYear();
            hour = mTimePicker.getCurrentHour();
            min = mTimePicker.getCurrentMinute();

            Calendar selectedDate=Calendar.getInstance();
            // Seconds and milliseconds are not set here, so they keep their current values from
            // getInstance(). The limit below is cut to its minute, so the pickers' minute is what
            // is compared.
            selectedDate.set(year, month, day, hour, min);
            //current date + 10 minuits
            if (!BuildConfig.FLAVOR.equals("whizcars") && !BuildConfig.FLAVOR.equals("PurpleMincab")) {
                // The limit is now plus ten minutes, cut to the minute. At 14:03:40 it becomes
                // 14:13:00; a picked 14:13 gives 14:13:40, which is not before it and passes,
                // while 14:12 is rejected.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, 10);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                if (!selectedDate.before(cal)) {

                    // The stored card is read before the payment branch; a null model means no
                    // card has been registered on this device.
                    CardJudoModel model=new SharedPrefrenceHelper(getActivity()).getCardJudoModel();

                    // Only the SDK card payment needs a stored card; cash and card-in-car return
                    // the result at once.
                    if(paymentTypeDefault.equals("Credit Card_JUDO")){
                        boolean hascard=true;
                        if(model==null){
                            hascard=false;
                        }
                        if(hascard){
                            Intent intent = new Intent();
                            intent.putExtra(KEY_DATE, CommonVariables.getFormattedDate(selectedDate, 2));
                            intent.putExtra(KEY_TIME, CommonVariables.getFormattedDate(selectedDate, 1));
                            // The listener gets the internal payment string, so the card-in-car
                            // row arrives as "Credit Card".
                            intent.putExtra("PaymentType", paymentTypeDefault);
                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();
                        }else{
                            // The dialog stays open here; once registration finishes (request code
                            // 301) the user has to press Done again to return a result.
                            performRegisterCard();
                            Toast.makeText(getActivity(),"Please enter card details first",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra(KEY_DATE, CommonVariables.getFormattedDate(selectedDate, 2));
                        intent.putExtra(KEY_TIME, CommonVariables.getFormattedDate(selectedDate, 1));
                        intent.putExtra("PaymentType", paymentTypeDefault);
                        if (mListener != null) {
                            mListener.setResult(intent);
                        }
                        dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select Date and time 10 minutes from now",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // For the two listed flavors the limit is now plus six hours for one and plus two
                // hours for the other. With two hours at 09:30 the limit is 11:30, so a picked
                // 11:00 shows the alert and 11:45 is accepted.
                Calendar sysclndr = Calendar.getInstance();

                if (BuildConfig.FLAVOR.equals("PurpleMincab")) {
                    sysclndr.add(Calendar.HOUR,6);
                } else {
                    sysclndr.add(Calendar.HOUR,2);
                }

                if (sysclndr.getTime().after(selectedDate.getTime())) {
                    // The alert cannot be cancelled by tapping outside it, and its OK button only
                    // closes it, leaving the booking dialog open for another pick.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setTitle("Alert:")
                                    .setMessage("Please make a booking After 6 Hour.")
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).setCancelable(false).create();
                            alertDialog.show();
                        }
                    });

                } else {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_DATE, CommonVariables.getFormattedDate(selectedDate, 2));
                    intent.putExtra(KEY_TIME, CommonVariables.getFormattedDate(selectedDate, 1));
                    // Timestatus is set to 1 only on this path, and no PaymentType extra is added
                    // for these flavors.
                    CommonVariables.Timestatus = 1;
                    if (mListener != null) {
                        mListener.setResult(intent);
                    }
                    dismiss();
                }
            }


        } else if (v.getId() == R.id.btnASAP) {
            // ASAP skips the pickers and every check; for the two listed flavors it adds the same
            // two or six hours that their Done check requires, otherwise it returns the current
            // moment.
            Calendar c = Calendar.getInstance();
            if (BuildConfig.FLAVOR.equals("whizcars") || BuildConfig.FLAVOR.equals("PurpleMincab")) {
                if (BuildConfig.FLAVOR.equals("PurpleMincab")) {
                    c.add(Calendar.HOUR, 6);
                } else {
                    c.add(Calendar.HOUR, 2);
                }
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_DATE, CommonVariables.getFormattedDate(c, 2));
            intent.putExtra(KEY_TIME, CommonVariables.getFormattedDate(c, 1));
            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();
        } else if (v.getId() == R.id.asaptime) {
            // Resources are read only while the fragment is attached to an activity.
            if (getActivity() != null && getResources() != null) {
                minasaptxt.setTextColor(getResources().getColor(R.color.app_bg_white));
                min15txt.setTextColor(getResources().getColor(R.color.vehicle_txt));
                min20txt.setTextColor(getResources().getColor(R.color.vehicle_txt));
                asap.setBackground(getResources().getDrawable(R.drawable.bc_min_s));
                min15.setBackground(getResources().getDrawable(R.drawable.mincircle));
                min20.setBackground(getResources().getDrawable(R.drawable.mincircle));
            }
            day = mDatePicker.getDayOfMonth();
            month = mDatePicker.getMonth();
            year = mDatePicker.getYear();
            hour = mTimePicker.getCurrentHour();
            min = mTimePicker.getCurrentMinute();

            Calendar c = Calendar.getInstance();
            c.set(year, month, day, min, hour);

            // Now plus 10 minutes is copied into the pickers. For example, at 23:55 they show
            // 00:05 on the next day.
            long time = Calendar.getInstance().getTimeInMillis();
            Date set = new Date(time + (10 * 60 * 1000));

            // The deprecated Date getters give local time; getYear counts years since 1900, hence
            // the added 1900, and getMonth is zero-based like the DatePicker.
            mTimePicker.setCurrentHour(set.getHours());
            mTimePicker.setCurrentMinute(set.getMinutes());
            // The quick-time rows only move the pickers; nothing is returned until Done runs its
            // lead-time check on the new values.
            mDatePicker.updateDate(set.getYear() + 1900, set.getMonth(), set.getDate());

        } else if (v.getId() == R.id.fiveteenT) {
            if (getActivity() != null && getResources() != null) {
                minasaptxt.setTextColor(getResources().getColor(R.color.vehicle_txt));
                min15txt.setTextColor(getResources().getColor(R.color.app_bg_white));
                min20txt.setTextColor(getResources().getColor(R.color.vehicle_txt));
                asap.setBackground(getResources().getDrawable(R.drawable.mincircle));
                min15.setBackground(getResources().getDrawable(R.drawable.bc_min_s));
                min20.setBackground(getResources().getDrawable(R.drawable.mincircle));
            }
            // Same flow as the ASAP row but fifteen minutes ahead; at 10:50 the pickers move to
            // 11:05.
            long time = Calendar.getInstance().getTimeInMillis();
            // 15 * 60 * 1000 is 900000 ms, which is 15 minutes.
            Date set = new Date(time + (15 * 60 * 1000));

            day = mDatePicker.getDayOfMonth();
            month = mDatePicker.getMonth();
            year = mDatePicker.getYear();
            hour = mTimePicker.getCurrentHour();
            min = mTimePicker.getCurrentMinute();
            // customMinute keeps the picker minute read before the pickers are moved.
            customMinute = mTimePicker.getCurrentMinute();
            Calendar c = Calendar.getInstance();
            c.set(year, month, day, hour, min);
            mTimePicker.setCurrentHour(set.getHours());
            mTimePicker.setCurrentMinute(set.getMinutes());
            mDatePicker.updateDate(set.getYear() + 1900, set.getMonth(), set.getDate());
        } else if (v.getId() == R.id.TwentyT) {
            day = mDatePicker.getDayOfMonth();
            month = mDatePicker.getMonth();
            year = mDatePicker.getYear();
            if (getActivity() != null && getResources() != null) {
                minasaptxt.setTextColor(getResources().getColor(R.color.vehicle_txt));
                min15txt.setTextColor(getResources().getColor(R.color.vehicle_txt));
                min20txt.setTextColor(getResources().getColor(R.color.app_bg_white));
                asap.setBackground(getResources().getDrawable(R.drawable.mincircle));
                min15.setBackground(getResources().getDrawable(R.drawable.mincircle));
                min20.setBackground(getResources().getDrawable(R.drawable.bc_min_s));
            }
            hour = mTimePicker.getCurrentHour();
            min = mTimePicker.getCurrentMinute();
            // customMinute is the old picker minute plus 20 with no wrap, so a minute of 50 gives
            // 70.
            customMinute = mTimePicker.getCurrentMinute() + 20;
            Calendar c = Calendar.getInstance();
            c.set(year, month, day, hour, min);
            long time = Calendar.getInstance().getTimeInMillis();
            // 20 * 60 * 1000 is 1200000 ms, which is 20 minutes.
            Date set = new Date(time + (20 * 60 * 1000));
            mTimePicker.setCurrentHour(set.getHours());
            mTimePicker.setCurrentMinute(set.getMinutes());
            // At 23:45 the twenty-minute row moves the time to 00:05 and the date picker to the
            // next day.
            mDatePicker.updateDate(set.getYear() + 1900, set.getMonth(), set.getDate());

        }
    }

    /**
     * Callers must register the listener before the user presses Done or ASAP, since results are
     * only passed to whatever listener is set at that moment.
     */
    public void setOnSetResultListener(OnSetResult listener) {
        this.mListener = listener;
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Only RESULT_OK is handled: the receipt's card token, formatted end date, last four digits,
     * consumer token and consumer reference are copied into a CardJudoModel and saved in the
     * background. Any other result stores nothing, so the next Done with SDK card payment starts
     * registration again.
     */
    private void handleRegisterCardResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:

                Receipt receipt = data.getParcelableExtra("JudoReceipt");

                CardJudoModel receipttemp = new CardJudoModel();
                receipttemp.setToken(receipt.getCardDetails().getToken());
                receipttemp.setEndDate(receipt.getCardDetails().getFormattedEndDate());
                receipttemp.setLastFour(receipt.getCardDetails().getLastFour());
                receipttemp.setConsumerToken(receipt.getConsumer().getConsumerToken());
                receipttemp.setConsumerReference(receipt.getConsumer().getYourConsumerReference());
                new SaveCardReciept().execute(receipttemp);
                break;

            default:

                break;
        }
    }

    public void performRegisterCard() {
        // The SDK configuration is taken from PaymentActivity and passed under the "Judo" extra;
        // request code 301 must match the case in onActivityResult.
        Intent intent = new Intent(getActivity(), RegisterCardActivity.class);
        intent.putExtra("Judo", PaymentActivity.getJudo());
        startActivityForResult(intent, 301);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are ignored here after the superclass has seen them.
        switch (requestCode) {
            case 301:
                handleRegisterCardResult(resultCode, data);
                break;
            default:
                break;
        }
    }
    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground makes the SOAP call,
     * and onPostExecute reads the reply, saves the card on success and closes the dialog.
     */
    class SaveCardReciept extends AsyncTask<CardJudoModel, Void, String> {

        private ProgressDialog mDialog;
        CardJudoModel receipt;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the progress dialog cannot be shown, mDialog may stay null; onPostExecute checks
            // for null before dismissing.
            try {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setTitle("Saving Card Details");
                mDialog.setMessage("Please Wait");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected String doInBackground(CardJudoModel... arg0) {
            // The settings model supplies the account password and email sent with the card token.
            SettingsModel model = new SharedPrefrenceHelper(getActivity()).getSettingModel();
            receipt = arg0[0];
            // Each key and value are joined by "|" and pairs by "<<<", giving
            // "Token|…<<<consumer|…<<<consumertoken|…<<<lastfour|…<<<enddate|…" in that fixed
            // order.
            String UpdateCakrData = "Token|" + receipt.getToken() + "<<<consumer|" + receipt.getConsumerReference() + "<<<consumertoken|"
                    + receipt.getConsumerToken() + "<<<lastfour|" + receipt.getLastFour() + "<<<enddate|" + receipt.getEndDate();

            // The password and email are quoted, as the user typed them; the token details are
            // inserted as they are.
            String jsonStr = "{PhoneNo:\"\",UserName:\"\",Passwrd:" + JSONObject.quote(model.getPassword()) + ",Email:" + JSONObject.quote(model.getEmail().trim()) + ","
                    + "TokenDetails:\"" + UpdateCakrData + "\",PickDetails:\"yes\"}";

            // The call goes to UpdateAppUser with three properties: the client id as a long, the
            // JSON text, and a string built from the client id plus a fixed suffix.
            SoapHelper.Builder builder = new SoapHelper.Builder(2)
                    .setMethodName("UpdateAppUser", true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString", jsonStr, PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid + "4321orue", PropertyInfo.STRING_CLASS);

            // Any exception during the call returns null, which onPostExecute reports as a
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
            // The reply is read as "true" or "false" optionally followed by ">>" and a message,
            // with the prefix compared case-insensitively. "true>>Card saved" stores the card and
            // shows "Card saved"; plain "true" stores it and shows the default text.
            if (result != null && receipt != null) {

                if (result.toLowerCase().startsWith("true")) {

                    String[] resultSplit = result.split(">>");
                    if (resultSplit.length > 1) {

                        // The receipt fields are copied into a fresh model before it is written to
                        // shared preferences, which is what the Done handler reads to decide
                        // whether a card exists.
                        CardJudoModel receipttemp2 = new CardJudoModel();
                        receipttemp2.setToken(receipt.getToken());
                        receipttemp2.setLastFour(receipt.getLastFour());
                        receipttemp2.setEndDate(receipt.getEndDate());
                        receipttemp2.setConsumerReference(receipt.getConsumerReference());
                        receipttemp2.setConsumerToken(receipt.getConsumerToken());
                        new SharedPrefrenceHelper(getActivity()).saveCardJudoModel(receipttemp2);
                        Toast.makeText(getActivity(), resultSplit[1], Toast.LENGTH_SHORT).show();
                    } else {

                        CardJudoModel receipttemp2 = new CardJudoModel();
                        receipttemp2.setToken(receipt.getToken());
                        receipttemp2.setLastFour(receipt.getLastFour());
                        receipttemp2.setEndDate(receipt.getEndDate());
                        receipttemp2.setConsumerReference(receipt.getConsumerReference());
                        receipttemp2.setConsumerToken(receipt.getConsumerToken());
                        new SharedPrefrenceHelper(getActivity()).saveCardJudoModel(receipttemp2);
                        Toast.makeText(getActivity(), "Card added Successfully", Toast.LENGTH_SHORT).show();
                    }
                } else if (result.toLowerCase().startsWith("false")) {
                    // A "false" reply never stores the card; the server's message after ">>" is
                    // shown when present.
                    String[] resultSplit = result.split(">>");
                    if (resultSplit.length > 1) {
                        Toast.makeText(getActivity(), resultSplit[1], Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Saving card failed", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A reply starting with neither "true" nor "false" is treated as a failed
                    // save.
                    Toast.makeText(getActivity(), "Saving card failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

            // The progress dialog is closed on every path, including a null reply.
            if (mDialog != null)
                mDialog.dismiss();
        }
    }

}
