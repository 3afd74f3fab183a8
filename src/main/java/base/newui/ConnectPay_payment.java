/*
 * Takes card details for a booking passed in the fragment arguments, charges the card through a
 * SOAP gateway call and then saves the booking through a second SOAP call before writing it to the
 * local database. A tap on pay now checks the typed card number, expiry and CVV. It may offer to
 * store the card in shared preferences, then starts SubmitPayment. A tap on the saved-card button
 * reuses the stored number and expiry with a freshly typed CVV. SubmitPayment reads the gateway's
 * JSON reply and, on success, writes the auth code into the booking as its transaction id and
 * starts SaveBooking; a booking that already has a non-empty transaction id skips the charge and
 * goes straight to SaveBooking.
 */
package base.newui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.cardinformation;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.CardDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.BuildConfig;
import com.raldanix.kingscars.R;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.support.parser.SoapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectPay_payment extends Fragment implements View.OnClickListener {
    TextView Fares, CardType;
    MaterialEditText Expiry, cardNumber, CVV;
    LinearLayout eCardLyt;
    Context context;
    SharedPrefrenceHelper sharedPrefrenceHelper;
    BookingDetailsModel mBookingModel;
    SettingsModel myModel;
    /**
     * One-way fare taken from the booking; it is shown in the confirmation dialog and sent as the
     * amount to charge.
     */
    String mFares;
    /**
     * Month and year split out of the typed MM/YY expiry by the pay now checks; the save-card
     * dialog reads them later, after onClick has returned.
     */
    String ExpiryMonth;
    String ExpiryYear;
    /**
     * Last four characters of the stored card number, shown on the saved-card button.
     */
    private String cardSubString = "";
    private TextView removCard;
    /**
     * Minimum card number length for pay now; it also picks the CVV rule, which needs at least 3
     * characters at 16 and at least 4 at 15.
     */
    int minVal = 16;
    /**
     * Written by the key listener and read by the expiry text watcher, so that deleting the slash
     * from "12/" leaves "12" without the slash being appended again.
     */
    boolean backspace = false;
    ArrayList<String> items;
    /**
     * Held as fields because the dialog callbacks run after onClick returns and read these values
     * only then.
     */
    String etCardNumberVal, etCvvVal, etExpiryVal;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_card_details, container, false);
        // Stored for the validation toasts shown later from onClick.
        context = getActivity();
        Fares = (TextView) view.findViewById(R.id.fareTxt);

        CardType = (TextView) view.findViewById(R.id.cardType);
        cardNumber = (MaterialEditText) view.findViewById(R.id.etCardNumber);
        eCardLyt = (LinearLayout) view.findViewById(R.id.cardELyt);
        Expiry = (MaterialEditText) view.findViewById(R.id.etExpiry);
        sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());

        myModel = sharedPrefrenceHelper.getSettingModel();
        view.findViewById(R.id.cardType).setOnClickListener(this);
        view.findViewById(R.id.imgBack).setOnClickListener(this);
        view.findViewById(R.id.paynow).setOnClickListener(this);
        view.findViewById(R.id.removecard).setOnClickListener(this);
        view.findViewById(R.id.paycard).setOnClickListener(this);
        // Adds the slash after a two-character month. Typing 1 then 2 gives "12", and the watcher
        // appends "/" to make "12/". The append fires the watcher again, but at length 3 it does
        // nothing.
        Expiry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 2 && backspace == false)
                    Expiry.append("/");
            }
        });

        // Runs before the key changes the text, so a delete pressed on "12/" is seen at length 3
        // and sets the flag. Any other key clears it. Returning false lets the key still reach the
        // field.
        Expiry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { // backspace
                    if (Expiry.getText().toString().length() == 3) {
                        backspace = true;
                    } else
                        backspace = false;
                } else
                    backspace = false;
                return false;
            }
        });
        CVV = (MaterialEditText) view.findViewById(R.id.etCvv);
        // Without arguments mBookingModel stays null, and the fare text and saved-card row are not
        // set up.
        if (getArguments() != null) {
            mBookingModel = (BookingDetailsModel) getArguments().getSerializable("keyReviewBundle");
            // The fare is prefixed with the pound sign and a space.
            Fares.setText("\u00A3 " + mBookingModel.getOneWayFare());
            mFares = mBookingModel.getOneWayFare();
            if (sharedPrefrenceHelper == null)
                sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
            CardDetailsModel savedCard = sharedPrefrenceHelper.getCardModel();
            // No stored card, or one with an empty number, hides the saved-card row.
            if (savedCard == null || savedCard.getCardNumber().equals("")) {
                eCardLyt.setVisibility(View.GONE);

            } else {
                // a CVV kept by an earlier save is dropped: it is typed for each payment
                if (savedCard.getCVV() != null) {
                    savedCard.setCVV(null);
                    sharedPrefrenceHelper.putCardModel(savedCard);
                }
                String savedCardNumber = savedCard.getCardNumber();
                // A stored number of 14 characters or fewer leaves the row at its layout
                // visibility with the default button text. For example, a stored 16-digit number
                // ending 1234 gives "Pay with XXX-1234".
                if (savedCardNumber.length() > 14) {
                    cardSubString = savedCardNumber.substring(savedCardNumber.length() - 4);
                    TextView pay = (TextView) view.findViewById(R.id.paycard);
                    pay.setText("Pay with XXX-" + cardSubString);
                    eCardLyt.setVisibility(View.VISIBLE);
                }
            }
        }
        // These only set the library's character counters: 16 for the number, five for MM/YY and
        // three for the CVV.
        cardNumber.setMaxCharacters(16);
        Expiry.setMaxCharacters(5);
        CVV.setMaxCharacters(3);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                // Leaves this screen by popping one back-stack entry.
                getFragmentManager().popBackStack();
                break;
            case R.id.removecard:
                // Asks before deleting. On yes, the stored card is removed from shared preferences
                // and the saved-card row is hidden; on no, nothing changes.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Remove Card")
                        .setMessage("Do you want to remove the saved card details")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (sharedPrefrenceHelper == null)
                                    sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
                                sharedPrefrenceHelper.removeCardModel();
                                eCardLyt.setVisibility(View.GONE);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                break;
            case R.id.paycard:
                // For a saved card only the CVV is typed and checked, and only for being empty.
                // The number and expiry come from the stored card model when the user confirms.
                etCvvVal = CVV.getText().toString();
                if (etCvvVal.length() == 0) {
                    CVV.setError("Please fill card CVV code field!");
                    break;
                }
                AlertDialog.Builder alertDialogs = new AlertDialog.Builder(getActivity())
                        .setTitle("Confirmation!")
                        .setMessage("Do you want to Pay " + "\u00A3 " + mFares)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A booking that already has a transaction id has been paid, so
                                // only the booking save runs and no card is charged again.
                                if (!mBookingModel.getTransactionId().isEmpty()) {
                                    new SaveBooking().execute(mBookingModel);
                                    return;
                                }
                                if (sharedPrefrenceHelper == null)
                                    sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
                                CardDetailsModel model = sharedPrefrenceHelper.getCardModel();
                                // Arguments go in the order SubmitPayment.doInBackground reads
                                // them: number, CVV, month, year, amount.
                                new SubmitPayment().execute(model.getCardNumber(), etCvvVal, model.getExpiryMonth(),
                                        model.getExpiryYear(), mFares);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialogs.show();
                break;
            case R.id.paynow:
                // The checks run in order and only the first failing field gets an error, so each
                // tap reports one problem.
                etExpiryVal = Expiry.getText().toString();
                etCardNumberVal = cardNumber.getText().toString();
                etCvvVal = CVV.getText().toString();
                if (etCardNumberVal.length() == 0) {
                    cardNumber.setError("Please fill card number field!");
                    Toast.makeText(context, "Please fill card number field!", Toast.LENGTH_SHORT).show();
                } else if (etCardNumberVal.length() > 0 && etCardNumberVal.length() < minVal) {
                    cardNumber.setError("Invalid card number!");
                    Toast.makeText(context, "Invalid card number!", Toast.LENGTH_SHORT).show();
                } else if (etExpiryVal.length() == 0) {
                    Expiry.setError("Please fill Card Expiry field!");
                } else if ((etExpiryVal.length() > 0 && etExpiryVal.length() < 4) || (etExpiryVal.toLowerCase().contains("m") || etExpiryVal.toLowerCase().contains("y"))) {
                    Expiry.setError("Invalid card expiry!");
                } else if (etCvvVal.length() == 0) {
                    CVV.setError("Please fill card CVV code field!");
                } else if ((minVal == 16 && etCvvVal.length() > 0 && etCvvVal.length() < 3) || (minVal == 15 && etCvvVal.length() > 0 && etCvvVal.length() < 4)) {
                    CVV.setError("Invalid card CVV code!");
                } else {
                    // For "08/27" the month parses to 8 and the year to 27. A month outside 1 to
                    // 12, a year of 0 or less, or a part that is not a whole number sets an error
                    // and ends the click.
                    if (etExpiryVal.contains("/")) {
                        String[] expiryParts = etExpiryVal.split("/");
                        ExpiryMonth = expiryParts[0];
                        ExpiryYear = expiryParts[1];
                        try {
                            if (Integer.parseInt(ExpiryMonth) <= 0 || Integer.parseInt(ExpiryMonth) > 12) {
                                Expiry.setError("Invalid Expiry Month!");
                                return;
                            } else if (Integer.parseInt(ExpiryYear) <= 0) {
                                Expiry.setError("Invalid Expiry Year!");
                                return;
                            }
                        } catch (Exception ex) {
                            Expiry.setError("Invalid Card Expiry!");
                            return;
                        }
                    }
                    // A null transaction id ends the click with no message. An empty one means the
                    // booking is not yet paid and leads to the charge below.
                    if (mBookingModel.getTransactionId() == null)
                        return;
                    if (!mBookingModel.getTransactionId().isEmpty()) {
                        new SaveBooking().execute(mBookingModel);
                    } else {
                        if (sharedPrefrenceHelper == null) {
                            sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
                        }
                        CardDetailsModel savedCard = sharedPrefrenceHelper.getCardModel();
                        // The save offer appears only when no card is stored. Either answer goes
                        // on to charge the typed card; yes also stores the number and expiry,
                        // never the CVV.
                        if (savedCard == null || savedCard.getCardNumber().equals("")) {
                            AlertDialog.Builder saveCardDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("Save Card Details")
                                    .setMessage("Do you want to save card details for future transactions?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            CardDetailsModel model = new CardDetailsModel();
                                            model.setCardNumber(etCardNumberVal);
                                            model.setExpiryMonth(ExpiryMonth);
                                            model.setExpiryYear(ExpiryYear);
                                            sharedPrefrenceHelper.putCardModel(model);
                                            Toast.makeText(getActivity(), "Card details saved successfully!", Toast.LENGTH_SHORT).show();
                                            new SubmitPayment().execute(etCardNumberVal, etCvvVal, ExpiryMonth,
                                                    ExpiryYear, mFares);
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            new SubmitPayment().execute(etCardNumberVal, etCvvVal, ExpiryMonth,
                                                    ExpiryYear, mFares);
                                        }
                                    });
                            saveCardDialog.show();
                        } else {
                            // When a card is already stored, the typed card is charged without any
                            // offer to replace the stored one.
                            new SubmitPayment().execute(etCardNumberVal, etCvvVal, ExpiryMonth, ExpiryYear, mFares);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Pairs the booking that was sent with the server's reply string. The reply stays null when
     * the SOAP call throws, and SaveBooking.onPostExecute treats that as a connection failure.
     */
    public static class BookingResultModel {
        private BookingDetailsModel model;
        private String result;
    }

    /**
     * Sends the booking and its transaction id to the server. On a non-empty reply it stores the
     * booking locally and leaves the payment screens.
     */
    public class SaveBooking extends AsyncTask<BookingDetailsModel, Void, BookingResultModel> {
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private ProgressDialog mDialog;

        private static final String METHOD_NAME = "SaveBookingAndPaymentVerification";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception while showing the dialog is only printed and the task still runs.
            // mDialog may then be null, which the null checks below allow for.
            try {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setTitle("Saving Booking");
                mDialog.setMessage("Please Wait");
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(BookingResultModel result) {
            super.onPostExecute(result);
            try {
                // Only a non-empty server reply counts as a saved booking; anything else shows the
                // connection toast.
                if (result != null && result.result != null && !result.result.isEmpty()) {
                    DatabaseOperations op = new DatabaseOperations(new DatabaseHelper(getActivity()));
                    // Two build flavors store the settings name as the last value. Every other
                    // flavor stores the passenger, luggage and hand-luggage values instead. Both
                    // branches record the server reply first and the status "Waiting".
                    if (BuildConfig.FLAVOR.equals("hornetcars") || BuildConfig.FLAVOR.equals("manorcar")) {
                        op.insertBooking(result.result, result.model.getPickUpDate(), result.model.getPickUpTime(), result.model.getReturnDate(), result.model.getReturnTime(),
                                result.model.getJournyType() + "", result.model.getFromAddressDoorNO(), result.model.gettoAddressDoorNO(),
                                result.model.getFromAddressFlightNo(), result.model.getFromAddressCommingFrom(), result.model.getFromAddress(),
                                result.model.gettoAddress(), result.model.getCusomerName(), result.model.getCusomerMobile(),
                                result.model.getCusomerPhone(), result.model.getCar(), result.model.getPaymentType(), "Waiting",
                                result.model.getOneWayFare(), result.model.getReturnFare(), result.model.getFromAddressType(), result.model.gettoAddressType(),
                                result.model.getDropLat(), result.model.getDropLon(), result.model.getPickupLat(), result.model.getPickupLon(), result.model.getViaPoints(),
                                result.model.getTransactionId(), myModel.getName());
                    } else {
                        op.insertBooking(result.result, result.model.getPickUpDate(), result.model.getPickUpTime(), result.model.getReturnDate(), result.model.getReturnTime(),
                                result.model.getJournyType() + "", result.model.getFromAddressDoorNO(), result.model.gettoAddressDoorNO(),
                                result.model.getFromAddressFlightNo(), result.model.getFromAddressCommingFrom(), result.model.getFromAddress(),
                                result.model.gettoAddress(), result.model.getCusomerName(), result.model.getCusomerMobile(),
                                result.model.getCusomerPhone(), result.model.getCar(), result.model.getPaymentType(), "Waiting",
                                result.model.getOneWayFare(), result.model.getReturnFare(), result.model.getFromAddressType(), result.model.gettoAddressType(),
                                result.model.getDropLat(), result.model.getDropLon(), result.model.getPickupLat(), result.model.getPickupLon(), result.model.getViaPoints(),
                                result.model.getTransactionId(), result.model.getPassengers(), result.model.getluggages(), result.model.getHandluggages());
                    }
                    if (mDialog != null)
                        mDialog.dismiss();
                    // Opens the booking list on the main activity and clears the home-visible flag
                    // before leaving this screen.
                    CommonVariables.AppMainActivity.ShowBookingList();
                    HomeFragment2.isHomeVissibel = false;
                    // The second pop leaves the user two back-stack entries back, not just one.
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                } else {
                    if (mDialog != null)
                        mDialog.dismiss();

                    Toast.makeText(getActivity(), "Unable to connect to server, Please check back again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                if (mDialog != null)
                    mDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected BookingResultModel doInBackground(BookingDetailsModel... params) {
            // With no parameter the task returns null, which onPostExecute reports as a connection
            // failure.
            if (params != null && params.length > 0) {
                // Settings are read again here for the account id instead of using the fragment's
                // myModel.
                SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
                SettingsModel settingModel = sharedPrefrenceHelper.getSettingModel();
                BookingDetailsModel model = params[0];

                BookingResultModel result = new BookingResultModel();
                result.model = model;
                try {
                    String value = "";
                    // A null note is replaced with an empty string on the shared model before it
                    // is sent.
                    if (model.getSpecialNotes() == null) {
                        model.setSpecialNotes("");
                    }
                    // Journey type is always sent as 1 with a return fare of 0.0, and both door
                    // numbers as the empty value. The account id is the settings' web id only when
                    // the payment type is Account, otherwise 0.
                    result.result = new SoapHelper.Builder(2)
                            .setMethodName(METHOD_NAME, true)
                            .addProperty("defaultClientId",
                                    CommonVariables.localid,
                                    PropertyInfo.INTEGER_CLASS)
                            .addProperty("pickupDate",
                                    model.getPickUpDate(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("pickupTime",
                                    model.getPickUpTime(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("returnDate",
                                    model.getReturnDate(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("returnTime",
                                    model.getReturnTime(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("fromAddress",
                                    model.getFromAddress(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("toAddress",
                                    model.gettoAddress(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("customerName",
                                    model.getCusomerName(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("customerPhoneNo",
                                    model.getCusomerPhone(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("customerMobileNo",
                                    model.getCusomerMobile(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("customerEmail",
                                    model.getCusomerEmail(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("vehicleName",
                                    model.getCar(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("PaymentType", model.getPaymentType(), PropertyInfo.STRING_CLASS)
                            .addProperty("specialInstruction", model.getSpecialNotes(), PropertyInfo.STRING_CLASS)
                            .addProperty("journeyType",
                                    "1",
                                    PropertyInfo.INTEGER_CLASS)
                            .addProperty("fareRate",
                                    model.getOneWayFare(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("returnFareRate",
                                    "0.0",
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("fromDoorNo", value, PropertyInfo.STRING_CLASS)
                            .addProperty("fromComing",
                                    model.getFromAddressCommingFrom(),
                                    PropertyInfo.STRING_CLASS)
                            .addProperty("toDoorNo", value, PropertyInfo.STRING_CLASS)
                            .addProperty("viaAddress", model.getViaAddString(), PropertyInfo.STRING_CLASS)
                            .addProperty("accountType", model.getPaymentType(), PropertyInfo.STRING_CLASS)
                            .addProperty("accountId", model.getPaymentType().equals("Account") ? settingModel.getAccountWebID() : 0, PropertyInfo.INTEGER_CLASS)
                            .addProperty("fromLocType", model.getFromAddressType(), PropertyInfo.STRING_CLASS)
                            .addProperty("toLocType", model.gettoAddressType(), PropertyInfo.STRING_CLASS)
                            .addProperty("transactionId", model.getTransactionId(), PropertyInfo.STRING_CLASS)
                            .addProperty("hashKey", HASHKEY_VALUE, PropertyInfo.STRING_CLASS)
                            .getResponse();
                } catch (IOException | XmlPullParserException e) {
                    // On a network or XML parse error, result.result stays null and the partly
                    // filled result is still returned.
                    e.printStackTrace();
                }
                return result;
            }
            return null;
        }
    }

    /**
     * Charges a card through the gateway method. The parameters are card number, CVV, expiry
     * month, expiry year and amount, in that order.
     */
    public class SubmitPayment extends AsyncTask<String, Void, String> {
        private static final String KEY_VEHICLE_NAME = "vehicleName";
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultClientId";
        private static final String KEY_FROM_ADDRESS = "fromAddresss";
        private static final String KEY_TO_ADDRESS = "toAddresss";
        private static final String KEY_MILES = "miles";
        private static final String Fare_TYPE = "fareType";
        private static final String KEY_VIA_POINTS = "viaPoints";
        private static final String KEY_FROM_TYPE = "fromType";
        private static final String KEY_TO_TYPE = "toType";
        /**
         * The hash property carries the client id followed by the hash constant, joined as one
         * string.
         */
        private static final String KEY_HASHKEY = "dataVal";
        private static final String Booking_information = "jsonString";
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private String METHOD_NAME_ALL = "MakePaymentByGateway";
        private String METHOD_NAME = "MakePaymentByGateway";
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Not cancelable, so the user cannot dismiss it while the charge is running.
                mDialog = new ProgressDialog(getActivity());
                mDialog.setTitle("Processing");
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
            // A null or empty reply means the SOAP call failed or returned nothing.
            if (result != null && !result.isEmpty()) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply must be a JSON object with success, authcode and message. A
                    // missing key raises JSONException, which shows the raw reply in a toast and
                    // logs it.
                    String success = jsonObject.getString("success");
                    String authcode = jsonObject.getString("authcode");
                    String message = jsonObject.getString("message");
                    // success is compared as text ignoring case, so "TRUE" also passes. Any other
                    // value shows the gateway's message and keeps the booking unpaid.
                    if (success.equalsIgnoreCase("true")) {
                        // The auth code becomes the transaction id. SaveBooking sends it, and
                        // later taps on either pay button skip the charge.
                        mBookingModel.setCreateTime(CommonVariables.getFormattedDate(calendar, 3));
                        mBookingModel.setTransactionId(authcode);
                        new SaveBooking().execute(mBookingModel);
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (ex instanceof JSONException) {
                        Toast.makeText(getActivity(), "Unable to retrieve data from server.\nError: " + result, Toast.LENGTH_SHORT).show();
                        Log.d("Server Error", result);
                    } else
                        Toast.makeText(getActivity(), "Something went wrong,  Please try again later", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Problems in getting data. Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            // Dismissed on every path, after SaveBooking has already opened its own dialog on
            // success.
            if (mDialog != null)
                mDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            cardinformation cardinfo = new cardinformation();
            // String.valueOf turns a null part into the text "null" rather than throwing.
            cardinfo.cardNumber = String.valueOf(params[0]);
            cardinfo.cv2 = String.valueOf(params[1]);
            cardinfo.expiryMonth = String.valueOf(params[2]);
            cardinfo.expiryYear = String.valueOf(params[3]);
            // The fare text is parsed to a double, so "12.50" becomes 12.5.
            cardinfo.amount = Double.parseDouble(params[4]);
            Gson gson = new Gson();
            // Gson writes the card fields as one JSON string, which is sent in the jsonString
            // property.
            String json = gson.toJson(cardinfo);
            SoapHelper.Builder builder = new SoapHelper.Builder(2);
            builder.setMethodName(METHOD_NAME, true)
                    .addProperty(KEY_DEFAULT_CLIENT_ID, CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty(Booking_information, json, PropertyInfo.STRING_CLASS)
                    .addProperty(KEY_HASHKEY, CommonVariables.clientid + HASHKEY_VALUE, PropertyInfo.STRING_CLASS);
            try {
                // Any exception from the call yields null, which onPostExecute reports as a
                // connection problem.
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Only delegates to the Fragment teardown and adds nothing of its own.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
