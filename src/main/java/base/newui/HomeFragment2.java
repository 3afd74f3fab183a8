/*
 * Runs the booking home screen: a map whose centre pin picks addresses, rows for pickup and
 * dropoff, a via list, and the quote and booking flow that follows. The AddressModel tags on the
 * pickup and dropoff text views are the shared state every step reads. setCurrentLocation commits
 * an address into one of them, then Picklocation and onAddressChangeListener redraw the map. The
 * mileage callback of GetGoogleDirections starts GetQuote, whose fare SaveBooking needs before it
 * sends the booking. Camera idle events reverse-geocode the map centre through mCameraMoveCallback
 * unless the static flags isChooseFromList or firstLoad hold it off. onMapReady follows the
 * getMapAsync call in onCreateView and relies on the views and tags set there, and onDestroy
 * writes the tags back into the host intent for the next instance to read.
 */
package base.newui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.OnSetResult;
import base.adapters.ViaListViewAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.InfoActivity;
import base.mainactivities.MainActivityNew;
import base.mainactivities.PaymentActivity;
import base.miscactivities.BookingInformation;
import base.miscactivities.ConfirmedBooking;
import base.miscactivities.DoorNo;
import base.miscactivities.NewBookingDetails;
import base.miscactivities.PickupDateTimeRebook;
import base.miscactivities.ViaAddresses;
import base.miscutilities.AddressModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.CardJudoModel;
import base.miscutilities.GetGoogleDirections;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.miscutilities.VehicleModel;

import com.raldanix.kingscars.BuildConfig;
import com.raldanix.kingscars.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.judopay.RegisterCardActivity;
import com.judopay.model.Receipt;
import com.support.google.GeocoderHelperClass;
import com.support.parser.NearByJSONParser;
import com.support.parser.SoapHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class HomeFragment2 extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, View.OnClickListener, OnSetResult, FragmentManager.OnBackStackChangedListener {

    /**
     * The location keys name extras on the host activity's intent. onCreateView reads them when no
     * pickDetail argument is given, and onDestroy writes the current pickup, dropoff, via list and
     * time back under them, so the next instance starts where this one stopped.
     */
    public static final String KEY_TO_LOCATION = "keyToLocation";
    public static final String KEY_FROM_LOCATION = "keyFromLocation";
    public static final String KEY_VIA_LOCATION = "keyViaLocation";
    /**
     * onDestroy writes this extra as the pickup date and time joined by a slash, or as an empty
     * string when no date was chosen.
     */
    public static final String KEY_TIME = "keyTimeStatus";
    public static final String KEY_Driver_LOCATION = "Driverlocation";
    /**
     * These three keys name the extras setResult reads from an address chooser: the address text
     * and its latitude and longitude as strings, which are parsed with Double.parseDouble.
     */
    public static final String KEY_RESULT_BOOKING = "result";
    public static final String KEY_RESULT_LATITUDE = "lat";
    public static final String KEY_RESULT_LONGITUDE = "lon";
    public static final String KEY_SELECTED_VEHICLE = "selectedvehicle";
    public static final String KEY_QUOTEDBOOKING = "quotedbooking";
    /**
     * Tag of the child MilageFragment. The mileage callback adds the fragment under it, and
     * onAddressChangeListener looks it up to remove it before a new route is requested, so the old
     * mileage box goes first.
     */
    private static final String KEY_MILAGE = "keyMilage";
    private static final String CONFIG_CLIENT_ID = "";
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final String TAG = "test";
    public static String CurrSelectedCar = "";
    /**
     * Written by onActivityResult from a place autocomplete result; being static, the values are
     * shared by every instance of the fragment.
     */
    public static double lats, lons;//for autocomplete
    public static String address;//for autocomplete
    private OnSetResult mListener;
    public static final String TAG_HOME_STACK = "homeStack";
    /**
     * Tag that onClick checks before adding the info screen, so repeated taps on the info button
     * add it only once while it is present.
     */
    public static final String TAG_INFO = "infofrag";
    public boolean isQoutedFlag = false;
    /**
     * Created in onCreate. onMarkerClick posts BounceAnimation runnables on it and removes the
     * previous one first, so only one bounce runs at a time.
     */
    private Handler mBounceHandler = null;
    /**
     * Stays true until a map gesture, the my-location button or a map-choose result clears it.
     * While it is true, camera idle skips reverse geocoding and drivelocation may draw the pickup
     * marker.
     */
    public boolean firstLoad = true;
    AllDriver data;
    public ImageView Dfave_icon;
    /**
     * Collects the booking as the screen is used: car and capacities, payment type, pickup date
     * and time, fare and via strings. The SaveBooking method adds customer and address details and
     * hands it to the SaveBooking task.
     */
    BookingDetailsModel bookingDetailsModel;
    View locationButton;
    double fir;
    SupportMapFragment frag;
    JSONObject obj;
    AddressModel from;
    JSONArray array;
    List<Timeset> beane;
    SoapHelper.Builder builder1;
    String locat;
    Context context;
    TextView fare_txt;
    double firstdiv;
    private RelativeLayout card2Lyt;
    RelativeLayout cardLyt;
    RelativeLayout cashLyt;
    private TextView ETA_txt;
    /**
     * Latest candidate address, from camera reverse geocoding, a chooser result or the door number
     * dialog. It stays uncommitted until setCurrentLocation or the dropoff done button copies it
     * into a row's tag.
     */
    private AddressModel mCurrentLocation;
    private TextView mFromText, mFromSubText, mToText, mtoSubText, pickLoc, paymentMode;
    private Runnable mAnimation;
    /**
     * Reverse-geocodes the camera target and shows it in the dropoff row, or in the pickup row
     * while setFromaddress is true. It is posted on mCameraHandler from camera idle and at the end
     * of setCurrentLocation.
     */
    private Runnable mCameraMoveCallback = new Runnable() {
        @Override
        public void run() {
            try {
                GeocoderHelperClass geocoderHelper;
                // When an address was picked from a list or a route is complete, the map centre
                // must not overwrite it, so nothing runs.
                if (isChooseFromList == false) {
                    if (setFromaddress == false) {
                        TextView hintMapText = (TextView) getView().findViewById(R.id.txtCurrentLocation);
                        // The placeholder stays if the geocoder returns an empty address, because
                        // the callback then changes nothing.
                        mToText.setText("Loading....");
                        mtoSubText.setText("Getting Location...");

                        // Geocoding needs both a platform geocoder and a network; the cast assumes
                        // the host activity is MainActivityNew.
                        if (Geocoder.isPresent() && ((MainActivityNew) getActivity()).isNetworkAvailable()) {
                            // The target is read once here and passed to execute, so camera moves
                            // after this point do not change this lookup.
                            final CameraPosition cameraPosition = mMap.getCameraPosition();
                            geocoderHelper = new GeocoderHelperClass(getActivity());
                            geocoderHelper.setResultInterface(new GeocoderHelperClass.SetResult() {
                                @Override
                                public void onGetResult(List<Address> addressList) {
                                    // Only the first geocoder result is used;
                                    // ViaListViewAdapter.getAddressAsString turns it into the
                                    // one-line text shown and compared below.
                                    String address = ViaListViewAdapter.getAddressAsString(addressList.get(0));
                                    if (address != null && !address.isEmpty()) {
                                        // The candidate is replaced before the rows change, so the
                                        // dropoff done button commits the address that is being
                                        // displayed.
                                        mCurrentLocation = new AddressModel(addressList.get(0), "Address");
                                        // The literal text "null" is treated as no address and
                                        // falls to the error message in the else branch.
                                        if (address != null && !address.equals("null") && !address.equals("")) {
                                            if (mToText.getVisibility() == View.GONE) {
                                                mToText.setVisibility(View.VISIBLE);
                                            }
                                            // The text splits at its first comma only. For
                                            // example, "12 High St, Town, AB1 2CD" shows "12 HIGH
                                            // ST" on the main line and " TOWN, AB1 2CD" on the sub
                                            // line.
                                            if (address.contains(",")) {
                                                String[] temp = address.split(",", 2);
                                                mToText.setText(temp[0].toUpperCase(Locale.US));
                                                if (temp.length > 1 && temp[1] != null && !temp[1].equals("")) {
                                                    mtoSubText.setText(temp[1].toUpperCase(Locale.US));

                                                    if (mtoSubText.getVisibility() == View.GONE) {
                                                        mtoSubText.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    mtoSubText.setVisibility(View.GONE);
                                                }
                                            } else {

                                                mToText.setText(address.toUpperCase(Locale.US));
                                                mtoSubText.setVisibility(View.GONE);
                                            }
                                            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                                            DatabaseOperations databaseOperations = new DatabaseOperations(databaseHelper);
                                            // The star is filled only when the full address text
                                            // equals a saved favourite name. alreadInFavDrop then
                                            // tells the star's click handler to offer deletion
                                            // instead of insertion.
                                            ArrayList<String> favList = databaseOperations.getFavAdressNames();
                                            if (getActivity() != null && getActivity().getResources() != null) {
                                                if (favList.size() > 0 && favList.contains(address)) {
                                                    Dfave_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar));
                                                    alreadInFavDrop = true;
                                                } else {
                                                    alreadInFavDrop = false;
                                                    Dfave_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar2));
                                                }
                                            }
                                        } else {
                                            // When the address text is "null", the main line is
                                            // hidden and the sub line carries the message.
                                            mToText.setVisibility(View.GONE);
                                            mtoSubText.setText("Unable to find address. Please try again");
                                            if (mtoSubText.getVisibility() == View.GONE) {
                                                mtoSubText.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            });
                            geocoderHelper.execute(cameraPosition.target.latitude,
                                    cameraPosition.target.longitude);

                        } else {
                            // Without a geocoder or network the candidate is cleared, so a later
                            // tap on the dropoff done button clears the dropoff tag.
                            mToText.setVisibility(View.GONE);
                            mtoSubText.setText("Cannot find address. Please check internet connection.");
                            mCurrentLocation = null;
                        }
                    } else {
                        mFromText.setText("Loading....");
                        mFromSubText.setText("Getting Location...");
                        if (Geocoder.isPresent() && ((MainActivityNew) getActivity()).isNetworkAvailable()) {
                            final CameraPosition cameraPosition = mMap.getCameraPosition();
                            geocoderHelper = new GeocoderHelperClass(getActivity());
                            geocoderHelper.setResultInterface(new GeocoderHelperClass.SetResult() {
                                @Override
                                public void onGetResult(List<Address> addressList) {

                                    String address = ViaListViewAdapter.getAddressAsString(addressList.get(0));
                                    if (address != null && !address.isEmpty()) {
                                        mCurrentLocation = new AddressModel(addressList.get(0), "Address");
                                        if (address != null && !address.equals("null") && !address.equals("")) {
                                            if (mFromText.getVisibility() == View.GONE) {
                                                mFromText.setVisibility(View.VISIBLE);
                                            }
                                            // In pickup mode the geocoded point also becomes the
                                            // pickup coordinates that drivelocation centres on and
                                            // marks.
                                            latpick = mCurrentLocation.address.getLatitude();
                                            longpick = mCurrentLocation.address.getLongitude();

                                            driverlat = String.valueOf(latpick);
                                            driverlog = String.valueOf(longpick);
                                            latdriver = String.valueOf(latpick);
                                            longdriver = String.valueOf(longpick);
                                            pickup = address;
                                            // Cancelling the previous driver task keeps its
                                            // onPostExecute from running, so only the newest
                                            // pickup moves the camera and draws the marker.
                                            if (driveLoc != null)
                                                driveLoc.cancel(true);
                                            driveLoc = new drivelocation().execute();

                                            if (address.contains(",")) {
                                                String[] temp = address.split(",", 2);
                                                mFromText.setText(temp[0].toUpperCase(Locale.US));

                                                if (temp.length > 1 && temp[1] != null && !temp[1].equals("")) {
                                                    mFromSubText.setText(temp[1].toUpperCase(Locale.US));
                                                    if (mFromSubText.getVisibility() == View.GONE) {
                                                        mFromSubText.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    mFromSubText.setVisibility(View.GONE);
                                                }
                                            } else {
                                                mFromText.setText(address.toUpperCase(Locale.US));

                                                mFromSubText.setVisibility(View.GONE);

                                            }
                                        } else {
                                            mFromText.setVisibility(View.GONE);
                                            mFromSubText.setText("Unable to find address. Please try again");
                                            if (mFromSubText.getVisibility() == View.GONE) {
                                                mFromSubText.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            });
                            geocoderHelper.execute(cameraPosition.target.latitude,
                                    cameraPosition.target.longitude);
                        } else {
                            // The same clearing applies in pickup mode, so the pickup done button
                            // then commits nothing and set_asBtn does nothing.
                            mFromText.setVisibility(View.GONE);
                            mFromSubText.setText("Cannot find address. Please check internet connection.");
                            mCurrentLocation = null;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and dropped; the rows keep whatever text was last set.
                e.printStackTrace();
            }

        }
    };
    /**
     * True while the map pin is choosing the pickup, after a chooser result asked for that. The
     * pickup done button sets it back to false so that idle geocoding fills the dropoff row.
     */
    public boolean setFromaddress = false;
    /**
     * Set when a pickup is committed; drivelocation.onPostExecute draws the pickup marker once for
     * it and clears the flag.
     */
    public boolean isSetPickMark = false;
    /**
     * isChooseFromList blocks camera-idle geocoding. isrouteComplete, set when route mileage
     * arrives, keeps map gestures from clearing it. The two alreadIn flags record whether the
     * pickup and dropoff stars are filled. Being static, all of them carry over to the new
     * instance that the menu button or the fare error dialog creates.
     */
    public static boolean isChooseFromList, isrouteComplete, alreadInFav, alreadInFavDrop;
    public static boolean isHomeVissibel;
    /**
     * Reset to 0 after a booking is saved, before the booking list is shown.
     */
    public static int selectedPos;
    public ImageView fav_icon;
    RecyclerView carlist;
    /**
     * Duration text of the first route leg, shown as the ETA when the nearest driver's marker is
     * drawn.
     */
    String etaText;
    /**
     * Main-thread handler created in onCreate. Camera idle removes any pending camera callback
     * before posting a new one, so a burst of idles runs one lookup.
     */
    private Handler mCameraHandler;
    private ViaListViewAdapter mViaListViewAdapter;
    /**
     * Miles as a plain number string, taken from the mileage text by SetJourneyMileage. GetQuote
     * sends it, and it stays empty until a route has been measured.
     */
    private String journeyMiles = "";
    /**
     * Set to "Airport" when a chooser result has address type Airports, else "Address"; it is
     * passed as the AddressModel type.
     */
    private String mAddressType = "Address";
    /**
     * Selects which slot setCurrentLocation fills. ShowDialog, the done buttons, set_asBtn and
     * setResult set it before the address arrives.
     */
    private AddressLocationType mCurrentAddressType = AddressLocationType.Pickup;
    private GoogleMap mMap;
    /**
     * Copies of the booking's pickup date and time; onDestroy joins them with a slash into
     * KEY_TIME.
     */
    private String mPickupTime = "";
    private String mPickupDate = "";
    private TextView dropdone, pickdone;
    private TextView imggetqoute;
    private TextView changeVehcile;
    String pickup;
    /**
     * Overwritten with the pickup coordinates as strings once the pickup branch of the camera
     * callback finds an address.
     */
    String driverlat = "51.58844317474181";
    String driverlog = "0.4445352405309677";
    String latdriver, longdriver;
    public ArrayList<String> latlng = new ArrayList<String>();
    /**
     * Pickup coordinates that drivelocation centres the camera on and marks; set by Picklocation
     * and by the pickup geocoding branch.
     */
    double latpick, longpick;
    RelativeLayout marker_center_pin;
    private GoogleApiClient mGoogleClient;
    String result1;
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {


            }
        }
    };
    String[] FOO = new String[100];

    /**
     * Request code matched in onActivityResult for a place autocomplete result.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Timeset entries, one per route leg, rebuilt by getdrive; the first entry's duration becomes
     * the ETA.
     */
    List path = new ArrayList();
    /**
     * Drivers parsed by drivelocation, in reply order. The first of each reply is marked nearest,
     * and getdrive draws a marker for each.
     */
    List<AllDriver> driverslist1 = new ArrayList<>();
    List<String> driverslist2 = new ArrayList<>();
    private ArrayList<LatLng> mDrivepoint;
    List<String> latlonglist = new ArrayList<String>();
    /**
     * The running drivelocation task; it is cancelled before a new one starts and in onDestroy.
     */
    private AsyncTask<String[], Void, String> driveLoc;
    /**
     * Dropoff read in onCreateView from the arguments or the host intent; it seeds the dropoff row
     * and tag.
     */
    AddressModel to = null;

    /**
     * Converts dp to pixels by screen density and rounds to the nearest pixel: 11 dp at density
     * 1.5 gives 16.5 + 0.5 = 17. Any throwable, such as one from a null context, yields 0.
     */
    public static int dip2px(Context context, float dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Both handlers are created here so that they exist before onCreateView and the map callbacks
     * post to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraHandler = new Handler();
        mBounceHandler = new Handler();
    }


    /**
     * onBackStackChanged is called once directly to hide any open keyboard, then registered.
     * onPause removes it, so it fires only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        onBackStackChanged();
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getFragmentManager().removeOnBackStackChangedListener(this);
    }


    /**
     * Builds the screen and loads the first addresses from one of three sources. These are the
     * rebook arguments when "again" is true, the host intent extras when there is no pickDetail
     * argument, or the pickDetail argument with an optional car name and pickup date. It then
     * fills the rows and tags and adds a new map fragment whose ready callback is this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_home_activity2, container, false);
        bookingDetailsModel = new BookingDetailsModel();
        view.findViewById(R.id.header_addresses_dropoff).setOnClickListener(this);
        dropdone = (TextView) view.findViewById(R.id.doneDropoff);
        dropdone.setOnClickListener(this);
        pickdone = (TextView) view.findViewById(R.id.donePickup);
        pickdone.setOnClickListener(this);
        view.findViewById(R.id.header_addresses_pickup).setOnClickListener(this);
        view.findViewById(R.id.btnVia).setOnClickListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        context = getActivity();
        cashLyt = (RelativeLayout) view.findViewById(R.id.cashLyt);
        fare_txt = (TextView) view.findViewById(R.id.fare_txt);
        cardLyt = (RelativeLayout) view.findViewById(R.id.cardLyt);
        card2Lyt = (RelativeLayout) view.findViewById(R.id.card2Lyt);
        paymentMode = (TextView) view.findViewById(R.id.paymentMode);
        // Cash is the default payment, so the payment check in the SaveBooking method passes
        // unless something changes the type.
        bookingDetailsModel.setPaymentType("Cash");

        view.findViewById(R.id.set_asBtn).setOnClickListener(this);
        fav_icon = (ImageView) view.findViewById(R.id.markFav);
        Dfave_icon = (ImageView) view.findViewById(R.id.markFavDrop);
        fav_icon.setOnClickListener(this);
        Dfave_icon.setOnClickListener(this);
        view.findViewById(R.id.editpickup).setOnClickListener(this);
        view.findViewById(R.id.menu_btn).setOnClickListener(this);
        view.findViewById(R.id.imgInfo).setOnClickListener(this);
        imggetqoute = (TextView) view.findViewById(R.id.imgGetQuote);

        imggetqoute.setOnClickListener(this);
        view.findViewById(R.id.pickasap).setOnClickListener(this);
        view.findViewById(R.id.picklater).setOnClickListener(this);
        mFromText = (TextView) view.findViewById(R.id.txtPickupAddress);
        mFromSubText = (TextView) view.findViewById(R.id.subtxtPickupAddress);
        mtoSubText = (TextView) view.findViewById(R.id.subtxtDropAddress);

        mtoSubText.setSelected(true);

        mFromText.setSelected(true);
        mFromText.setSelected(true);
        mFromSubText.setSelected(true);
        mToText = (TextView) view.findViewById(R.id.txtFinalDestination);
        mToText.setSelected(true);
        pickLoc = (TextView) view.findViewById(R.id.pickLocation);
        changeVehcile = (TextView) view.findViewById(R.id.editVehicle);
        // A home screen books the Vehicle Type kept in the settings, else a Saloon, until the
        // vehicle chooser or a "carname" argument changes it.
        String vehicleType = new SharedPrefrenceHelper(getActivity()).getSettingModel().getVehicleType();
        bookingDetailsModel.setCar(vehicleType == null || vehicleType.isEmpty() || vehicleType.equals("Any Vehicle Type") ? "Saloon" : vehicleType);
        changeVehcile.setText(bookingDetailsModel.getCar().toUpperCase(Locale.US));
        ETA_txt = (TextView) view.findViewById(R.id.ETA_txt);
        marker_center_pin = (RelativeLayout) view.findViewById(R.id.marker_center_pin);
        mViaListViewAdapter = new ViaListViewAdapter(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.viaListView)).setAdapter(mViaListViewAdapter);
        // Any change to the via list reruns onAddressChangeListener, so the route, mileage and
        // quote follow the new stops.
        mViaListViewAdapter.setNotifier(new ViaListViewAdapter.OnListChangeNotifier() {
            @Override
            public void onListChanged() {
                onAddressChangeListener();
            }
        });

        ArrayList<AddressModel> models = null;
        // Rebook path: the pickup, dropoff and via models all come from the arguments.
        if (getArguments() != null && getArguments().getBoolean("again", false)) {
            from = getArguments().getParcelable("frommodel");
            to = getArguments().getParcelable("tomodel");


            if (getArguments().getParcelableArrayList("viamodellist") != null)
                models = getArguments().getParcelableArrayList("viamodellist");
        } else if ((getArguments() == null || getArguments().getParcelable("pickDetail") == null)) {


            from = getActivity().getIntent().getParcelableExtra(KEY_FROM_LOCATION);

            to = getActivity().getIntent().getParcelableExtra(KEY_TO_LOCATION);
            models = getActivity().getIntent().getParcelableArrayListExtra(KEY_VIA_LOCATION);
            String date_time = getActivity().getIntent().getStringExtra(KEY_TIME);
        } else {


            // pickDetail path: the pickup comes from the argument. A car name, if given, sets the
            // vehicle and its passenger and luggage capacities from the database.
            VehicleModel tempVehicleModel;
            String defaultCar = "";
            from = getArguments().getParcelable("pickDetail");

            if (getArguments().getString("carname") != null && !getArguments().getString("carname").equals("")) {
                DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                DatabaseOperations databaseOperations = new DatabaseOperations(databaseHelper);

                tempVehicleModel = databaseOperations.getVehicleByName(getArguments().getString("carname"));
                String temp = getArguments().getString("carname");

                // The label is shortened for display. "EXECUTIVE CAR" loses " CAR" and then
                // becomes "EXEC", and any wheelchair name becomes "W/CHAIR". The test for "CAR" is
                // case-sensitive here.
                if (temp.contains("CAR")) {
                    temp = temp.replace(" CAR", "");
                }
                if (temp.toLowerCase().contains("wheelchair")) {
                    temp = "W/CHAIR";
                }
                if (temp.toLowerCase().contains("executive")) {
                    temp = "EXEC";
                }

                changeVehcile.setText(temp);

                defaultCar = getArguments().getString("carname");

                // The full name, not the short label, is what the booking and the quote send.
                bookingDetailsModel.setCar(defaultCar);
                bookingDetailsModel.setluggages(tempVehicleModel.getTotalLugages());
                bookingDetailsModel.setHandluggages(tempVehicleModel.getTotalHandLuggages());
                bookingDetailsModel.setPassengers(tempVehicleModel.getTotalPassengers());
            }

            // A pickup date also brings its time. While the time is set, the SaveBooking method
            // does not default it to now.
            if (getArguments().getString("pickdate") != null && !getArguments().getString("pickdate").equals("")) {
                bookingDetailsModel.setPickUpDate(getArguments().getString("pickdate"));
                bookingDetailsModel.setPickUpTime(getArguments().getString("picktime"));
            }
        }

        changeVehcile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleDialogue();
            }
        });

        // A comma-separated pickup shows its first part unchanged and the rest in capitals.
        if (from != null) {
            if (from.toString().contains(",")) {
                String[] list = from.toString().split(",", 2);

                mFromText.setText(list[0]);

                if (list.length > 1 && list[1] != null && !list[1].equals("")) {
                    mFromSubText.setText(list[1].toUpperCase(Locale.US));
                    if (mFromSubText.getVisibility() == View.GONE) {
                        mFromSubText.setVisibility(View.VISIBLE);
                    }
                } else {
                    mFromSubText.setVisibility(View.GONE);
                }
            } else {
                // Without a comma, getFilteredAddress puts the trailing postcode words on the sub
                // line: "10 High Street AB1 2CD" shows "10 High Street " and "AB1 2CD ".
                String[] list = getFilteredAddress(from.toString());
                if (list != null && list.length > 0) {
                    mFromSubText.setText(list[1]);
                } else {
                    mFromSubText.setText("");
                }
                if (list != null)
                    mFromText.setText(list[0]);
                else {
                    mFromText.setText(from.toString());

                }
            }
            // The label prompts for the next point still to set.
            pickLoc.setText("SET DROPOFF LOCATION");
            // The tag, not the text, is what every later step reads as the pickup.
            mFromText.setTag(from);
        } else {
            pickLoc.setText("SET PICKUP LOCATION");
        }

        if (to != null) {
            mToText.setText(to.toString());
            mToText.setTag(to);
        }

        if (models != null && !models.isEmpty()) {
            for (AddressModel model : models) {
                mViaListViewAdapter.add(model);
            }
        }

        // A new map fragment goes into the child manager for this view; getMapAsync calls
        // onMapReady once the map is ready.
        frag = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction()
                .add(R.id.map_container,
                        frag, null).commit();

        frag.getMapAsync(this);
        return view;
    }


    /**
     * Dispatches every click registered in onCreateView by view id. The pickup header test and the
     * doneDropoff chain are separate from the main chain, so each click passes through all three,
     * but an id matches only one branch.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)

    public void onClick(View v) {

        if (v.getId() == R.id.header_addresses_pickup) {

            ShowDialog("Choose For Pickup", 1);
        }

        if (v.getId() == R.id.doneDropoff) {
            // Commits the last geocoded map centre as the dropoff without going through
            // setCurrentLocation's duplicate check. Setting isChooseFromList first stops the next
            // camera idle from replacing it. A null candidate clears the dropoff, and the pin
            // comes back.
            isChooseFromList = true;

            mToText.setTag(mCurrentLocation);
            onAddressChangeListener();
        } else if (v.getId() == R.id.editpickup) {
            showPickupDialogue();
        }

        if (v.getId() == R.id.donePickup) {
            // Geocoding stays locked only when a dropoff already exists; otherwise the map is free
            // to pick the dropoff.
            if (mToText.getTag() != null) {
                isChooseFromList = true;
            } else {
                isChooseFromList = false;
            }
            setFromaddress = false;
            // The pin switches to the dropoff image, and the dropoff done button replaces the
            // pickup one, before the pickup is committed.
            marker_center_pin.setBackground(getActivity().getResources().getDrawable(R.drawable.to));

            mCurrentAddressType = AddressLocationType.Pickup;
            pickdone.setVisibility(View.GONE);
            dropdone.setVisibility(View.VISIBLE);
            isSetPickMark = true;
            setCurrentLocation();
        } else if (v.getId() == R.id.header_addresses_dropoff) {
            ShowDialog("Choose For Dropoff", 2);
        } else if (v.getId() == R.id.btnVia) {
            ShowDialog("Choose for Via", 3);
        } else if (v.getId() == R.id.set_asBtn) {
            // The door number goes to the dropoff when a pickup exists, else to the pickup. The
            // dialog is prefilled with the candidate's text and commits the candidate when it
            // returns.
            if (mFromText.getTag() != null) {
                mCurrentAddressType = AddressLocationType.Dropoff;
            } else {
                mCurrentAddressType = AddressLocationType.Pickup;
            }
            if (mCurrentLocation != null) {
                DoorNo doorNoDialog = new DoorNo();
                Bundle bundle = new Bundle();
                bundle.putString("keyDoorNumber", mCurrentLocation.toString());
                doorNoDialog.setArguments(bundle);
                doorNoDialog.setOnSetResultListener(new OnSetResult() {
                    @Override
                    public void setResult(Intent data) {
                        String doorno = data.getStringExtra("keyDoorNumber");
                        if (doorno != null) {
                            mCurrentLocation.door = doorno;
                        }
                        setCurrentLocation();
                    }
                });
                doorNoDialog.show(getFragmentManager(), null);
            }
        } else if (v.getId() == R.id.btnCancelFinalDestination) {
            // Clearing the dropoff tag and text makes onAddressChangeListener show the pin again.
            // The label goes back to pickup only when the pickup row is empty.
            mToText.setTag(null);
            mToText.setText("");
            if (mFromText.getText().toString().matches("") || mFromText.getText().toString().isEmpty()) {
                pickLoc.setText("SET PICKUP LOCATION");
            } else {
                pickLoc.setText("SET DROPOFF LOCATION");
            }
            onAddressChangeListener();
        } else if (v.getId() == R.id.menu_btn) {
            // Replaces this screen with a fresh one that carries only the current pickup.
            // isrouteComplete is reset so that map gestures unlock geocoding on the new screen.
            // isHomeVissibel is static, so setting it through the new instance sets it for all.
            HomeFragment2 newFragment = new HomeFragment2();
            Bundle args = new Bundle();
            args.putParcelable("pickDetail", (Parcelable) mFromText.getTag());
            newFragment.isHomeVissibel = true;
            newFragment.setArguments(args);
            isrouteComplete = false;
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit).replace(R.id.content_frame, newFragment, "current").commit();
        } else if (v.getId() == R.id.markFav) {
            // With the star filled, a confirmed tap deletes the favourite keyed by the pickup's
            // first address line; otherwise that line is inserted with its coordinates.
            // alreadInFav tracks which case applies.
            final AddressModel fav = (AddressModel) mFromText.getTag();
            if (alreadInFav && fav != null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are You want to delete this address from favorites?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                                DatabaseOperations databaseOperations = new DatabaseOperations(databaseHelper);
                                databaseOperations.DeleteFavouriteADD(fav.address.getAddressLine(0));
                                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar2));
                                alreadInFav = false;
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            } else {
                if (fav != null) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                    DatabaseOperations databaseOperations = new DatabaseOperations(databaseHelper);
                    databaseOperations.insertFavAdress(fav.address.getAddressLine(0), "", String.valueOf(fav.address.getLatitude()), String.valueOf(fav.address.getLongitude()));
                    fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar));
                    alreadInFav = true;
                }
            }
        } else if (v.getId() == R.id.markFavDrop) {
            // Same toggle for the dropoff star, tracked by alreadInFavDrop, which the camera
            // callback also sets from the saved names.
            final AddressModel fav = (AddressModel) mToText.getTag();
            if (alreadInFavDrop && fav != null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are You want to delete this address from favorites?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                                DatabaseOperations databaseOperations = new DatabaseOperations(databaseHelper);
                                databaseOperations.DeleteFavouriteADD(fav.address.getAddressLine(0));
                                Dfave_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar2));
                                alreadInFavDrop = false;
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            } else {
                if (fav != null) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                    DatabaseOperations databaseOperations = new DatabaseOperations(databaseHelper);
                    databaseOperations.insertFavAdress(fav.address.getAddressLine(0), "", String.valueOf(fav.address.getLatitude()), String.valueOf(fav.address.getLongitude()));
                    Dfave_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar));
                    alreadInFavDrop = true;
                }
            }
        } else if (v.getId() == R.id.imgInfo) {
            if (getFragmentManager().findFragmentByTag(TAG_INFO) == null) {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below,
                                R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, new InfoActivity(),
                                TAG_INFO)
                        .addToBackStack(null)
                        .commit();
            }
        } else if (v.getId() == R.id.btnCancelPickup) {
            mFromText.setTag(null);
            mFromText.setText("");
            pickLoc.setText("SET PICKUP LOCATION");
            mCurrentAddressType = AddressLocationType.Pickup;
            onAddressChangeListener();
        } else if (v.getId() == R.id.imgGetQuote) {
            // The quote button books only with both points set; the SaveBooking method first asks
            // for a quote when no fare is known.
            if (mFromText.getTag() != null && mToText.getTag() != null) {
                SaveBooking();
            } else {
                Toast.makeText(getActivity(), "Please select pickup and dropoff points", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.pickasap) {
            AddressModel from = (AddressModel) mFromText.getTag();
            AddressModel to = (AddressModel) mToText.getTag();
            if (from != null && to != null) {
                // The pickup is set ten minutes ahead, now plus 10 × 60000 ms, so 14:05 becomes
                // 14:15. The formatted text is split at a space into date and time, so the pattern
                // from CommonVariables.getDateFormat(3) must put a space between them.
                String timeFormat = CommonVariables.getDateFormat(3);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat, Locale.US);
                Calendar calendar = Calendar.getInstance();
                long querydate = calendar.getTimeInMillis();
                Date date = new Date(querydate + (10 * 60000));
                String result = simpleDateFormat.format(date);
                String date1 = null, time = null;

                ViaAddresses[] via = null;
                // Each via entry sends its address text and type; the array is empty when there
                // are no via points.
                ViaAddresses[] addresses = new ViaAddresses[mViaListViewAdapter.getCount()];
                for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                    addresses[i] = new ViaAddresses();
                    addresses[i].Viaaddress = mViaListViewAdapter.getItem(i).toString();
                    addresses[i].Viatype = mViaListViewAdapter.getItem(i).type;
                }

                SettingsModel model = new SharedPrefrenceHelper(getActivity()).getSettingModel();
                // A booking needs a saved user name; without it, the host's user details popup is
                // shown and nothing is quoted.
                if (model.getName() == null || model.getName().isEmpty()) {
                    ((MainActivityNew) getActivity()).showUserDetailsPopUp();
                } else {
                    // With no preferred vehicle in the settings, GetQuote(true) is given an empty
                    // vehicle; otherwise GetQuote(false) gets the settings vehicle. In both cases
                    // GetQuote sends bookingDetailsModel's car.
                    if (model.getVehicleType() == null || model.getVehicleType().isEmpty() || model.getVehicleType().equals("Any Vehicle Type")) {
                        via = addresses;
                        if (result != null && result.contains(" ")) {
                            String parts[] = result.split(" ");
                            if (parts != null && parts.length >= 2) {
                                date1 = parts[0];
                                time = parts[1];
                                GetQuote getQuote = new GetQuote(true);
                                // The quote time is the date and time joined by one space, which
                                // GetQuote passes on as PickupDateTime.
                                getQuote.execute(new Object[]{"", from.toString(), to.toString(), from.type, to.type, via, date1 + " " + time});
                                mPickupDate = date1;
                                mPickupTime = time;
                                bookingDetailsModel.setPickUpDate(mPickupDate);
                                bookingDetailsModel.setPickUpTime(mPickupTime);
                            }
                        }
                    } else {
                        GetQuote getQuote = new GetQuote(false);
                        getQuote.execute(new Object[]{model.getVehicleType(), from.toString(), to.toString(), from.type, to.type, addresses, result});
                        mPickupDate = result.split(" ")[0];
                        mPickupTime = result.split(" ")[1];
                        bookingDetailsModel.setPickUpDate(mPickupDate);
                        bookingDetailsModel.setPickUpTime(mPickupTime);
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Please select pickup and dropoff points", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.picklater) {

            // Pickup and dropoff are captured at the click. The date picker's result then quotes
            // with the chosen date and time, or shows the toast if either point is unset.
            final AddressModel from = (AddressModel) mFromText.getTag();
            final AddressModel to = (AddressModel) mToText.getTag();

            PickupDateTimeRebook pickupDateTime = new PickupDateTimeRebook();
            pickupDateTime.setOnSetResultListener(new OnSetResult() {
                @Override
                public void setResult(Intent data) {
                    String date = data.getStringExtra("date");
                    String time = data.getStringExtra("time");
                    if (from != null && to != null) {
                        ViaAddresses[] via;
                        ViaAddresses[] addresses = new ViaAddresses[mViaListViewAdapter.getCount()];
                        for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                            addresses[i] = new ViaAddresses();
                            addresses[i].Viaaddress = mViaListViewAdapter.getItem(i).toString();
                            addresses[i].Viatype = mViaListViewAdapter.getItem(i).type;
                        }

                        SettingsModel model = new SharedPrefrenceHelper(getActivity()).getSettingModel();
                        if (model.getName() == null || model.getName().isEmpty()) {
                            ((MainActivityNew) getActivity()).showUserDetailsPopUp();
                        } else {
                            if (model.getVehicleType() == null || model.getVehicleType().isEmpty() || model.getVehicleType().equals("Any Vehicle Type")) {
                                via = addresses;
                                GetQuote getQuote = new GetQuote(true);
                                getQuote.execute(new Object[]{"", from.toString(), to.toString(), from.type, to.type, via, date + " " + time});
                                mPickupDate = date;
                                mPickupTime = time;
                            } else {
                                GetQuote getQuote = new GetQuote(false);
                                getQuote.execute(new Object[]{model.getVehicleType(), from.toString(), to.toString(), from.type, to.type, addresses, date + " " + time});
                                mPickupDate = date;
                                mPickupTime = time;
                            }
                            // The booking keeps the chosen date and time, so a later send uses
                            // them and does not default to now.
                            bookingDetailsModel.setPickUpDate(mPickupDate);
                            bookingDetailsModel.setPickUpTime(mPickupTime);
                        }

                    } else {
                        Toast.makeText(getActivity(), "Please select pickup and dropoff points", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            pickupDateTime.show(getFragmentManager(), null);
        }
    }

    /**
     * Shows or hides the centre marker layout; an exception, for example when there is no view, is
     * printed and ignored.
     */
    private void toggleCenterMarker(boolean show) {
        try {
            if (show) {
                getView().findViewById(R.id.center_markerlayout).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.center_markerlayout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits mCurrentLocation into the slot named by mCurrentAddressType, then posts the camera
     * callback. An exact coordinate match with the other row rejects the address with a toast and
     * returns before that post. Pickup clears the map, draws its marker and continues in
     * Picklocation, dropoff refreshes the route directly, and via adds to the list.
     */
    private void setCurrentLocation() {
        if (mCurrentLocation != null) {
            String[] splitted = getFilteredAddress(mCurrentLocation.toString());

            switch (mCurrentAddressType) {
                case Pickup:

                    if (mToText.getTag() != null) {
                        AddressModel address = (AddressModel) mToText.getTag();
                        if (address != null) {
                            if (address.address.getLatitude() == mCurrentLocation.address.getLatitude()
                                    && address.address.getLongitude() == mCurrentLocation.address.getLongitude()) {
                                Toast.makeText(getActivity(), "Place already added, Please choose different place.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    // Old markers and route lines go before the new pickup marker is drawn.
                    mMap.clear();

                    MarkerOptions options = new MarkerOptions();
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.from));

                    LatLng currentlocation = new LatLng(mCurrentLocation.address.getLatitude(), mCurrentLocation.address.getLongitude());
                    options.position(currentlocation);

                    mMap.addMarker(options);

                    mFromText.setTag(mCurrentLocation);
                    if (mCurrentLocation.toString().contains(",")) {
                        String[] temp = mCurrentLocation.toString().split(",", 2);


                        mFromText.setText(temp[0].toUpperCase(Locale.US));

                        if (temp.length > 1 && temp[1] != null && !temp[1].equals("")) {
                            mFromSubText.setText(temp[1].toUpperCase(Locale.US));
                            if (mFromSubText.getVisibility() == View.GONE) {
                                mFromSubText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mFromSubText.setVisibility(View.GONE);
                        }
                    } else {

                        String[] list = getFilteredAddress(mCurrentLocation.toString());
                        if (list != null && list.length > 0) {
                            mFromSubText.setText(list[1]);
                        } else {
                            mFromSubText.setText("");
                        }
                        if (list != null)
                            mFromText.setText(list[0]);
                        else {
                            mFromText.setText(mCurrentLocation.toString());

                        }
                    }
                    mFromText.setTag(mCurrentLocation);
                    pickLoc.setText("SET DROPOFF LOCATION");

                    isSetPickMark = true;
                    Picklocation();
                    break;

                case Dropoff:
                    if (mFromText.getTag() != null) {
                        AddressModel address = (AddressModel) mFromText.getTag();
                        if (address != null) {
                            if (address.address.getLatitude() == mCurrentLocation.address.getLatitude()
                                    && address.address.getLongitude() == mCurrentLocation.address.getLongitude()) {
                                Toast.makeText(getActivity(), "Place already added, Please choose different place.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    if (mCurrentLocation.toString().contains(",")) {
                        String[] temp = mCurrentLocation.toString().split(",", 2);
                        mToText.setText(temp[0].toUpperCase(Locale.US));

                        if (temp.length > 1 && temp[1] != null && !temp[1].equals("")) {
                            mtoSubText.setText(temp[1].toUpperCase(Locale.US));
                            if (mtoSubText.getVisibility() == View.GONE) {
                                mtoSubText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mtoSubText.setVisibility(View.GONE);
                        }
                    } else {
                        String[] list = getFilteredAddress(mCurrentLocation.toString());
                        if (list != null && list.length > 0) {
                            mtoSubText.setText(list[1]);
                        } else {
                            mtoSubText.setText("");
                        }
                        if (list != null)
                            mToText.setText(list[0]);
                        else {
                            mToText.setText(mCurrentLocation.toString());

                        }
                    }
                    mToText.setTag(mCurrentLocation);

                    onAddressChangeListener();
                    break;
                case Via:
                    // A via is added only while there are at most two, so this path allows three:
                    // counts 0, 1 and 2 add, and a fourth attempt shows the toast.
                    if (mViaListViewAdapter.getCount() <= 2) {
                        mViaListViewAdapter.addAddress(mCurrentLocation);
                    } else {
                        Toast.makeText(getActivity(), "Maximum Via Points Added", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        // With isChooseFromList false, as after the pickup done button with no dropoff, this
        // starts a dropoff lookup at the map centre; otherwise the callback does nothing.
        mCameraHandler.post(mCameraMoveCallback);
    }

    /**
     * Requires a pickup tag. Copies its coordinates into the fields drivelocation reads, restarts
     * that task and recomputes the route.
     */
    private void Picklocation() {

        AddressModel from = (AddressModel) mFromText.getTag();
        // A pickup at 51.5 and -0.1 gives "51.5,-0.1".
        String pickupLatLng = from.address.getLatitude() + "," + from.address.getLongitude();

        latpick = from.address.getLatitude();
        latdriver = Double.toString(latpick);

        longpick = from.address.getLongitude();
        longdriver = Double.toString(longpick);
        pickup = pickupLatLng;
        firstdiv = from.address.getLatitude() + from.address.getLongitude();
        if (driveLoc != null) {
            driveLoc.cancel(true);
        }
        driveLoc = new drivelocation().execute();
        onAddressChangeListener();

    }

    /**
     * Opens the NewBookingDetails chooser for pickup (1), dropoff (2) or via (3), with this
     * fragment as the result listener, so the choice arrives in setResult. Via asks with ShowFor
     * "Drop" but sets the via slot. Dropoff and via are refused with a toast until a pickup
     * exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void ShowDialog(String title, int type) {
        final String[] alertHeading = {"Search Address", "Airports", "Stations", "Current Location", "Favourites"};

        Bundle args = new Bundle();
        final NewBookingDetails newFragment = new NewBookingDetails();
        newFragment.setArguments(args);
        newFragment.setOnSetListener(this);

        switch (type) {
            case 1:
                args.putString("ShowFor", "Pickup");
                mCurrentAddressType = AddressLocationType.Pickup;
                break;
            case 2:
                args.putString("ShowFor", "Drop");
                mCurrentAddressType = AddressLocationType.Dropoff;
                break;

            case 3:
                args.putString("ShowFor", "Drop");
                mCurrentAddressType = AddressLocationType.Via;
                break;
        }

        try {
            if (mFromText.getTag() != null || type == 1) {
                mAddressType = "Address";
                args.putString("ActivityString", "Address");

                if (mCurrentAddressType.equals(AddressLocationType.Pickup)) {
                    // AddressReselect is sent only for pickup choices.
                    args.putString("AddressReselect", "1");
                }
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below,
                                R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, newFragment, null)
                        .addToBackStack(null)
                        .commit();
            } else {
                Toast.makeText(getActivity(), "Please set pickup address first.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }


    /**
     * Geocodes free text with a UK locale and returns the first match; an IOException from the
     * geocoder reaches the caller.
     */
    public Address getLatlngFromPostCode(String billingpostcode) throws IOException {
        Geocoder coder = new Geocoder(getActivity(), Locale.UK);
        List<Address> listAddresses = coder.getFromLocationName(billingpostcode, 1);
        if (listAddresses.get(0) != null) {
            return listAddresses.get(0);
        }
        return null;
    }

    /**
     * Recomputes the map after any change to pickup, dropoff or via. It clears the map and the old
     * mileage box. With both points set, it requests directions whose mileage callback shows the
     * distance and starts a quote. With either point unset, the centre pin and marker come back so
     * the map can choose it. Exceptions are printed and dropped.
     */
    public void onAddressChangeListener() {
        try {
            mMap.clear();
            // The previous mileage box is removed before any new route, so a changed address does
            // not keep the old distance.
            MilageFragment milageFragment = ((MilageFragment) getChildFragmentManager().findFragmentByTag(KEY_MILAGE));
            if (milageFragment != null) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.pop_up, R.anim.pop_down).remove(milageFragment).commit();
            }

            final AddressModel from = (AddressModel) mFromText.getTag();
            final AddressModel to = (AddressModel) mToText.getTag();

            List<String> viaList = getViaAddresses();
            // Coordinates go in pickup, dropoff, then via order. With two via points the array
            // holds four "lat,lng" strings: pickup at 0, dropoff at 1 and the vias at 2 and 3.
            String[] address = viaList != null && viaList.size() > 0 ? new String[viaList.size() + 2] : new String[2];
            if (from != null && to != null) {
                toggleCenterMarker(false);
                String fromPostcode = getPostalCodeFromAddress(from.toString());
                String toPostcode = getPostalCodeFromAddress(to.toString());
                if (fromPostcode == null || toPostcode == null) {
                    // fall back to coordinates when no postcode is found
                    fromPostcode = from.address.getLatitude() + "," + from.address.getLongitude();
                    toPostcode = to.address.getLatitude() + "," + to.address.getLongitude();
                }
                new getdrive(getActivity(), mMap, false).execute();

                if(fromPostcode.equals("0,0")){
                    fromPostcode=getPostCode(from.toString());
                }
                if(toPostcode.equals("0,0")){
                    toPostcode=getPostCode(to.toString());
                }

                address[0] = from.address.getLatitude() + "," + from.address.getLongitude();
                address[1] = to.address.getLatitude() + "," + to.address.getLongitude();

                if (viaList != null) {
                    for (int i = 0; i < viaList.size(); i++) {
                        // Via coordinates are read from the adapter at the same index as viaList,
                        // so the two stay aligned.
                        address[i+2] = mViaListViewAdapter.getItem(i).address.getLatitude() + "," + mViaListViewAdapter.getItem(i).address.getLongitude();
                    }

                }

                GetGoogleDirections googleDirections = new GetGoogleDirections(getActivity(), mMap, false);

                // Runs once the directions report mileage. It shows the mileage, locks the route
                // so gestures keep the choice, and swaps the done button for the quote button. It
                // then stores the miles and quotes at the booking's pickup time, defaulting to
                // now.
                googleDirections.setMilageListener(new GetGoogleDirections.GoogleDirectionsMilageCallback() {
                    @Override
                    public void setMilage(String milage) {
                        MilageFragment milageFragment = new MilageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(MilageFragment.KEY_MILAGE_TEXT, milage);
                        milageFragment.setArguments(bundle);
                        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.pop_up, R.anim.pop_down).add(R.id.containerMilage,
                                milageFragment, KEY_MILAGE).commit();
                        // isChooseFromList and isrouteComplete together keep later gestures and
                        // idles from reopening the dropoff lookup.
                        isChooseFromList = true;
                        isrouteComplete = true;
                        marker_center_pin.setVisibility(View.GONE);
                        dropdone.setVisibility(View.GONE);
                        imggetqoute.setVisibility(View.VISIBLE);
                        SetJourneyMileage(milage);
                        // no pickup time chosen yet, use the current time
                        if(bookingDetailsModel!=null&&bookingDetailsModel.getPickUpTime()==null){
                            String timeFormat = CommonVariables.getDateFormat(3);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat, Locale.US);
                            Calendar calendar = Calendar.getInstance();
                            long querydate = calendar.getTimeInMillis();
                            Date date = new Date(querydate + (0 * 60000));
                            String result = simpleDateFormat.format(date);

                            if (result != null && result.contains(" ")) {
                                String parts[] = result.split(" ");
                                if (parts != null && parts.length >= 2) {
                                    String dateStr = parts[0];
                                    String timeStr = parts[1];
                                    bookingDetailsModel.setPickUpDate(dateStr);
                                    bookingDetailsModel.setPickUpTime(timeStr);
                                    mPickupDate=dateStr;
                                    mPickupTime=timeStr;
                                }
                            }

                        }
                        ViaAddresses[] addresses = new ViaAddresses[mViaListViewAdapter.getCount()];
                        for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                            addresses[i] = new ViaAddresses();
                            addresses[i].Viaaddress = mViaListViewAdapter.getItem(i).toString();
                            addresses[i].Viatype = mViaListViewAdapter.getItem(i).type;
                        }
                        GetQuote getQuote = new GetQuote(true);

                        // The quote time is the booking's date and time joined by a space.
                        getQuote.execute(new Object[]{"", from.toString(), to.toString(), from.type, to.type, addresses, bookingDetailsModel.getPickUpDate() + " " + bookingDetailsModel.getPickUpTime()});
                    }
                });
                googleDirections.execute(new String[][]{address});

            } else {
                // One point is still unset, so the map pin is shown for choosing it.
                marker_center_pin.setVisibility(View.VISIBLE);
                toggleCenterMarker(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True for a word of letters and digits that starts with digits then a letter, or with letters
     * then a digit, ignoring case. "AB1", "2CD" and "SW1A" pass; "HIGH" and "123" fail.
     */
    private boolean mixesLettersAndDigits(String word) {
        Pattern pattern = Pattern.compile("^(\\d+[a-z]|[a-z]+\\d)[a-z\\d]*$");
        Matcher matcher = pattern.matcher(word.toLowerCase());

        return matcher.find();
    }

    /**
     * Picks the last two words of an address as a UK-style postcode when they pass isAlphaNumeric,
     * else returns null. A trailing ", UK" is removed first so that the postcode is the final
     * pair.
     */
    public String getPostalCodeFromAddress(String location) throws IOException {
        String reversedWords = "";

        if (location.endsWith(", UK")) {
            location = location.replace(", UK", "");
        }
        String[] strings = location.split(" ");
        for (int i = strings.length - 1; i > 0; i--) {
            reversedWords += strings[i] + " ";
        }
        if (reversedWords.trim().split(" ").length < 2) return null;
        // Reverses the space-separated words, dropping the first, then swaps the last two back
        // into order, so "10 High St AB1 2CD" yields "AB1 2CD". An address with fewer than three
        // words gives null.
        String zip=reversedWords.trim().split(" ")[1]+" "+reversedWords.trim().split(" ")[0];

        // "High Street" fails isAlphaNumeric and yields null, which sends onAddressChangeListener
        // to the coordinate fallback.
        return (isAlphaNumeric(zip)? zip:null);
    }


    /**
     * Both space-separated parts must match mixesLettersAndDigits and be at most four characters long;
     * for example "AB12 3CD" passes and "ABCDE 1A" fails on length.
     */
    public boolean isAlphaNumeric(String s) {
        boolean[] found = {false, false};

        // A null string fails, and so does a single word, because found[1] stays false: "AB1"
        // gives false.
        if (s != null) {
            String[] sArray = s.split(" ");

            for (int i = 0; i < sArray.length; i++) {
                String split = sArray[i];

                if (split.length() > 4) {
                    return false;
                }
                found[i] = mixesLettersAndDigits(split);
            }

            return found[0] && found[1];
        } else {
            return false;
        }

    }

    /**
     * Keeps only the number of miles from the mileage text, which must contain "journey is ":
     * "Total journey is 3,4 miles." becomes "3.4". A null or blank text clears journeyMiles.
     */
    private void SetJourneyMileage(String mileage) {
        if (mileage == null || !(mileage.trim().length() > 0)) {
            journeyMiles = "";
            return;
        }
        mileage = mileage.replace(",", ".");
        String locStrings[] = mileage.split("journey is ");

        journeyMiles = locStrings[1];
        journeyMiles = journeyMiles.replace(" miles.", "");
    }

    /**
     * Returns one getPostCode result per via point in list order; its size decides how many via
     * slots onAddressChangeListener reserves. It also appends each via's "lat,lng" to latlng.
     */
    private List<String> getViaAddresses() {
        List<String> temp = new ArrayList<>();
        for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {

            String via_postcode =getPostCode(mViaListViewAdapter.getItem(i).toString());
            temp.add(via_postcode);
            Double latitude = mViaListViewAdapter.getItem(i).address.getLatitude();
            Double longitude = mViaListViewAdapter.getItem(i).address.getLongitude();
            String via_latlog = latitude.toString() + "," + longitude.toString();
            latlng.add(via_latlog);
        }
        return temp;
    }

    private String getPostCode(String addressText) {

        String[] stringList = addressText.split("");
        if(stringList!=null && stringList.length>0){

            String strPostcode=addressText.replace(stringList[0],"");
            return strPostcode;
        }
        return addressText;
    }

    /**
     * Reports, with a toast, a place within 100 metres of the pickup, the dropoff or any via
     * point. Location.distanceBetween writes the metres into ranges[0]. A point 80 m from the
     * pickup counts; one 120 m away does not unless it is near another stop. Exceptions are
     * printed and yield false.
     */
    private boolean checkDuplicate(AddressModel locAddressModel) {
        try {
            float[] ranges = new float[1];
            if (mFromText.getTag() != null) {
                AddressModel address = (AddressModel) (mFromText.getTag());
                Location.distanceBetween(address.address.getLatitude(), address.address.getLongitude(),
                        locAddressModel.address.getLatitude(), locAddressModel.address.getLongitude(),
                        ranges);
                if (ranges[0] <= 100) {
                    Toast.makeText(getActivity(), "Place already added, Please choose different place.", Toast.LENGTH_LONG).show();
                    return true;
                }
            }
            if (mToText.getTag() != null) {
                AddressModel address = (AddressModel) (mToText.getTag());
                Location.distanceBetween(address.address.getLatitude(), address.address.getLongitude(),
                        locAddressModel.address.getLatitude(), locAddressModel.address.getLongitude(),
                        ranges);
                if (ranges[0] <= 100) {
                    Toast.makeText(getActivity(), "Place already added, Please choose different place.", Toast.LENGTH_LONG).show();
                    return true;
                }
            }

            if (mViaListViewAdapter.getCount() > 0) {
                for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                    AddressModel address = mViaListViewAdapter.getItem(i);
                    Location.distanceBetween(address.address.getLatitude(), address.address.getLongitude(),
                            locAddressModel.address.getLatitude(), locAddressModel.address.getLongitude(),
                            ranges);
                    if (ranges[0] <= 100) {
                        Toast.makeText(getActivity(), "Place already added, Please choose different place.", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Restarts the bounce for the tapped marker from now, cancelling any bounce still running.
     * Returning true consumes the tap, so the map's default marker behaviour does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mBounceHandler != null) {
            long start = SystemClock.uptimeMillis();
            mBounceHandler.removeCallbacks(mAnimation);
            mAnimation = new BounceAnimation(start, 1500, marker, mBounceHandler);
            mBounceHandler.post(mAnimation);
        }
        return true;
    }


    @Override
    public void onCameraMoveStarted(int i) {
        // Only user gestures matter: a drag unlocks camera geocoding unless a route is complete.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            if (!isrouteComplete)
                isChooseFromList = false;
        }
    }

    /**
     * Receives the NewBookingDetails result. A "chooseMap" extra switches the map to choosing the
     * pickup by pin: the pickup is cleared and the map recomputed, which brings the pin back. Any
     * other result carries an address, coordinates and an optional door, flight and origin. These
     * become mCurrentLocation, which setCurrentLocation commits.
     */
    @Override
    public void setResult(Intent data) {
        if (data != null && data.hasExtra("chooseMap")) {
            isChooseFromList = false;
            firstLoad = false;
            dropdone.setVisibility(View.GONE);
            imggetqoute.setVisibility(View.GONE);
            pickdone.setVisibility(View.VISIBLE);
            marker_center_pin.setBackground(getActivity().getResources().getDrawable(R.drawable.from));
            setFromaddress = true;
            mFromText.setTag(null);
            mCurrentAddressType = AddressLocationType.Pickup;
            onAddressChangeListener();
        } else {
            setFromaddress = false;
            isChooseFromList = true;
            String resultAddress = data.getStringExtra(KEY_RESULT_BOOKING);
            String door = data.getStringExtra("keyDoorNumber");
            String flights = data.getStringExtra("keyFlightNo");

            String latitude = data.getStringExtra(KEY_RESULT_LATITUDE);
            String longitude = data.getStringExtra(KEY_RESULT_LONGITUDE);

            String comingFrom = data.getStringExtra("keyComingFrom");
            if (comingFrom == null) {
                // Absent origin, door and flight extras become empty strings, so the model gets
                // empty text rather than null for them.
                comingFrom = "";
            }
            if (door == null)
                door = "";
            if (flights == null)
                flights = "";
            // A flight number wins over a door number for the model's door field: door "12" with
            // no flight gives "12", and flight "XY100" gives "XY100".
            String flight = ((!flights.isEmpty()) ? flights : door);
            String addressType = "";
            try {
                Address address = new Address(Locale.getDefault());
                addressType = data.getStringExtra("keyAddressType");
                address.setAddressLine(0, resultAddress);
                // Unparseable or absent coordinates throw here; the catch nulls the candidate, and
                // the finally shows the toast instead of committing.
                address.setLatitude(Double.parseDouble(latitude));
                address.setLongitude(Double.parseDouble(longitude));

                // Only the "Airports" chooser type marks the address as "Airport"; every other
                // type, including none, gives "Address".
                if (addressType != null && addressType.equals("Airports"))
                    mAddressType = "Airport";
                else
                    mAddressType = "Address";
                mCurrentLocation = new AddressModel(address, flight, flights, mAddressType);
                mCurrentLocation.comingfrom = comingFrom;

            } catch (Exception e) {
                e.printStackTrace();
                mCurrentLocation = null;
            } finally {
                if (mCurrentLocation != null) {
                    setCurrentLocation();
                } else {

                    Toast.makeText(getActivity(), "Unable to get address please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Cancels the driver task and saves the pickup, dropoff, via list and "date/time" into the
     * host intent. Unset values are written as null or empty, so older extras are overwritten.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (driveLoc != null) {
            driveLoc.cancel(true);
        }
        if (getActivity() != null) {
            if (mFromText != null && mFromText.getTag() != null) {
                getActivity().getIntent().putExtra(KEY_FROM_LOCATION, (Parcelable) mFromText.getTag());
            } else {
                getActivity().getIntent().putExtra(KEY_FROM_LOCATION, (Parcelable) null);
            }
            if (mToText != null && mToText.getTag() != null) {

                getActivity().getIntent().putExtra(KEY_TO_LOCATION, (Parcelable) mToText.getTag());
            } else {
                getActivity().getIntent().putExtra(KEY_TO_LOCATION, (Parcelable) null);
            }
            if (mViaListViewAdapter != null && !mViaListViewAdapter.isEmpty()) {
                ArrayList<AddressModel> addressModels = new ArrayList<>();
                for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                    addressModels.add(mViaListViewAdapter.getItem(i));
                }
                getActivity().getIntent().putExtra(KEY_VIA_LOCATION, addressModels);
            } else {
                getActivity().getIntent().putExtra(KEY_VIA_LOCATION, (ArrayList) null);
            }
            if (mPickupDate != null && !mPickupDate.isEmpty()) {
                getActivity().getIntent().putExtra(KEY_TIME, mPickupDate + "/" + mPickupTime);
            } else {
                getActivity().getIntent().putExtra(KEY_TIME, "");
            }
        }
    }


    public void setDateTime(String date) {

    }

    /**
     * Sets up the map once it is ready; location counts as granted with either fine or coarse
     * permission. The camera zooms to the pickup at level 15, and Picklocation draws it. With no
     * pickup both steps throw, and the outer catch centres on the last known position instead. The
     * listeners registered afterwards drive the camera geocoding.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        boolean granted = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        try {
            mMap = googleMap;
            mMap.setBuildingsEnabled(false);

            if (granted) {
                mMap.setMyLocationEnabled(true);
            }
            try {
                // With no pickup this line throws, and the exception is only logged.
                CameraUpdate mapZoom = CameraUpdateFactory.newLatLngZoom(new LatLng(from.address.getLatitude(),from.address.getLongitude()), 15f);

                mMap.animateCamera(mapZoom);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Picklocation();
        } catch (Exception e) {
            e.printStackTrace();

            // This fallback only runs after the main setup threw. It centres on the last known
            // position from the best enabled provider, when a location permission is granted.
            try {
                String provider;
                Criteria criteria;
                LocationManager locManager;
                locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                criteria = new Criteria();

                // getBestProvider with an empty Criteria and true returns the best enabled
                // provider, or null when none is enabled.
                provider = locManager.getBestProvider(criteria, true);

                if (provider != null && granted) {
                    // A null last location throws on the next line and is caught, leaving the
                    // camera where it was.
                    Location location = locManager.getLastKnownLocation(provider);
                    LatLng mLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraUpdate MylocationCamera = CameraUpdateFactory.newLatLngZoom(mLocation, 15);
                    mMap.animateCamera(MylocationCamera);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (granted)
            mMap.setMyLocationEnabled(true);
        // Tapping the my-location button reopens camera geocoding; this listener is replaced
        // further down.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                isChooseFromList = false;
                return false;
            }
        });

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCameraMoveStarted(int i) {
                // A user drag ends firstLoad and unlocks geocoding unless a route is complete.
                // After the dropoff text is cleared, a complete route is reopened so that the next
                // drag unlocks it.
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    if (!isrouteComplete) {
                        isChooseFromList = false;
                        firstLoad = false;
                    }
                    if (isrouteComplete && mToText.getText().toString().equals("")) {
                        isrouteComplete = false;

                    }
                }
            }
        });
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Idles before the first user move are ignored, so the initial camera move to the
                // pickup starts no lookup. Otherwise any pending callback is removed and one new
                // lookup is posted.
                if (!firstLoad) {
                    mCameraHandler.removeCallbacks(mCameraMoveCallback);
                    mCameraHandler.postDelayed(mCameraMoveCallback, 0);
                }
            }
        });

        if (granted)
            mMap.setMyLocationEnabled(true);
        // This registration replaces the listener set above, so the button also ends firstLoad.
        // Returning false keeps the map's default move to the device location.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                isChooseFromList = false;
                firstLoad = false;
                return false;
            }
        });

        SupportMapFragment mapFrag = (SupportMapFragment) getFragmentManager().findFragmentByTag("mapFrag");

        View mapView = frag.getView();

        // When the map view holds the looked-up views, the view found is re-anchored to the bottom
        // of its parent with 30-pixel right and bottom margins and made visible.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it, for exemple, on bottom right (as Google Maps app)
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);
            locationButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the soft keyboard whenever the back stack changes, as when a chooser added with
     * addToBackStack closes; without a view there is nothing to do.
     */
    @Override
    public void onBackStackChanged() {

        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0, null);
        }
    }

    private void LOC() {
        mCurrentAddressType = AddressLocationType.Pickup;
        onAddressChangeListener();
    }

    public void setOnSetListener(OnSetResult mListener) {
        this.mListener = mListener;
    }

    /**
     * Request 1 is a place autocomplete: the place's address and coordinates go to the static
     * fields, and a NewBookingDetails chooser opens with this fragment as listener. Result code 2
     * only logs the status. Request 301 comes from performRegisterCard.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i(TAG, "Place: " + place.getAddress());
                address = place.getAddress().toString();
                Log.i(TAG, "test: " + address);
                lats = place.getLatLng().latitude;
                Log.i(TAG, "test: " + lats);
                lons = place.getLatLng().longitude;
                Log.i(TAG, "test: " + lons);
                Bundle args = new Bundle();
                NewBookingDetails newFragment = new NewBookingDetails();
                newFragment.setArguments(args);
                newFragment.setOnSetListener(this);
                mAddressType = "Address";
                args.putString("ActivityString", "Address");
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below,
                                R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, newFragment, null)
                        .addToBackStack(null)
                        .commit();
            } else if (resultCode == 2) {
                Log.i(TAG, PlaceAutocomplete.getStatus(getActivity(), data).getStatusMessage());
            }
        } else if (requestCode == 301) {
            handleRegisterCardResult(resultCode, data);
        }
    }

    public void onBuyPressed() {

    }

    /**
     * Names the slot setCurrentLocation fills; Via appends to the via list instead of filling a
     * row.
     */
    public  enum AddressLocationType {
        Pickup, Dropoff, Via, Driverlocation;
    }
    /**
     * Pairs the booking sent with the server's raw reply, so onPostExecute can store the same
     * model or send it again.
     */
    public static class BookingResultModel{
        private BookingDetailsModel model;
        private String result;
    }
    /**
     * Sends a booking to the server and acts on the reply. doInBackground maps the model into a
     * ConfirmedBooking and posts it as JSON through the SOAP method ConfirmedBooking.
     * onPostExecute shows a warning for a reply starting with "failed>>" and records the booking
     * locally for any other non-empty reply. It reports a connection problem when the reply is
     * empty or null.
     */
    public class SaveBooking extends AsyncTask<BookingDetailsModel, Void, BookingResultModel> {
        private boolean isJudoPay = false;
        private ProgressDialog mDialog;
        private final static String HASHKEY_VALUE = "HASH_KEY_PLACEHOLDER";
        private final static String METHOD_NAME = "ConfirmedBooking";
        CardJudoModel receipt;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setTitle("Saving Booking");
                mDialog.setMessage("Please Wait");
                mDialog.setCancelable(false);
                mDialog.show();

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        protected void onPostExecute(final BookingResultModel result1) {
            super.onPostExecute(result1);
            try {
                if (result1 != null && result1.result != null && !result1.result.isEmpty()) {
                    // "Failed>>No cars available" shows "No cars available". The second button
                    // picks a new date and time and resends the same model in a new task.
                    if (result1.result.toLowerCase().startsWith("failed>>")) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        String res = result1.result;
                        String[] warning = res.split(">>");
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity())
                                .setMessage(warning[1])
                                .setTitle("Warning!")
                                .setCancelable(false)
                                .setPositiveButton
                                        ("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton("Pick Date & Time", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        PickupDateTimeRebook pickupDateTime = new PickupDateTimeRebook();
                                        pickupDateTime.setOnSetResultListener(new OnSetResult() {
                                            @Override
                                            public void setResult(Intent data) {
                                                String date = data.getStringExtra("date");
                                                String time = data.getStringExtra("time");
                                                // The retry reuses the model from the failed
                                                // attempt, so only its date and time change.
                                                result1.model.setPickUpDate(date);
                                                result1.model.setPickUpTime(time);
                                                new SaveBooking().execute(result1.model);
                                            }
                                        });
                                        pickupDateTime.show(getFragmentManager(), null);
                                    }
                                });
                        alertbox.show();
                    } else {
                        // Any other reply is stored as the booking's first value with status
                        // "Waiting"; the booking list is then shown and two back stack entries are
                        // popped.
                        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                        DatabaseOperations databaseOperations = new DatabaseOperations(databaseHelper);
                        // For the two build flavours named in this test, the insert takes the
                        // customer name from the fragment's own model in place of the passenger
                        // and luggage counts.
                        if (!BuildConfig.FLAVOR.equals("hornetcars") && !BuildConfig.FLAVOR.equals("manorcar")) {
                            databaseOperations.insertBooking(result1.result, result1.model.getPickUpDate(), result1.model.getPickUpTime(),
                                    result1.model.getReturnDate(), result1.model.getReturnTime(), "" +  result1.model.getJournyType(),
                                    result1.model.getFromAddressDoorNO(), result1.model.gettoAddressDoorNO(), result1.model.getFromAddressFlightNo(),
                                    result1.model.getFromAddressCommingFrom(), result1.model.getFromAddress(), result1.model.gettoAddress(),
                                    result1.model.getCusomerName(), result1.model.getCusomerMobile(), result1.model.getCusomerPhone(),
                                    result1.model.getCar(), result1.model.getPaymentType(), "Waiting", result1.model.getOneWayFare(),
                                    result1.model.getReturnFare(), result1.model.getFromAddressType(), result1.model.gettoAddressType(),
                                    result1.model.getDropLat(), result1.model.getDropLon(), result1.model.getPickupLat(), result1.model.getPickupLon(), result1.model.getViaPoints(),
                                    result1.model.getTransactionId(), result1.model.getPassengers(), result1.model.getluggages(),
                                    result1.model.getHandluggages());
                        } else {
                            databaseOperations.insertBooking(result1.result, result1.model.getPickUpDate(), result1.model.getPickUpTime(),
                                    result1.model.getReturnDate(), result1.model.getReturnTime(), "" +  result1.model.getJournyType(),
                                    result1.model.getFromAddressDoorNO(), result1.model.gettoAddressDoorNO(), result1.model.getFromAddressFlightNo(),
                                    result1.model.getFromAddressCommingFrom(), result1.model.getFromAddress(), result1.model.gettoAddress(),
                                    result1.model.getCusomerName(), result1.model.getCusomerMobile(), result1.model.getCusomerPhone(),
                                    result1.model.getCar(), result1.model.getPaymentType(), "Waiting", result1.model.getOneWayFare(),
                                    result1.model.getReturnFare(), result1.model.getFromAddressType(),  result1.model.gettoAddressType(),
                                    result1.model.getDropLat(),  result1.model.getDropLon(), result1.model.getPickupLat(),  result1.model.getPickupLon(), result1.model.getViaPoints(),
                                    result1.model.getTransactionId(),  bookingDetailsModel.getCusomerName());
                        }

                        if (mDialog != null) {
                            mDialog.dismiss();
                        }

                        HomeFragment2.selectedPos= 0;
                        CommonVariables.AppMainActivity.ShowBookingList();

                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                    }
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "Unable to connect to server, Please check back again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                e.printStackTrace();
            }
        }

        @Override
        protected BookingResultModel doInBackground(BookingDetailsModel... params) {
            // No model gives null, which onPostExecute reports as a connection problem.
            if (params != null && params.length > 0) {
                SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
                SettingsModel model1 = sharedPrefrenceHelper.getSettingModel();
                BookingDetailsModel bookingDetailsModel = params[0];

                BookingResultModel resultModel=new BookingResultModel();
                resultModel.model=bookingDetailsModel;
                try {
                    ConfirmedBooking confbooking = new ConfirmedBooking();
                    confbooking.pickupDate = bookingDetailsModel.getPickUpDate();
                    confbooking.pickupTime = bookingDetailsModel.getPickUpTime();
                    confbooking.returnDate = bookingDetailsModel.getReturnDate();
                    confbooking.returnTime = bookingDetailsModel.getReturnTime();
                    confbooking.fromAddress = bookingDetailsModel.getFromAddress();
                    confbooking.toAddress = bookingDetailsModel.gettoAddress();
                    confbooking.customerName = bookingDetailsModel.getCusomerName();
                    confbooking.customerEmail = bookingDetailsModel.getCusomerEmail();
                    confbooking.customerPhoneNo = bookingDetailsModel.getCusomerPhone();
                    confbooking.customerMobileNo = bookingDetailsModel.getCusomerMobile();
                    confbooking.vehicleName = bookingDetailsModel.getCar();
                    confbooking.PaymentType = bookingDetailsModel.getPaymentType();
                    confbooking.specialInstruction = bookingDetailsModel.getSpecialNotes();
                    // Every booking is sent one-way, with journey type 1, return fare "0.0",
                    // account id 0, and an empty transaction id and key.
                    confbooking.journeyType = 1;
                    confbooking.fareRate = bookingDetailsModel.getOneWayFare();
                    confbooking.returnFareRate = "0.0";
                    confbooking.fromDoorNo = bookingDetailsModel.getFromAddressDoorNO();
                    confbooking.fromComing = bookingDetailsModel.getFromAddressCommingFrom();
                    confbooking.viaAddress = bookingDetailsModel.getViaAddString();
                    confbooking.accountType = bookingDetailsModel.getPaymentType();
                    confbooking.accountId = 0;
                    confbooking.fromLocType = bookingDetailsModel.getFromAddressType();
                    confbooking.toLocType = bookingDetailsModel.gettoAddressType();
                    confbooking.transactionId = "";
                    confbooking.key = "";

                    Gson gson = new Gson();
                    String jsonObject = gson.toJson(confbooking);
                    SoapHelper.Builder builder = new SoapHelper.Builder(2)
                            .setMethodName(METHOD_NAME, true)
                            .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                            .addProperty("jsonString", jsonObject, PropertyInfo.STRING_CLASS)
                            .addProperty("uniqueValue", HASHKEY_VALUE, PropertyInfo.STRING_CLASS);
                    resultModel.result = builder.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    // An IO or XML parse error leaves result null, so onPostExecute shows the
                    // connection toast.
                    e.printStackTrace();
                }
                return resultModel;
            }
            return null;
        }
    }

    /**
     * Drops a marker onto its point with a bounce by moving its anchor. t = max(1 − bounce(elapsed
     * / duration), 0), and the anchor's y is 1 + 1.2t. At the start t is 1, so the anchor's y is
     * 2.2 and the marker is drawn 1.2 marker heights above its point. It settles at (0.5, 1) when
     * t reaches 0.
     */
    private static class BounceAnimation implements Runnable {
        private final Handler mHandler;
        private final Marker mMarker;
        private final Interpolator mInterpolator;
        private final long mStart;

        private final long mDuration;

        private BounceAnimation(long start, long duration, Marker marker,
                                Handler handler) {
            mStart = start;
            mDuration = duration;
            mMarker = marker;
            mHandler = handler;
            mInterpolator = new BounceInterpolator();
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - mStart;
            float t = Math.max(1 - mInterpolator.getInterpolation(
                    (float) elapsed / mDuration), 0);
            mMarker.setAnchor(0.5f, 1.0f + t * 1.2f);

            // Reposting stops once the clamp brings t to zero, which happens when the
            // interpolation reaches 1.
            if (t > 0.0) {
                // Post again 16ms later.
                mHandler.postDelayed(this, 16);
            }
        }
    }

    /**
     * Turns a directions JSON reply into the ETA, driver markers and camera framing. With status
     * "OK" it rebuilds path from each leg's distance and duration texts and draws a marker per
     * driver, using the first leg's duration as the ETA for the nearest. It then collects the
     * first route's points and fits the camera to their bounds.
     */
    private class getdrive extends AsyncTask<String[], Void, String> {
        private static final String GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/api/directions/json?";
        private static final String GOOGLE_PARAM_APIKEY = "key=";
        private static final String GOOGLE_PARAM_DESTINATION = "destination=";
        private static final String GOOGLE_PARAM_ORIGIN = "origin=";
        private static final String GOOGLE_PARAM_WAYPOINTS = "waypoints=";
        private static final String HASHKEY_VALUE = "HASH_KEY_PLACEHOLDER";
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private static final String KEY_FROM_TYPE = "fromType";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String KEY_Lat = "latitude";
        private static final String KEY_Long = "longitude";
        private static final String KEY_TO_TYPE = "toType";
        private static final String KEY_VEHICLE_NAME = "vehicleName";
        private static final String KEY_VIA_POINTS = "viaPoints";
        String firstd;
        List<String> listmessang;
        private ProgressDialog mDialog;
        private ArrayList<LatLng> mDrivepoint;
        String resp;
        String result1;
        private String METHOD_NAME1 = "GetAvailableDrivers";
        String driverlat = "51.497474";
        String driverlog = "-0.248309";
        String driverlat1 = "51.518101";
        String driverlog1 = "-0.265260";
        String driver3 = "51.435821";
        String driver4 = "0.123185";
        String driver5 = "51.502819";
        String driver6 = "-0.290567";
        private Context mContext;
        private GoogleMap mMapDirections;
        private boolean isTracking;

        public getdrive(Context mContext, GoogleMap mMapDirections, boolean isTracking) {
            this.mContext = mContext;
            this.mMapDirections = mMapDirections;
            this.isTracking = isTracking;
        }

        @Override
        protected String doInBackground(String[]... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("OK")) {
                        try {
                            JSONArray routes = new JSONObject(result).optJSONArray("routes");
                            if (routes != null) {
                                JSONObject route = routes.getJSONObject(0);
                                if (route != null) {
                                    JSONArray legs = route.optJSONArray("legs");
                                    if (legs != null) {
                                        path.clear();
                                        for (int i = 0; i < legs.length(); i++) {
                                            JSONObject leg = legs.getJSONObject(i);
                                            JSONObject distance = leg.getJSONObject("distance");
                                            JSONObject duration = leg.getJSONObject("duration");
                                            Timeset timeset = new Timeset();
                                            timeset.setDistances(distance.getString("text"));
                                            timeset.setDuration(duration.getString("text"));
                                            path.add(timeset);
                                            Log.v("TAG URL Data ", String.valueOf(path));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("error :", e.getMessage());
                        }
                        for (int i = 0; i < driverslist1.size(); i++) {
                            MarkerOptions options = new MarkerOptions()
                                    .position(new LatLng(driverslist1.get(i).getLatitude(),
                                            driverslist1.get(i).getLongitude()));
                            // Only a driver marked nearest sets the ETA text; both kinds of driver
                            // use the same car icon.
                            if (driverslist1.get(i).getNearest().equals("1")) {
                                etaText = ((Timeset) path.get(0)).getDuration();
                                ETA_txt.setText(etaText);
                                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.avcar));
                            } else {
                                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.avcar));
                            }
                            mMapDirections.addMarker(options);
                        }
                        Log.v("TAG URL Data ", String.valueOf(driverslist2));
                        NearByJSONParser parser = new NearByJSONParser();
                        List<List<HashMap<String, String>>> routePoints = parser.parse(jsonObject);
                        parser.parseEstimate(jsonObject);
                        try {
                            PolylineOptions polylineOptions = new PolylineOptions();
                            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                            // A point that fails to parse is skipped, so the bounds cover the
                            // rest.
                            for (int i = 0; i < routePoints.get(0).size(); i++) {
                                try {
                                    double lat = Double.parseDouble(routePoints.get(0).get(i).get("lat"));
                                    double lng = Double.parseDouble(routePoints.get(0).get(i).get("lng"));
                                    LatLng point = new LatLng(lat, lng);
                                    polylineOptions.add(point);
                                    boundsBuilder.include(point);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Double.parseDouble(routePoints.get(0).get(0).get("lat"));
                            Double.parseDouble(routePoints.get(0).get(0).get("lng"));
                            try {
                                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                                        (int) mContext.getResources().getDimension(R.dimen.maps_padding));
                                mMapDirections.animateCamera(update);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                // map not laid out yet, use a fixed size
                                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 800, 400, 0);
                                mMapDirections.animateCamera(update);
                            }
                        } catch (NullPointerException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Places the camera and the pickup marker for the latest pickup and parses an
     * available-drivers reply. The zoom is at least 14 and keeps a closer current zoom, so 16
     * stays 16 and 12 becomes 14.
     */
    private class drivelocation extends AsyncTask<String[], Void, String> {
        JSONArray array;
        String locat;
        private ArrayList<LatLng> mDrivepoint;
        JSONObject obj;
        private String METHOD_NAME1 = "GetAvailableDrivers";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.v("TAG URL Data ", String.valueOf(driverslist1));
                float zoom = 14.0f;
                if (mMap.getCameraPosition().zoom > 14.0f) {
                    zoom = mMap.getCameraPosition().zoom;
                }
                // The camera follows the pickup only for list choices; a pin the user is dragging
                // is left alone.
                if (isChooseFromList) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latpick, longpick), zoom);
                    if (update != null && mMap != null) {
                        mMap.animateCamera(update);
                    }
                }
            } catch (Exception e) {
            }
            Log.v("TAG URL Data ", String.valueOf(driverslist1));
            // The pickup marker is drawn on first load or once after a commit, but not once a
            // route is complete.
            if ((firstLoad || isSetPickMark) && !isrouteComplete) {
                if (isSetPickMark) {
                    isSetPickMark = false;
                }
                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(latpick, longpick));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.from));
                mMap.addMarker(options);
            }
            if (result != null && !result.isEmpty()) {
                try {
                    array = new JSONArray(result);
                    // Each entry needs DriverNo, Latitude and Longitude, and the first entry is
                    // taken as the nearest. Drivers are appended to driverslist1. A bad entry
                    // stops the parse there and keeps those already added.
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        AllDriver driver = new AllDriver();
                        driver.setDriveNo(obj.getString("DriverNo"));
                        driver.setLatitude(obj.getDouble("Latitude"));
                        driver.setLongitude(obj.getDouble("Longitude"));
                        if (i == 0) {
                            driver.setNearest("1");
                        } else {
                            driver.setNearest("0");
                        }
                        driverslist1.add(driver);
                    }
                    Log.v("TAG URL Data ", String.valueOf(driverslist1));
                    // A parsed reply shows the centre marker layout again.
                    toggleCenterMarker(true);
                } catch (Exception e) {
                    Log.v("String retun Null", e.toString());
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stores an array under a name as a size plus one key per element. Name "drivers" with
         * ["a","b"] writes drivers_size = 2, drivers_0 = "a" and drivers_1 = "b". commit writes
         * synchronously and returns whether it succeeded.
         */
        public boolean saveArray(String[] array, String arrayName, Context mContext) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences("preferencename", 100).edit();
            editor.putInt(arrayName + "_size", array.length);
            for (int i = 0; i < array.length; i++) {
                editor.putString(arrayName + "_" + i, array[i]);
            }
            return editor.commit();
        }

        @Override
        protected String doInBackground(String[]... params) {
            return null;
        }
    }

    /**
     * Splits an address into a street part and trailing postcode words, each ending with a space.
     * The last two words are the postcode, or the last three when at least four words have London,
     * Belfast or Coventry third from the end. "5 Mill Road London AB1 2CD" gives "5 Mill Road "
     * and "London AB1 2CD ". A single word goes wholly to the postcode part, leaving the street
     * part empty.
     */
    public static String[] getFilteredAddress(String string) {

        String[] list;
        list = string.split(" ");

        int index = list.length - 2;

        if (list != null && list.length >= 4 && (list[list.length - 3].equalsIgnoreCase("london")
                || list[list.length - 3].equalsIgnoreCase("belfast") || list[list.length - 3].equalsIgnoreCase("coventry")))
            index = list.length - 3;

        String address = "";
        String pincode = "";

        for (int i = 0; i < list.length; i++) {
            if (i >= index)
                pincode += list[i] + " ";
            else
                address += list[i] + " ";
        }
        return new String[]{address, pincode};
    }

    /**
     * Validates and sends the current booking. It needs a user name, defaults the pickup time to
     * now, and copies customer details from the settings and address details from the row tags. It
     * then asks for a quote when no fare is known, refuses an empty payment type, or sends the
     * booking after an optional driver note. The method shares its name with the SaveBooking task
     * class: "new SaveBooking()" starts the task, and a bare call runs this method.
     */
    public void SaveBooking() {
        if ( checkUserDetails() ) {
            if(bookingDetailsModel!=null&&bookingDetailsModel.getPickUpTime()==null){
                String timeFormat = CommonVariables.getDateFormat(3);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat, Locale.US);
                Calendar calendar = Calendar.getInstance();
                long querydate = calendar.getTimeInMillis();
                Date date = new Date(querydate + (0 * 60000));
                String result = simpleDateFormat.format(date);

                if (result != null && result.contains(" ")) {
                    String parts[] = result.split(" ");
                    if (parts != null && parts.length >= 2) {
                        String dateStr = parts[0];
                        String timeStr = parts[1];
                        bookingDetailsModel.setPickUpDate(dateStr);
                        bookingDetailsModel.setPickUpTime(timeStr);
                        mPickupDate=dateStr;
                        mPickupTime=timeStr;
                    }
                }

            }



            // Customer details are read fresh from the saved settings at each send.
            SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
            SettingsModel model1 = sharedPrefrenceHelper.getSettingModel();
            bookingDetailsModel.setCusomerEmail(model1.getEmail());
            bookingDetailsModel.setCusomerName(model1.getName());
            bookingDetailsModel.setCusomerMobile(model1.getMobile());
            bookingDetailsModel.setCusomerPhone(model1.getPhone());
            // Both row tags must hold AddressModels at this point.
            bookingDetailsModel.setFromAddressDoorNO(((AddressModel) mFromText.getTag()).door);
            bookingDetailsModel.setFromAddressFlightNo(((AddressModel) mFromText.getTag()).flight);
            bookingDetailsModel.setFromAddress(((AddressModel) mFromText.getTag()).toString(false));
            bookingDetailsModel.setFromAddressType(((AddressModel) mFromText.getTag()).type);
            bookingDetailsModel.setFromAddressCommingFrom(((AddressModel) mFromText.getTag()).comingfrom);
            bookingDetailsModel.setPickupLat("" + ((AddressModel) mFromText.getTag()).address.getLatitude());
            bookingDetailsModel.setPickupLon("" + ((AddressModel) mFromText.getTag()).address.getLongitude());


            bookingDetailsModel.settoAddress(((AddressModel) mToText.getTag()).toString(false));
            bookingDetailsModel.settoAddressDoorNO(((AddressModel) mToText.getTag()).door);
            bookingDetailsModel.settoAddressType(((AddressModel) mToText.getTag()).type);
            bookingDetailsModel.setDropLat("" + ((AddressModel) mToText.getTag()).address.getLatitude());
            bookingDetailsModel.setDropLon("" + ((AddressModel) mToText.getTag()).address.getLongitude());
            bookingDetailsModel.setFromAddressCommingFrom(((AddressModel) mFromText.getTag()).comingfrom);


            bookingDetailsModel.setJournyType(1);
            if (bookingDetailsModel.getJournyType() == 2) {
                if (bookingDetailsModel.getReturnDate().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter return date", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            String paymentMode = bookingDetailsModel.getPaymentType();
            // Without a fare the booking is not sent. The quote requested here only fills the
            // fare, so the booking goes out on a later call once the fare is set.
            if (bookingDetailsModel.getOneWayFare() == null || bookingDetailsModel.getOneWayFare().equals("") ) {
                // no fare yet, request a quote first
                AddressModel from = (AddressModel) mFromText.getTag();
                AddressModel to = (AddressModel) mToText.getTag();
                ViaAddresses[] addresses = new ViaAddresses[mViaListViewAdapter.getCount()];
                for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                    addresses[i] = new ViaAddresses();
                    addresses[i].Viaaddress = mViaListViewAdapter.getItem(i).toString();
                    addresses[i].Viatype = mViaListViewAdapter.getItem(i).type;
                }
                GetQuote getQuote = new GetQuote(true);
                getQuote.execute(new Object[]{"", from.toString(), to.toString(), from.type,
                        to.type, addresses, bookingDetailsModel.getPickUpDate() + " " +
                        bookingDetailsModel.getPickUpTime()});
            } else if (paymentMode.equals("") || paymentMode.equals("enter payment method")||paymentMode .equals(null)) {
                // A payment type that is empty or the prompt text "enter payment method" stops the
                // send with an alert.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle("Alert!")
                        .setMessage("Please select a valid payment method.")
                        .setPositiveButton
                                ("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

            } else {
                // An empty note opens a prompt: Done sends the booking with or without text, and
                // Cancel sends nothing. The special notes must not be null here.
                if (bookingDetailsModel.getSpecialNotes().equals("")) {
                    final EditText edittext = new EditText(getActivity());
                    android.app.AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setTitle("Enter Driver Note")
                            .setView(edittext)
                            .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (!edittext.getText().toString().isEmpty()) {
                                        bookingDetailsModel.setSpecialNotes(edittext.getText().toString());
                                        new SaveBooking().execute(bookingDetailsModel);

                                        dialog.dismiss();
                                    } else {

                                        new SaveBooking().execute(bookingDetailsModel);
                                        dialog.dismiss();

                                    }

                                }
                            })
                            .setNegativeButton("Cancel",null)
                            .show();

                } else {
                    new SaveBooking().execute(bookingDetailsModel);
                }
            }
        }

    }
    /**
     * A saved, non-empty user name is required to book; otherwise a toast asks for it.
     */
    private boolean checkUserDetails() {
        SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
        SettingsModel model1 = sharedPrefrenceHelper.getSettingModel();
        boolean isUserAdded=model1.getName()!=null&&!model1.getName().isEmpty();
        if(!isUserAdded)
            Toast.makeText(getActivity(),"Please enter user details",Toast.LENGTH_SHORT).show();
        return isUserAdded;
    }

    /**
     * Requests fares for a journey and shows the result. The argument array holds, by index, 1 the
     * pickup text, 2 the dropoff text, 3 and 4 their types, 5 the ViaAddresses array and 6 "date
     * time". Index 0 is not read, because the vehicle comes from bookingDetailsModel. Fewer than
     * seven elements return null, which onPostExecute reports as a connection problem.
     */
    public class GetQuote extends AsyncTask<Object[], Void, String> {
        private final static String HASHKEY_VALUE = "HASH_KEY_PLACEHOLDER";
        private static final String KEY_VEHICLE_NAME = "vehicleName";
        private static final String KEY_FROM_ADDRESS = "fromAddresss";
        private static final String KEY_TO_ADDRESS = "toAddresss";
        private static final String Fare_TYPE = "fareType";
        private static final String KEY_MILES = "miles";
        private static final String KEY_VIA_POINTS = "viaPoints";
        private static final String Booking_information = "bookingInformation";
        private static final String KEY_FROM_TYPE = "fromType";
        private static final String KEY_TO_TYPE = "toType";
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String JSON_ONEWAY_FARE = "Fare";
        private static final String JSON_RETURN_FARE = "ReturnFare";
        private static final String JSON_PASSAENGERS = "NoOfPassengers";
        private static final String JSON_LUGGAGE = "NoOfLuggages";
        private static final String JSON_HAND_LUGGAGE = "HandLuggages";
        private static final String JSON_CAR_NAME = "Name";
        private boolean isAll;
        private ProgressDialog mDialog;
        private String METHOD_NAME = "GetAllFaresFromDispatch";
        private String METHOD_NAME_ALL = "GetAllFaresFromDispatch";

        public GetQuote(boolean isAll) {
            this.isAll = isAll;

        }

        /**
         * Shows the fare area with "Getting Fares..." and a blocking progress dialog, built on the
         * context field set in onCreateView, until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                cardLyt.setVisibility(View.VISIBLE);
                fare_txt.setText("Getting Fares...");
                mDialog = new ProgressDialog(context);
                mDialog.setTitle("Getting Directions");
                mDialog.setMessage("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null or empty reply, as from a failed SOAP call, shows a toast and the error
            // dialog; the progress dialog is dismissed at the end on every path.
            if (result != null && !result.isEmpty()) {
                try {
                    JSONArray jArray = new JSONArray(result);

                    if (jArray.length() <= 0) {
                        showFetchingDialogue();
                    }
                    // Each quote rebuilds the via lists stored on the booking: plain texts for
                    // viaPoints, and "text<<<type>>>" entries for viaPointsQuote.
                    ArrayList<String> viaPointsQuote = new ArrayList<String>();
                    ArrayList<String> viaPointsQuote1 = new ArrayList<String>();
                    for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                        viaPointsQuote.add(mViaListViewAdapter.getItem(i).toString(false));
                        viaPointsQuote1.add(mViaListViewAdapter.getItem(i).toString(false) + "<<<" + mViaListViewAdapter.getItem(i).type + ">>>");
                    }

                    bookingDetailsModel.setViaPoints(viaPointsQuote);
                    bookingDetailsModel.setViaPointsQuote(viaPointsQuote1);

                    // viaAddString ends every via with ">>>": "A" and "B" give "A>>>B>>>", and no
                    // vias give "".
                    String viaPointString = "";
                    for (String str : bookingDetailsModel.getViaPoints()) {
                        viaPointString += str + ">>>";
                    }
                    bookingDetailsModel.setViaAddString(viaPointString);

                    for (int i = 0; i < jArray.length(); i++) {
                        // Each fare is formatted to two decimals in the default locale, so 12.5
                        // becomes "12.50". A later element overwrites an earlier one, so the last
                        // fare in the reply is kept and shown.
                        String farefinal = String.format("%.2f", jArray.getJSONObject(i).getDouble(JSON_ONEWAY_FARE));
                        if (farefinal == null) {
                            showFetchingDialogue();
                        } else if (farefinal.equals("")) {
                            showFetchingDialogue();
                        } else {
                            bookingDetailsModel.setOneWayFare(farefinal);
                            fare_txt.setVisibility(View.VISIBLE);
                            fare_txt.setText("Fares: \u00a3 " + (farefinal));
                        }
                    }
                }  catch(JSONException e){
                    // A reply that is not a JSON array, such as a server error text, is shown in
                    // the toast and logged.
                    e.printStackTrace();
                    showFetchingDialogue();
                    Toast.makeText(getActivity(), "Unable to retrieve fares from server.\nError: " + result, Toast.LENGTH_SHORT).show();
                    Log.d("Server Error", result);
                } catch(Exception e){
                    e.printStackTrace();
                    showFetchingDialogue();
                    Toast.makeText(getActivity(), "Something went wrong,  Please try again later", Toast.LENGTH_LONG).show();
                }
            }else{

                Toast.makeText(getActivity(),"Problems in getting fare. Please check your internet connection",Toast.LENGTH_SHORT).show();
                showFetchingDialogue();
            }
            if(mDialog!=null){
                mDialog.dismiss();
            }
        }

        protected String doInBackground(Object[]... params) {
            SoapHelper.Builder builder;
            if (params != null && params.length > 0 && params[0].length >= 7) {
                BookingInformation bookingInformation = new BookingInformation();
                bookingInformation.FromAddress = String.valueOf(params[0][1]);
                bookingInformation.ToAddress = String.valueOf(params[0][2]);
                bookingInformation.FromType = String.valueOf(params[0][3]);
                bookingInformation.ToType = String.valueOf(params[0][4]);
                bookingInformation.vehicle = bookingDetailsModel.getCar();
                bookingInformation.Via = (ViaAddresses[]) params[0][5];
                bookingInformation.PickupDateTime = String.valueOf(params[0][6]);
                // Miles is empty until a route's mileage has been parsed by SetJourneyMileage.
                bookingInformation.Miles = journeyMiles;
                Gson gson = new Gson();
                String jsonObject = gson.toJson(bookingInformation);


                // The SOAP call carries the client id, fare type "dispatch", the booking as JSON
                // and the constant hash value.
                builder = new SoapHelper.Builder(2);
                builder.setMethodName(isAll ? METHOD_NAME_ALL : METHOD_NAME, true)
                        .addProperty(KEY_DEFAULT_CLIENT_ID, CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                        .addProperty(Fare_TYPE, "dispatch", PropertyInfo.STRING_CLASS)
                        .addProperty(Booking_information, jsonObject, PropertyInfo.STRING_CLASS)
                        .addProperty(KEY_HASHKEY, HASHKEY_VALUE, PropertyInfo.STRING_CLASS);


                try {
                    return builder.getResponse();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }


            return null;
        }
    }


    /**
     * Offers to retry or abandon a failed quote. Try Again reruns GetQuote with the via list as it
     * is then and the booking's date and time. Cancel replaces the screen with a fresh one keeping
     * only the pickup. Pickup and dropoff are captured when the dialog is built, and the dialog
     * cannot be dismissed without a choice.
     */
    public void showFetchingDialogue(){
        final AddressModel from = (AddressModel) mFromText.getTag();
        final AddressModel to = (AddressModel) mToText.getTag();
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity())
                .setTitle("Error in fetching fares!")
                .setPositiveButton
                        ("Try Again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogb, int why) {
                                ViaAddresses[] addresses = new ViaAddresses[mViaListViewAdapter.getCount()];
                                for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
                                    addresses[i] = new ViaAddresses();
                                    addresses[i].Viaaddress = mViaListViewAdapter.getItem(i).toString();
                                    addresses[i].Viatype = mViaListViewAdapter.getItem(i).type;
                                }
                                GetQuote getQuote = new GetQuote(true);
                                getQuote.execute(new Object[]{"", from.toString(), to.toString(), from.type, to.type, addresses, bookingDetailsModel.getPickUpDate() + " " + bookingDetailsModel.getPickUpTime()});
                                dialogb.dismiss();
                            }
                        })
                .setNegativeButton ("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogb, int why) {
                    HomeFragment2 newFragment = new HomeFragment2();
                                        Bundle args = new Bundle();
                                        args.putParcelable("pickDetail", from);
                                        newFragment.isHomeVissibel = true;
                                        newFragment.setArguments(args);
                                        dialogb.dismiss();
                                        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit).replace(R.id.content_frame, newFragment, "current").commit();
                                    }
                        })
                .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert);


        alertBox.show();
    }

    /*Sends the registered card token to the server*/
    class SaveCardReciept extends AsyncTask<CardJudoModel,Void,String> {
        /**
         * Card data from doInBackground's argument, kept so that onPostExecute can save it locally
         * once the server accepts it.
         */
        CardJudoModel receipt;
        private ProgressDialog mDialog;
        protected void onPreExecute(){
            super.onPreExecute();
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

        protected String doInBackground(CardJudoModel... params) {
            SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
            SettingsModel model1 = sharedPrefrenceHelper.getSettingModel();
            receipt = params[0];


            // Card fields are packed as name|value pairs joined by "<<<", in the order token,
            // consumer, consumertoken, lastfour, enddate.
            String token = "Token|"+receipt.getToken()+"<<<consumer|"+receipt.getConsumerReference()+"<<<consumertoken|"+receipt.getConsumerToken()+"<<<lastfour|"+receipt.getLastFour()+"<<<enddate|"+receipt.getEndDate();

          // The JSON is assembled by hand. JSONObject.quote escapes the password and email, and
          // PickDetails is always "yes".
          String  json="{PhoneNo:\"\",UserName:\"\",Passwrd:"+JSONObject.quote(model1.getPassword())+",Email:"+JSONObject.quote(model1.getEmail().trim())+",TokenDetails:\""+token+"\",PickDetails:\"yes\"}";
            SoapHelper.Builder builder = new SoapHelper.Builder(2).setMethodName("UpdateAppUser", true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString", json, PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid + "HASH_KEY_PLACEHOLDER", PropertyInfo.STRING_CLASS);

            try {
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if (jsonString != null && receipt != null) {
                // A reply starting with "true" saves the card locally and resumes the booking
                // through the SaveBooking method. The text after ">>", as in "true>>Card saved",
                // becomes the toast; otherwise a default message is shown.
                if (jsonString.toLowerCase().startsWith("true")) {
                    String[] s = jsonString.split(">>");
                    if (s.length > 1) {
                        CardJudoModel cardJudoModel = new CardJudoModel();
                        cardJudoModel.setToken(receipt.getToken());
                        cardJudoModel.setLastFour(receipt.getLastFour());
                        cardJudoModel.setEndDate(receipt.getEndDate());
                        cardJudoModel.setConsumerReference(receipt.getConsumerReference());
                        cardJudoModel.setConsumerToken(receipt.getConsumerToken());

                        SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
                        helper.saveCardJudoModel(cardJudoModel);
                        Toast.makeText(getActivity(), s[1], Toast.LENGTH_SHORT).show();
                        SaveBooking();
                    } else
                    {
                        CardJudoModel cardJudoModel = new CardJudoModel();
                        cardJudoModel.setToken(receipt.getToken());
                        cardJudoModel.setLastFour(receipt.getLastFour());
                        cardJudoModel.setEndDate(receipt.getEndDate());
                        cardJudoModel.setConsumerReference(receipt.getConsumerReference());
                        cardJudoModel.setConsumerToken(receipt.getConsumerToken());

                        SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
                        helper.saveCardJudoModel(cardJudoModel);
                        Toast.makeText(getActivity(), "Card added Successfully", Toast.LENGTH_SHORT).show();
                        SaveBooking();
                    }
                }else if (jsonString.toLowerCase().startsWith("false")) {
                        String[] s = jsonString.split(">>");
                        if (s.length > 1) {
                            Toast.makeText(getActivity(), s[1], Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Saving card failed", Toast.LENGTH_SHORT).show();
                        }
                   } else {
                    Toast.makeText(getActivity(), "Saving card failed", Toast.LENGTH_SHORT).show();
                   }
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            if (mDialog != null)
            mDialog.dismiss();
        }
    }


    /**
     * Only a successful registration is handled. Its receipt's card token, end date, last four
     * digits, and consumer token and reference go to SaveCardReciept; other result codes are
     * ignored.
     */
    private void handleRegisterCardResult(final int resultCode, final Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The receipt extra is read without a null check, so a successful result must
                // carry it.
                final Receipt paymentResult = data.getParcelableExtra("JudoReceipt");
                CardJudoModel receipt = new CardJudoModel();
                receipt.setToken(paymentResult.getCardDetails().getToken());
                receipt.setEndDate(paymentResult.getCardDetails().getFormattedEndDate());
                receipt.setLastFour(paymentResult.getCardDetails().getLastFour());
                receipt.setConsumerToken(paymentResult.getConsumer().getConsumerToken());
                receipt.setConsumerReference(paymentResult.getConsumer().getYourConsumerReference());
                new SaveCardReciept().execute(receipt);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the card registration screen with request code 301, which onActivityResult routes to
     * handleRegisterCardResult.
     */
    public void performRegisterCard() {

        final Intent intent = new Intent(getActivity(), RegisterCardActivity.class);
        intent.putExtra("Judo", PaymentActivity.getJudo());
        startActivityForResult(intent, 301);
    }

    /**
     * Lets the user retype the pickup's main line. Done applies only with a pickup set and
     * non-empty text. The new text, joined to the sub line by a comma, becomes the address line:
     * "Flat 2" with " TOWN, AB1 2CD" gives "Flat 2, TOWN, AB1 2CD".
     */
    public void showPickupDialogue() {
        final EditText editText = new EditText(getActivity());
        editText.setText(mFromText.getText().toString());
        editText.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Pickup Address")
                .setView(editText)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The field from is reloaded from the pickup tag, so the edit applies to
                        // the current pickup, not the one loaded in onCreateView.
                        from = (AddressModel) mFromText.getTag();
                        if (from != null && !editText.getText().toString().isEmpty()) {
                            try {
                                InputMethodManager inputManager = (InputMethodManager)
                                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                View temp = getActivity().getCurrentFocus();
                                if (temp == null)
                                    temp = new View(getActivity());
                                inputManager.hideSoftInputFromWindow(temp.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                            } catch (Exception ee) {
                            }
                            bookingDetailsModel.setFromAddress(editText.getText().toString() + "," + mFromSubText.getText().toString());

                            Address address = new Address(Locale.getDefault());

                            address.setAddressLine(0, bookingDetailsModel.getFromAddress());

                            // The edited address keeps the pickup's coordinates, door, flight and
                            // type; only the text changes.
                            address.setLatitude(from.address.getLatitude());
                            address.setLongitude(from.address.getLongitude());

                            AddressModel temp=new AddressModel(address, from.door, from.flight, from.type);
                            temp.comingfrom=from.comingfrom;
                            from=temp;

                            // Only the main line changes on screen; the sub line keeps its text.
                            mFromText.setText(editText.getText().toString());
                            mFromText.setTag(from);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel hides the keyboard and leaves the pickup unchanged.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            View temp = getActivity().getCurrentFocus();
                            if (temp == null)
                                temp = new View(getActivity());
                            inputManager.hideSoftInputFromWindow(temp.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                        } catch (Exception ee) {
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .create();
        try {
            // Asking for a visible soft input before show, and calling showSoftInput after it,
            // opens the keyboard with the dialog; failures are ignored.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception ee) {
        }

        dialog.show();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Lists vehicle names from the database. Choosing one sets the booking car and its passenger
     * and luggage capacities and shortens the label. It then reruns onAddressChangeListener, so
     * the route and quote are redone for the new car.
     */
    public void showVehicleDialogue() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        DatabaseOperations databaseOperations = new DatabaseOperations(databaseHelper);
        final String[] items = databaseOperations.getAllVehiclesNames();
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Select Vehicle").setNegativeButton("Cancel", null).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bookingDetailsModel.setCar(items[which]);
                // Capacities come from the database row for the chosen name.
                VehicleModel vehicle = databaseOperations.getVehicleByName(items[which]);
                bookingDetailsModel.setluggages(vehicle.getTotalLugages());
                bookingDetailsModel.setHandluggages(vehicle.getTotalHandLuggages());
                bookingDetailsModel.setPassengers(vehicle.getTotalPassengers());

                String temp = items[which];

                // Shortening: "MPV PLUS CAR" loses " CAR" and then becomes "MPV+"; names
                // containing wheelchair or executive become "W/CHAIR" or "EXEC".
                if (temp.toLowerCase().contains("car")) {
                    temp = temp.replace(" CAR", "");
                }
                if (temp.toLowerCase().contains("plus")) {
                    temp = temp.replace(" PLUS", "+");
                }
                if (temp.toLowerCase().contains("wheelchair")) {
                    temp = "W/CHAIR";
                }
                if (temp.toLowerCase().contains("executive")) {
                    temp = "EXEC";
                }
                changeVehcile.setText(temp);
                onAddressChangeListener();
            }
        }).show();
    }


}
