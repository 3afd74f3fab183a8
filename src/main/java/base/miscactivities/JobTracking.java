/*
 * Shows a live tracking screen for one booking, which is passed in as a serialised
 * BookingDetailsModel under "keyReviewBundle", with pickup, car, fare and luggage details above an
 * embedded map. Once the map is ready, onMapReady hands the route points to GetGoogleDirections
 * and starts run() on a Handler. run() polls the GetJobStatusWithPrice SOAP call every 20 seconds
 * until a driver is known. While the driver is on route, arrived, POB or STC, it sends a socket
 * request and polls AppTracking every 2 seconds to move a driver marker and refresh the ETA. Poll
 * results pass through updateStatus, which labels and colours the status and saves it locally. A
 * completed or available status stops polling and opens a rating dialogue that SubmitFeedback
 * sends on, with the driver's name and image carried over through shared preferences and a cached
 * bitmap.
 */
package base.miscactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.GetGoogleDirections;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment2;

import com.raldanix.kingscars.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.pkmmte.view.CircularImageView;
import com.support.parser.SoapHelper;
import com.support.socket.ClientSocket;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class JobTracking extends Fragment implements View.OnClickListener,
        OnMapReadyCallback, Runnable {

    /**
     * Base of the Directions web service request; AsyncTaskDirection appends the origin,
     * destination, mode and key to it.
     */
    private final String URL = "https://maps.googleapis.com/maps/api/directions/json?";
    /**
     * Status strings compared against server values; run() and updateStatus compare them through
     * toLowerCase or equalsIgnoreCase, so "ONROUTE" and "onroute" are treated alike.
     */
    public static final String COMPLETED = "Completed", Available = "available", ONROUTE = "onroute", ARRIVED = "arrived", POB = "PassengerOnBoard", STC = "SoonToClear";
    static int[] selectedcars = {R.drawable.bc_saloon_s, R.drawable.bc_estate_s, R.drawable.bc_mpv_s,
            R.drawable.bc_mpv_s};

    /**
     * The booking being tracked, read from the arguments in onCreateView; the requests, the map
     * pins and the rating payload all use its reference number and coordinates.
     */
    private BookingDetailsModel mBookingDetails;
    private SupportMapFragment mGoogleMap;
    private GoogleMap mMap;
    /**
     * Created by the first tracking reply that arrives once the map exists, then only moved; while
     * it is null, the next reply clears the map and redraws both pins.
     */
    private Marker mDriverMarker;
    /**
     * Filled by GetStatusWeb from the "status,driverId,driverName" field and from the Listener
     * field, which becomes the address ClientSocket is sent to; mDriverStatus also chooses the
     * run() branch, and GetAppTracking overwrites it with each WorkStatus.
     */
    private String mDriverStatus, mDriverId, mDriverName, mDriverIp;
    /**
     * Last driver coordinates as text, written by GetAppTracking and read by AsyncTaskDirection as
     * the route destination.
     */
    String lat, lon;
    private ProgressBar mProgressBar;
    /**
     * Created lazily wherever it is needed; it holds the per-booking driver name, driver image and
     * feedback flag.
     */
    SharedPrefrenceHelper mHelper;
    /**
     * Drives the polling loop and stays null until onMapReady, which is why Refresh and onDestroy
     * check it.
     */
    private Handler mUpdateHandler;
    TextView pickup, subPickup, textViewDistance, btnRefresh, call_driver, Car_Name, fare_txt, lugauge_txt;
    LinearLayout bookingLyt, drv_Lyt;
    CircularImageView driverImage, drivercallImage;
    ImageView CarImg;
    /**
     * Phone number for the call button, set from the tracking reply's Contact field; until then
     * the dialler opens with an empty number.
     */
    String DriverContactNo = "";
    TextView txt_payment;
    /**
     * IsFirstExecute makes GetStatusWeb call run() once, the first time a driver is assigned, so
     * tracking starts at once instead of after the pending 20-second wait.
     */
    private boolean IsFirstExecute = false, isMessageShown;
    ImageView im;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_job_tracking,
                container, false);
        // Without arguments there is no booking to show, so the fragment pops itself and returns
        // before the map is added; no polling ever starts.
        if (getArguments() == null) {
            dismiss();
            return view;
        }
        mBookingDetails = (BookingDetailsModel) getArguments().getSerializable(
                "keyReviewBundle");

        View mBack = view.findViewById(R.id.imgBack);
        mBack.setOnClickListener(this);
        pickup = (TextView) view.findViewById(R.id.txtPickupAddress);
        subPickup = (TextView) view.findViewById(R.id.subtxtPickupAddress);
        txt_payment = (TextView) view.findViewById(R.id.paymenttype);
        txt_payment.setText(mBookingDetails.getPaymentType());
        lugauge_txt = (TextView) view.findViewById(R.id.car_space_detail);
        Car_Name = (TextView) view.findViewById(R.id.carName);
        call_driver = (TextView) view.findViewById(R.id.JT_dcall);
        CarImg = (ImageView) view.findViewById(R.id.car_img);

        // A name such as "SALOON CAR" becomes "SALOON", which the image chooser below matches
        // against "Saloon" ignoring case.
        if (mBookingDetails.getCar().contains("CAR")) {
            Car_Name.setText(mBookingDetails.getCar().replace(" CAR", ""));
        } else {
            Car_Name.setText(mBookingDetails.getCar());
        }


        // Reads DriverContactNo at the moment of the click, so the latest number received from
        // tracking is used.
        call_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", DriverContactNo, null));
                startActivity(callIntent);
            }
        });

        // Picks the car drawable from the shown car name: Saloon, Estate, or the MPV group (MPV,
        // 6, 7 or 8 Seater); any other name gets the executive image.
        if (getResources() != null) {
            if (Car_Name.getText().toString().equalsIgnoreCase("Saloon")) {
                CarImg.setImageDrawable(getResources().getDrawable(R.drawable.bc_saloon_s));
            } else if (Car_Name.getText().toString()
                    .equalsIgnoreCase("Estate")) {
                CarImg.setImageDrawable(getResources().getDrawable(R.drawable.bc_estate_s));
            } else if (Car_Name.getText().toString().equalsIgnoreCase("MPV") ||
                    Car_Name.getText().toString().equalsIgnoreCase("6 Seater") ||
                    Car_Name.getText().toString().equalsIgnoreCase("7 Seater") ||
                    Car_Name.getText().toString().equalsIgnoreCase("8 Seater")) {
                CarImg.setImageDrawable(getResources().getDrawable(R.drawable.bc_mpv_s));
            } else {
                CarImg.setImageDrawable(getResources().getDrawable(R.drawable.bc_executive_s));
            }
        }

        bookingLyt = (LinearLayout) view.findViewById(R.id.b_info_lyt);
        drv_Lyt = (LinearLayout) view.findViewById(R.id.drv_info_lyt);
        driverImage = (CircularImageView) view.findViewById(R.id.driver_Image);

        // The pickup address is split in two: element 0 is shown as the main line and element 1 as
        // the sub line.
        String[] filteredAddress = HomeFragment2.getFilteredAddress(mBookingDetails
                .getFromAddress());
        pickup.setText(filteredAddress[0]);
        subPickup.setText(filteredAddress[1]);

        // The spinner stays visible until onMapReady hides it.
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        mProgressBar.setVisibility(View.VISIBLE);
        textViewDistance = (TextView) view.findViewById(R.id.textViewDistance);
        btnRefresh = (TextView) view.findViewById(R.id.btnRefresh1);
        fare_txt = (TextView) view.findViewById(R.id.fare_txt);
        btnRefresh.setOnClickListener(this);

        // The map is a child fragment placed in R.id.map; getMapAsync calls onMapReady on this
        // fragment once the map can be used.
        mGoogleMap = new SupportMapFragment();

        // Shown as passengers-luggage-hand luggage; for example, 4, 2 and 1 give "4-2-1".
        lugauge_txt.setText(mBookingDetails.getPassengers() + "-"
                + mBookingDetails.getluggages() + "-"
                + mBookingDetails.getHandluggages());

        // Prefixes the one-way fare with a pound sign and a space.
        fare_txt.setText("\u00A3 " + mBookingDetails.getOneWayFare());
        getChildFragmentManager().beginTransaction().add(R.id.map, mGoogleMap, null)
                .commit();
        mGoogleMap.getMapAsync(this);

        im = (ImageView) view.findViewById(R.id.imgBack);

        // swallow touches so they don't reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        return view;
    }

    /**
     * Pops this fragment off the back stack, returning to whatever screen opened it.
     */
    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    /**
     * Maps a server status to the label and colour of both status views, then stores it against
     * the booking reference in the local database. It returns early if the view is gone or no
     * booking is loaded, so a task result that arrives after the fragment has been detached does
     * nothing.
     */
    private void updateStatus(String status) {
        if (getView() == null || mBookingDetails == null) {
            return;
        }
        // Reassigning status here means "available" is saved to the database as "COMPLETED".
        if (status.equalsIgnoreCase(COMPLETED) || status.toLowerCase().equals(Available)) {
            status = "COMPLETED";
            ((TextView) getView().findViewById(R.id.JT_jstatus))
                    .setText("COMPLETED");

            ((TextView) getView().findViewById(R.id.status2))
                    .setText("COMPLETED");

            ((TextView) getView().findViewById(R.id.JT_jstatus)).setTextColor(ContextCompat.getColor(getActivity(), R.color.Green_textcolor));

            ((TextView) getView().findViewById(R.id.status2)).setTextColor(ContextCompat.getColor(getActivity(), R.color.Green_textcolor));
        } else if (status.toLowerCase().equalsIgnoreCase(POB)) {
            ((TextView) getView().findViewById(R.id.JT_jstatus))
                    .setText("POB");

            ((TextView) getView().findViewById(R.id.status2))
                    .setText("POB");

            ((TextView) getView().findViewById(R.id.JT_jstatus)).setTextColor(ContextCompat.getColor(getActivity(), R.color.red_textcolor));

            ((TextView) getView().findViewById(R.id.status2)).setTextColor(ContextCompat.getColor(getActivity(), R.color.red_textcolor));
        } else if (status.toLowerCase().equalsIgnoreCase(STC)) {
            ((TextView) getView().findViewById(R.id.JT_jstatus))
                    .setText("STC");

            ((TextView) getView().findViewById(R.id.status2))
                    .setText("STC");

            ((TextView) getView().findViewById(R.id.JT_jstatus)).setTextColor(ContextCompat.getColor(getActivity(), R.color.stc_color));

            ((TextView) getView().findViewById(R.id.status2)).setTextColor(ContextCompat.getColor(getActivity(), R.color.stc_color));

        } else {
            ((TextView) getView().findViewById(R.id.JT_jstatus))
                    .setText(status);

            ((TextView) getView().findViewById(R.id.status2))
                    .setText(status);
        }

        // Kept separate from the chain above so that arrived and on-route only change the colour;
        // their text was already set by the final else.
        if (status.toLowerCase().equalsIgnoreCase(ARRIVED)) {
            ((TextView) getView().findViewById(R.id.JT_jstatus)).setTextColor(ContextCompat.getColor(getActivity(), R.color.pink_textcolor));

            ((TextView) getView().findViewById(R.id.status2)).setTextColor(ContextCompat.getColor(getActivity(), R.color.pink_textcolor));
        } else if (status.toLowerCase().equalsIgnoreCase(ONROUTE)) {
            ((TextView) getView().findViewById(R.id.JT_jstatus)).setTextColor(ContextCompat.getColor(getActivity(), R.color.Yellow_textcolor));

            ((TextView) getView().findViewById(R.id.status2)).setTextColor(ContextCompat.getColor(getActivity(), R.color.Yellow_textcolor));
        }

        // Runs on every poll, so the local booking record follows each status change.
        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(
                getActivity()));
        db.UpdateBookingStatus(status, mBookingDetails.getRefrenceNo());
    }

    /**
     * Removes any queued run() so polling stops when the fragment is destroyed; before onMapReady
     * there is nothing to remove.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Back goes to the booking list when the argument stored under the key "false" is the text
        // "true"; otherwise it just pops the back stack.
        if (v.getId() == R.id.imgBack) {
            if ("true".equals(getArguments().getString("false"))) {
                CommonVariables.AppMainActivity.ShowBookingList();
                dismiss();
            } else {
                getFragmentManager().popBackStack();
            }
        }
        // Refresh re-runs the poll at once; run() first removes the pending callback, so the
        // schedule restarts rather than doubling. Before the map is ready it does nothing.
        if (v.getId() == R.id.btnRefresh1) {
            if (mUpdateHandler != null) {
                run();
            }
        }
    }

    /**
     * Hides the spinner, passes the booked route to GetGoogleDirections and starts polling. The
     * points are ordered pickup, then drop, then any via points appended after the drop.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        try {
            mProgressBar.setVisibility(View.GONE);
            ArrayList<String> mPoints = new ArrayList<String>();
            mPoints.add(mBookingDetails.getPickupLat() + ","
                    + mBookingDetails.getPickupLon());
            mPoints.add(mBookingDetails.getDropLat() + ","
                    + mBookingDetails.getDropLon());
            if (mBookingDetails.getViaPoints() != null
                    && !mBookingDetails.getViaPoints().isEmpty()) {
                for (String vPonts : mBookingDetails.getViaPoints()) {
                    mPoints.add(vPonts);
                }
            }
            // The point list is copied into a String array for execute.
            String[] referencePoints = new String[mPoints.size()];
            for (int i = 0; i < mPoints.size(); i++) {
                referencePoints[i] = mPoints.get(i);
            }
            mMap = map;

            GetGoogleDirections googleDirections = new GetGoogleDirections(
                    getActivity(), mMap, true);

            googleDirections
                    .setMilageListener(new GetGoogleDirections.GoogleDirectionsMilageCallback() {
                        @Override
                        public void setMilage(String distance) {
                            if (distance != null) {
                                try {
                                    // The duration lies between "time is " and " and total", the
                                    // mileage after "journey is " (as HomeFragment2 reads it).
                                    String duration = distance.substring(distance.indexOf("time is ") + 8,
                                            distance.indexOf(" and total"));
                                    // For example, "...time is 15 mins and total ... journey is
                                    // 4,2 miles." gives the duration "15 mins"; the comma becomes
                                    // a dot, 4.2 is parsed, and the view reads "ETA : 15 mins,4.2
                                    // miles". Text in any other shape throws and is only logged.
                                    Double mMiles = Double.parseDouble(distance.replace(",", ".")
                                            .split("journey is ")[1].replace(" miles.", ""));
                                    textViewDistance.setText("ETA : "
                                            + duration + "," + new DecimalFormat(
                                            "##.# miles").format(mMiles));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
            googleDirections.execute(referencePoints);
            mUpdateHandler = new Handler();
            // Polling starts immediately once the map is ready. Before this, mUpdateHandler is
            // null, which is why Refresh checks it.
            mUpdateHandler.post(this);
        } catch (NullPointerException npe) {
            // If the booking or the views are null, the exception is only logged; when it is
            // thrown before the handler is created, no polling starts.
            npe.printStackTrace();
        }
    }

    /**
     * One poll step, posted by the Handler and also called directly by Refresh and by
     * GetStatusWeb. It first drops any queued copy of itself so only one schedule exists, then
     * branches on mDriverStatus. Active states poll the driver every 2 seconds. Completed or
     * available ends the loop with the completion dialogs. Any other value, including null before
     * a driver is known, polls the job status every 20 seconds.
     */
    @Override
    public void run() {
        if (mUpdateHandler != null)
            mUpdateHandler.removeCallbacks(this);
        // while the driver is on the job, poll the driver's position; otherwise poll the job status
        if (mDriverStatus != null && !mDriverStatus.isEmpty()
                && (mDriverStatus.toLowerCase().equals(ONROUTE) ||
                mDriverStatus.toLowerCase().equals(ARRIVED) ||
                mDriverStatus.equalsIgnoreCase(POB) || mDriverStatus.equalsIgnoreCase(STC)
        )) {
            // Without a driver address no request is sent, but the 2-second repost below still
            // keeps the loop going.
            if (mDriverIp != null && !mDriverIp.isEmpty()) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                // For example, driver 12 on booking 345 gives "request app
                // tracking=12=driverName=345=json".
                String mMessage = "request app tracking=" + mDriverId + "="
                        + mDriverName + "=" + mBookingDetails.getRefrenceNo()
                        + "=json";
                // The socket request is sent before GetAppTracking starts, and the spinner is
                // shown only around this call.
                ClientSocket.process(mMessage, mDriverIp);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                GetAppTracking mAppTracking = new GetAppTracking();
                mAppTracking.execute();
            }
            mUpdateHandler.postDelayed(this, 2000);
        } else if (mDriverStatus != null && (mDriverStatus.equalsIgnoreCase(COMPLETED) || mDriverStatus.toLowerCase().equals(Available))) {

            // A completed or available status posts no further run, so polling stops here. The
            // rating dialogue is opened first and the "Job Completed" alert is shown over it; OK
            // closes only the alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setTitle("Job Completed");
            builder.setMessage("Your booking has been completed.");
            builder.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

            showRatingsDialogue();
            builder.show();
        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            // The job status query runs while no driver is active; its result may set
            // mDriverStatus and switch the next run() to tracking.
            GetStatusWeb mStatusWeb = new GetStatusWeb();
            mStatusWeb.execute();
            mUpdateHandler.postDelayed(this, 20000);
        }
    }

    /**
     * Gets the driving distance and time from the pickup to the driver's last position from the
     * Directions web service and shows them as the ETA line. Any failure, including missing
     * coordinates or an empty routes array, is swallowed and leaves miles null, so nothing is
     * shown.
     */
    private class AsyncTaskDirection extends AsyncTask<Void, Void, Void> {
        Double miles;
        String distance;
        String duration;

        @Override
        protected Void doInBackground(Void... params) {

            // The pickup latitude and the driver coordinates pass through parseDouble, so
            // non-numeric text throws and is swallowed below; the pickup longitude is used as
            // text.
            String url = URL + "origin="
                    + Double.parseDouble(mBookingDetails.getPickupLat()) + ","
                    + mBookingDetails.getPickupLon() + "&destination="
                    + Double.parseDouble(lat) + ","
                    + Double.parseDouble(lon) + "&sensor=true&mode=driving&key=" + CommonVariables.GOOGLE_API_KEY;
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {
                URL mURL = new URL(url);
                urlConnection = (HttpURLConnection) mURL.openConnection();
                urlConnection.connect();
                in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer();

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String data = buffer.toString();
                JSONObject jObject = new JSONObject(data);
                // Only the first route and its first leg are read; distance.value is in metres,
                // and duration.text is already readable text.
                JSONArray routeArray = jObject.getJSONArray("routes");
                JSONObject routes = routeArray.getJSONObject(0);

                JSONArray legs = routes.getJSONArray("legs");
                JSONObject firstLeg = legs.getJSONObject(0);

                JSONObject distOb = firstLeg.getJSONObject("distance");
                JSONObject timeOb = firstLeg.getJSONObject("duration");

                distance = distOb.getString("value");
                duration = timeOb.getString("text");
                // Converts metres to miles at 1609 per mile; for example, 20000 gives about 12.43.
                miles = Double.valueOf(distance) / 1609;
                reader.close();

            } catch (Exception e) {

            } finally {
                // Closes the stream and the connection whether or not parsing succeeded.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // isAdded guards against the fragment having been removed while the request ran. The
            // "##.#" pattern drops a zero fraction, so 10.0 shows as "10 miles" and 12.43 as "12.4
            // miles".
            if (miles != null && isAdded()) {
                textViewDistance.setVisibility(View.VISIBLE);
                textViewDistance.setText("ETA : " + duration + ","
                        + new DecimalFormat("##.# miles").format(miles));
            }
        }

    }

    /**
     * Queries the job status SOAP method for this booking and turns the reply into driver details
     * and a status. A non-empty DriverStatus means a driver is assigned: the booking panel is
     * swapped for the driver panel, the status is applied and, once only, run() is called so
     * tracking begins at once. An empty DriverStatus falls back to BookingStatus.
     */
    public class GetStatusWeb extends AsyncTask<Void, Void, String> {
        private static final String METHOD_NAME = "GetJobStatusWithPrice";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            // Only replies that look like a JSON object are parsed; anything else, null included,
            // leaves the state unchanged, and parse errors are dropped.
            if (result != null && !result.isEmpty() && result.startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(result);
                    String bookingStatus = json.getString("BookingStatus");
                    ArrayList<String> mArrayList = new ArrayList<String>();
                    mArrayList.add(json.getString("BookingStatus"));
                    mArrayList.add(json.getString("Fares"));
                    mArrayList.add(json.getString("DriverStatus"));
                    mArrayList.add(json.getString("Listener"));
                    // "DriverStatus" holds "status,driverId,driverName"
                    if (!mArrayList.get(2)
                            .equals("")) {
                        // For example, "onroute,12,Name" sets status onroute, id 12 and name Name;
                        // fewer than three parts leaves everything unchanged.
                        String[] driverStatusParts = mArrayList.get(2).split(
                                ",");
                        if (driverStatusParts != null && driverStatusParts.length >= 3) {
                            mDriverStatus = driverStatusParts[0];
                            mDriverId = driverStatusParts[1];
                            mDriverName = driverStatusParts[2];
                            // The Listener field becomes the address that run() sends the socket
                            // request to.
                            mDriverIp = mArrayList
                                    .get(3);

                            if (getView() != null) {
                                ((TextView) getView().findViewById(R.id.JT_dname))
                                        .setText(mDriverName);

                                if (bookingLyt.getVisibility() == View.VISIBLE)
                                    bookingLyt.setVisibility(View.GONE);
                                if (drv_Lyt.getVisibility() == View.GONE)
                                    drv_Lyt.setVisibility(View.VISIBLE);

                                ((TextView) getView().findViewById(R.id.JT_dname))
                                        .setText(mDriverName);

                                updateStatus(mDriverStatus);
                                if (!IsFirstExecute) {
                                    IsFirstExecute = true;
                                    run();
                                }
                            }
                        }
                    } else {
                        // Stored as well, so run() can see a completed status and stop polling
                        // even if no driver was ever assigned.
                        mDriverStatus = bookingStatus;
                        updateStatus(bookingStatus);
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String mResponce = null;
            try {
                // The request carries the client id and the booking reference as integers; IO, XML
                // and null errors are logged and return null.
                SoapHelper.Builder mBuilder = new SoapHelper
                        .Builder(2);
                mBuilder.setMethodName(METHOD_NAME, true)
                        .addProperty("defaultClientId",
                                CommonVariables.localid,
                                PropertyInfo.INTEGER_CLASS)
                        .addProperty("refNo",
                                mBookingDetails.getRefrenceNo(),
                                PropertyInfo.INTEGER_CLASS)
                        .addProperty("hashKey",
                                "", PropertyInfo.STRING_CLASS);
                mResponce = mBuilder.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            return mResponce;
        }
    }

    /**
     * Fetches the driver's live position and details through the AppTracking SOAP call, then
     * updates the name, vehicle, status, marker, camera, ETA and driver image. The reply is read
     * as JSON, or as "=" separated text if that fails; the values it sets feed AsyncTaskDirection
     * and the rating dialogue.
     */
    public class GetAppTracking extends AsyncTask<Void, Void, String> {
        private static final String METHOD_NAME = "AppTracking";
        /**
         * These start empty, so a reply without them skips the name, vehicle and image updates.
         */
        String DriverName = "", DriverImage = "", Vehichle = "", mLoactionName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (result != null && !result.isEmpty()) {
                JSONObject jsonObject;
                String Workstatus = "";
                try {
                    jsonObject = new JSONObject(result);
                    lat = jsonObject.getString("Latitude");
                    lon = jsonObject.getString("Longitude");
                    Workstatus = jsonObject.getString("WorkStatus");
                    mLoactionName = jsonObject.getString("LocationName");
                    DriverImage = jsonObject.getString("DriverImage");
                    DriverContactNo = jsonObject.getString("Contact");
                    DriverName = jsonObject.getString("DriverName");
                    Vehichle = jsonObject.getString("Vehicle");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // fall back to the plain "lat=lon=status=location[=image]" format
                    String[] messages = result.split("=");
                    // Fewer than four parts leaves the earlier values in place.
                    if (messages != null && messages.length >= 4) {
                        lat = messages[0];
                        lon = messages[1];
                        Workstatus = messages[2];
                        mLoactionName = messages[3];
                        DriverImage = "";
                        if (messages.length >= 5) {
                            DriverImage = messages[4];
                        }
                    }
                }
                if (!DriverName.equals("") && getView() != null) {
                    ((TextView) getView().findViewById(R.id.JT_dname)).setText(DriverName);
                }
                // Vehicle text has the form model|plate|colour: "M|P|C" gives "M (C)" over "Plate
                // : P", and two parts give "M" over "Plate No: P". A single part throws and is
                // ignored after the text size has already been set.
                if (!Vehichle.equals("")) {
                    String[] vehicleInfo = Vehichle.split("\\|");

                    try {
                        Car_Name.setTextSize(14);
                        if (vehicleInfo.length > 2)
                            Car_Name.setText(vehicleInfo[0] + " (" + vehicleInfo[2] + ")" + "\n" + "Plate : " + vehicleInfo[1]);
                        else
                            Car_Name.setText(vehicleInfo[0] + "\n" + "Plate No: " + vehicleInfo[1]);
                    } catch (Exception ev) {

                    }
                }

                // The tracked WorkStatus replaces mDriverStatus, so a completed status here makes
                // the next run() end polling.
                mDriverStatus = Workstatus;
                updateStatus(Workstatus);
                try {
                    double mDriverLatitude = Double.parseDouble(lat);
                    double mDriverLongitude = Double.parseDouble(lon);

                    // The first position that arrives after the map exists clears everything drawn
                    // on the map. It then adds the pickup pin and a driver marker titled with the
                    // driver's name, with the location name as its snippet.
                    if (mDriverMarker == null && mMap != null) {
                        mMap.clear();
                        LatLng mDriverLatLng = new LatLng(mDriverLatitude,
                                mDriverLongitude);
                        LatLng mPassengerLatLng = new LatLng(Double
                                .parseDouble(mBookingDetails.getPickupLat()), Double
                                .parseDouble(mBookingDetails.getPickupLon()));
                        mMap.addMarker(new MarkerOptions().position(mPassengerLatLng)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.bc_passengerpin)));
                        mDriverMarker = mMap
                                .addMarker(new MarkerOptions()
                                        .position(mDriverLatLng)
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.avcar))
                                        .title("Driver :" + mDriverName)
                                        .snippet(mLoactionName));
                        mDriverMarker.showInfoWindow();
                    }
                    // Every poll moves the marker, centres the camera on the driver at zoom 12 and
                    // starts a fresh ETA request.
                    if (mDriverMarker != null) {
                        mDriverMarker.setPosition(new LatLng(mDriverLatitude,
                                mDriverLongitude));
                        CameraUpdate cameraUpdate = CameraUpdateFactory
                                .newLatLngZoom(new LatLng(mDriverLatitude,
                                        mDriverLongitude), 12);
                        mMap.animateCamera(cameraUpdate);

                        AsyncTaskDirection mDirection = new AsyncTaskDirection();
                        mDirection.execute();
                        // The image URL and name are saved under keys suffixed with the booking
                        // reference, and showRatingsDialogue reads them back.
                        if (DriverImage != null && DriverImage.length() > 0) {
                            if (mHelper == null)
                                mHelper = new SharedPrefrenceHelper(getActivity());
                            mHelper.putVal("driverImage_" + mBookingDetails.getRefrenceNo(), DriverImage);
                            mHelper.putVal("driverName_" + mBookingDetails.getRefrenceNo(), DriverName);
                            driverImage.setVisibility(View.VISIBLE);
                            new DownloadImage().execute(DriverImage);
                        }
                    }
                } catch (NumberFormatException ex) {
                    // Unparseable coordinates skip the map and image updates; the status and name
                    // were already applied.
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Requests tracking for mDriverId; errors are logged and give null, which onPostExecute
         * ignores.
         */
        @Override
        protected String doInBackground(Void... params) {
            String mResponce = null;

            try {
                SoapHelper.Builder mBuilder = new SoapHelper.Builder(
                        2).setMethodName(METHOD_NAME,
                        true);
                mBuilder.addProperty("defaultClientId",
                        CommonVariables.localid,
                        PropertyInfo.INTEGER_CLASS);
                mBuilder.addProperty("driverId",
                        mDriverId,
                        PropertyInfo.INTEGER_CLASS);
                mBuilder.addProperty("hashKey",
                        "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS);
                mResponce = mBuilder.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            return mResponce;
        }
    }

    /**
     * Draws the bitmap into a new 100 by 100 ARGB bitmap clipped to a circle centred at 49.5, 49.5
     * with radius 50, leaving the corners transparent. The source is stretched to fill the square
     * whatever its size.
     */
    public static Bitmap getRoundedRectBitmap(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Rect rect = new Rect(0, 0, 100, 100);

        final Path path = new Path();
        path.addCircle(
                (float) (100 - 1) / 2,
                (float) (100 - 1) / 2,
                (float) Math.min(100,
                        100) / 2, Path.Direction.CCW);

        canvas.clipPath(path);

        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect,
                null);
        return result;
    }

    /**
     * Downloads a driver image, scales it to 100 by 100 and crops it round. Built with no
     * arguments, it fills the screen's driverImage and caches the result in DrvBitmap; built with
     * true and a view, it fills that view, as the rating dialogue does.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        CircularImageView drvImage;
        boolean isDialogue = false;

        DownloadImage() {
        }

        DownloadImage(boolean dialog, CircularImageView imageView) {
            isDialogue = dialog;
            drvImage = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... paramString) {
            try {
                String mImage = paramString[0];
                InputStream in = new URL(mImage).openConnection().getInputStream();
                Bitmap mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
                // A stream that does not decode gives the bundled default driver image instead;
                // URL or network errors return null, which onPostExecute also replaces with the
                // default.
                if(mIcon11 ==null){
                    return BitmapFactory.decodeResource(getResources(), R.drawable.bc_driver_img);
                }else{
                    Bitmap mBitmap = Bitmap.createScaledBitmap(mIcon11, 100,
                            100, true);
                    return getRoundedRectBitmap(mBitmap);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isDialogue && drvImage != null) {
                if (result == null) {
                    // The getActivity and getResources checks stop a result that arrives after the
                    // fragment has left from touching resources.
                    if (getActivity() != null && getResources() != null) {
                        drvImage.setImageDrawable(getResources().getDrawable(R.drawable.bc_driver_img));
                    }
                } else if (getActivity() != null && result.equals("null")) {
                    if (getResources() != null) {
                        drvImage.setImageDrawable(getResources().getDrawable(R.drawable.bc_driver_img));
                    }
                } else {
                    if (getActivity() != null && getResources() != null) {
                        drvImage.setImageBitmap(result);
                    }
                }
            } else {
                if (result == null) {
                    if (getActivity() != null && getResources() != null) {
                        driverImage.setImageDrawable(getResources().getDrawable(R.drawable.bc_driver_img));
                    }
                } else if (getActivity() != null && result.equals("null")) {
                    if (getResources() != null) {
                        driverImage.setImageDrawable(getResources().getDrawable(R.drawable.bc_driver_img));
                    }
                } else {
                    if (getActivity() != null && getResources() != null) {
                        driverImage.setImageBitmap(result);
                        // Cached so the rating dialogue can show the image without downloading it
                        // again.
                        DrvBitmap = result;
                    }
                }
            }
        }
    }

    /**
     * Last driver image downloaded for the main screen, or null when none has loaded.
     */
    Bitmap DrvBitmap = null;

    /**
     * Opens a non-cancellable rating dialogue, so it closes only through Submit or Skip. The
     * reference, driver name and image come from the booking and from the preference values
     * GetAppTracking saved. A missing name or image hides that view, and the cached DrvBitmap is
     * preferred over a new download.
     */
    public void showRatingsDialogue() {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(R.layout.rating_popup);
        ScaleRatingBar simpleRatingBar = alertDialog.findViewById(R.id.simpleRatingBar);// initiate a rating bar
        final TextView submitfeedback = alertDialog.findViewById(R.id.donefeedback);
        final TextView refNo = alertDialog.findViewById(R.id.txtReference);
        final TextView drvName = alertDialog.findViewById(R.id.rat_drvName);// initiate a driver name
        final CircularImageView DriverImage = alertDialog.findViewById(R.id.rat_drvImg);// initiate a driver image

        refNo.setText("Ref No: " + mBookingDetails.getRefrenceNo());

        final EditText feedbackedit = alertDialog.findViewById(R.id.feedbackinp);

        if (mHelper == null)
            mHelper = new SharedPrefrenceHelper(getActivity());
        String drvImg = mHelper.getVal("driverImage_" + mBookingDetails.getRefrenceNo());
        String driverName = mHelper.getVal("driverName_" + mBookingDetails.getRefrenceNo());

        if (driverName.equals("")) {
            drvName.setVisibility(View.GONE);
        } else {
            // restoring the driver name
            drvName.setText(driverName);
        }

        if (DrvBitmap != null) {
            // restoring the driver image
            DriverImage.setImageBitmap(DrvBitmap);
        } else {
            if (drvImg.equals("")) {
                DriverImage.setVisibility(View.GONE);

            } else {
                new DownloadImage(true, DriverImage).execute(drvImg);
            }
        }

        // Submit copies the typed text into feedbacktxt before SubmitFeedback starts, because the
        // task reads that field rather than taking arguments; the dialogue closes at once.
        submitfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbacktxt = feedbackedit.getText().toString();
                new SubmitFeedback().execute();
                alertDialog.dismiss();
            }
        });

        TextView skip = alertDialog.findViewById(R.id.skipfeedback);
        // Skip marks this booking's feedback as given under "isfeedback_" plus the reference, the
        // same key a successful submit writes, then returns to the booking list and pops this
        // fragment.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (mHelper == null) {
                    mHelper = new SharedPrefrenceHelper(getActivity());
                }

                mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
                CommonVariables.AppMainActivity.ShowBookingList();
                dismiss();
            }
        });


        // Keeps whole stars only; a rating of 3.5 is stored as 3.
        simpleRatingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar simpleRatingBar, float rating) {
                ratings = (int) rating;
            }
        });

        alertDialog.show();
    }

    /**
     * ratings starts at 1, which is sent if the bar is never changed; SubmitFeedback reads both
     * fields.
     */
    int ratings = 1;
    String feedbacktxt = "";

    /**
     * Sends the rating and text to the SaveCustomerReviews SOAP method as one JSON string behind a
     * progress dialog, then returns to the booking list and closes this fragment whatever the
     * result.
     */
    private class SubmitFeedback extends AsyncTask<String, Void, String> {
        private static final String Booking_information = "jsonString";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private ProgressDialog mDialog;
        private String METHOD_NAME = "SaveCustomerReviews", METHOD_NAME_ALL = "SaveCustomerReviews";

        public SubmitFeedback() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setTitle("Saving Feedback");
                mDialog.setMessage("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A non-empty reply marks the booking as reviewed; an empty or null reply only returns
            // to the list.
            if (result != null && !result.isEmpty()) {
                try {
                    if (mHelper == null) {
                        mHelper = new SharedPrefrenceHelper(getActivity());
                    }

                    mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
                    CommonVariables.AppMainActivity.ShowBookingList();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                CommonVariables.AppMainActivity.ShowBookingList();

            }
            // Pops this fragment in both cases, after the booking list has been requested.
            dismiss();
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... Params) {
            String mResponce = null;

            // The name and email for the review come from the saved settings; the location is the
            // booking's destination address.
            mHelper = new SharedPrefrenceHelper(getActivity());
            SettingsModel model = mHelper.getSettingModel();

            feedbackinformation finf = new feedbackinformation();
            finf.BookingReference = mBookingDetails.getRefrenceNo();
            finf.ClientName = model.getName();
            finf.Email = model.getEmail();
            finf.Location = mBookingDetails.gettoAddress();
            finf.Message = feedbacktxt;
            finf.Rating = ratings;
            // For a settings name N, the title is "N_Review From Customer App".
            finf.Title = model.getName() + "_Review From Customer App";

            // Gson turns the review object's fields into the JSON text sent under "jsonString".
            String feedbackJson = new Gson().toJson(finf);
            SoapHelper.Builder mBuilder = new SoapHelper.Builder(
                    2);
            mBuilder.setMethodName(METHOD_NAME, true)
                    .addProperty(KEY_DEFAULT_CLIENT_ID, CommonVariables.clientid, PropertyInfo.LONG_CLASS).addProperty(KEY_HASHKEY, HASHKEY_VALUE, PropertyInfo.STRING_CLASS)
                    .addProperty(Booking_information, feedbackJson, PropertyInfo.STRING_CLASS);
            try {
                mResponce = mBuilder.getResponse();
            } catch (Exception ex) {
                // A failed call still marks the booking as reviewed and returns null, so
                // onPostExecute then only goes back to the list.
                ex.printStackTrace();
                if (mHelper == null) {
                    mHelper = new SharedPrefrenceHelper(getActivity());
                }

                mHelper.putVal("isfeedback_" + mBookingDetails.getRefrenceNo(), "1");
            }
            return mResponce;
        }
    }
}
