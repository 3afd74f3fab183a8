/*
 * Lets the user pick a pickup or drop-off location from several sources: favourites, airports,
 * stations, text typed into a search box, or an expandable list of grouped places, one group of
 * which is filled from a Google Places nearby search. Typed text is searched after a one-second
 * pause by a background task that calls a SOAP method, or queries the local station table in
 * station mode. That task shares the search text, the busy flag and the chosen method name with
 * the UI handlers. Each selection becomes an Intent of text and coordinate extras, is handed to
 * the registered OnSetResult listener, and then the fragment pops itself off the back stack.
 * Arguments are read in onCreateView, and the listener must be set before the user picks anything,
 * or the pick is dropped.
 */
package base.miscactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import base.CommonVariables;
import base.OnSetResult;
import base.adapters.CustomExpandableListAdapter;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.databaseoperations.InitializeAppDb;
import base.miscutilities.AddressModel;
import base.miscutilities.ExpandableListDataPump;
import base.miscutilities.GPSTracker;
import base.miscutilities.LocAndField;

import com.raldanix.kingscars.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.support.parser.SoapHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A fragment that acts as its own click, text-change and list-item listener. Which branch a pick
 * follows depends on the two mode strings ShowWhat and ShowFor, and both can change while the
 * fragment is open.
 */
public class NewBookingDetails extends Fragment implements
        View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Argument key whose value, SHOW_FOR_PICKUP or SHOW_FOR_DROPOFF, decides whether airport and
     * address picks open an extra flight-number or door-number dialog. A missing or empty value is
     * treated as pickup.
     */
    public static final String KEY_SHOW_FOR = "ShowFor";
    /**
     * Argument key; only the exact value "1" shows the choose-from-map row. Any other value or no
     * value hides it.
     */
    public static final String KEY_RESELECT = "AddressReselect";

    /**
     * Only SHOW_FOR_PICKUP is compared against in this class, so any value other than pickup
     * follows the drop-off branches.
     */
    public static final String SHOW_FOR_DROPOFF = "Drop";
    public static final String SHOW_FOR_PICKUP = "Pickup";


    public static final String KEY_SELECTED_VEHICLE = "selectedvehicle";
    /**
     * Argument key selecting the source list, one of FAVOURITES, AIRPORTS, STATIONS or ADDRESS. A
     * missing or empty value falls back to ADDRESS.
     */
    public static final String KEY_SHOW_WHAT = "ActivityString";
    /**
     * Extras written into the result Intent: the display text, then latitude and longitude as the
     * strings stored in LocAndField.
     */
    public static final String KEY_RESULT_BOOKING = "result";
    public static final String KEY_RESULT_LATITUDE = "lat";
    public static final String KEY_RESULT_LONGITUDE = "lon";

    /**
     * Extra key for the secondary line of a grouped-list place. The airport and other-group child
     * paths set it, but the flat-list paths do not.
     */
    public static final String KEY_RESULT_subAddress = "subAddress";

    /**
     * These four values are the cases of both switch statements on ShowWhat.
     */
    public static final String FAVOURITES = "Favourites";
    public static final String AIRPORTS = "Airports";
    public static final String STATIONS = "Stations";


    public static final String ADDRESS = "Address";
    /**
     * SOAP method used by GetAddress. The radio group switches it between the postcode-style
     * lookup and the nearby-places search, and it is read when the task runs, not when the search
     * is scheduled.
     */
    String METHOD_NAME = "GetAddressByPAF";
    /**
     * The grouped list shown while fewer than two characters are typed. Titles are copied from the
     * TreeMap's key set, so group positions follow the ascending key order, and positions 0 and 2
     * get special handling.
     */
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    TreeMap<String, List<LocAndField>> expandableListDetail;
    CustomExpandableListAdapter expandableListAdapter;
    /**
     * Text of the newest search. GetAddress compares it with the text it fetched for, to throw
     * away stale replies.
     */
    public String searchString;


    RadioGroup filterGrp;
    /**
     * Local database used to load the station list and to run station searches in the background
     * task.
     */
    private AddressesDatabase dbhelper;
    /**
     * Receiver of every result Intent. When it is null, a pick is silently dropped but the
     * fragment is still dismissed.
     */
    private OnSetResult mListener;
    private DatabaseOperations mDatabaseOperations;
    private ListView mListView;
    /**
     * The single adapter behind the flat list. It holds favourites, airports, stations or search
     * results depending on the mode, and item clicks read from it by position.
     */
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;
    private String ShowFor, ShowWhat;
    /**
     * Created in onCreate, so its posted runnables run on the main thread. It is used only to
     * delay searches.
     */
    private Handler mHandler;
    /**
     * Text the debounced runnable passes to GetAddress.
     */
    private String mSearchString = "";
    /**
     * False only in STATIONS mode. It is copied into each GetAddress, which then searches the
     * local station table instead of calling the SOAP service.
     */
    private boolean isAddress = true;
    /**
     * Set true in onPreExecute and checked by the runnable so a second task is not started. Every
     * path that schedules a search resets it to false first, so a new edit is never blocked by an
     * older task.
     */
    private boolean isRunningGetAddress = false;

    ImageView addressSearchButn;

    ProgressBar searchProgress;
    public boolean reselectAddress = false;

    /**
     * Debounced search: each accepted edit removes the pending post and reposts it 1000 ms later,
     * so only text left unchanged for a second starts a task.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isRunningGetAddress) {
                new GetAddress(isAddress).execute(mSearchString);

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both database helpers are created once here and reused by onCreateView and the
        // background task, so they exist before any view is built.
        dbhelper = new AddressesDatabase(getActivity());
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
        mHandler = new Handler();
    }

    /**
     * Builds the view and wires every handler. If anything throws, the fragment dismisses itself
     * and returns the base Fragment result, which is null, so nothing is shown.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            View v = inflater.inflate(R.layout.activity_newbooking_detail, container, false);
            mListView = (ListView) v.findViewById(R.id.listViewAddresses);
            if (getArguments() != null) {
                ShowWhat = getArguments().getString(KEY_SHOW_WHAT);
                ShowFor = getArguments().getString(KEY_SHOW_FOR);

                // The null check comes first because the reselect argument is optional.
                if (getArguments().getString(KEY_RESELECT) != null
                        && getArguments().getString(KEY_RESELECT).equals("1")) {
                    reselectAddress = true;
                    v.findViewById(R.id.ChooseFromMap).setVisibility(View.VISIBLE);
                } else {
                    reselectAddress = false;
                    v.findViewById(R.id.ChooseFromMap).setVisibility(View.GONE);
                }


            }
            // Default modes: an address search for a pickup.
            ShowWhat = (ShowWhat == null || ShowWhat.isEmpty()) ? ADDRESS
                    : ShowWhat;
            ShowFor = (ShowFor == null || ShowFor.isEmpty()) ? SHOW_FOR_PICKUP
                    : ShowFor;
            final EditText searchTextBox = ((EditText) v.findViewById(R.id.txtSearch));
            // Focus is requested so the user can type at once when the box is visible; the
            // FAVOURITES and AIRPORTS modes hide it later.
            searchTextBox.setFocusableInTouchMode(true);
            searchTextBox.setFocusable(true);
            searchTextBox.requestFocus();

            v.findViewById(R.id.ChooseFromMap).setOnClickListener(this);

            searchProgress = (ProgressBar) v.findViewById(R.id.searchProgress);
            // Hidden until GetAddress starts, and hidden again when it finishes.
            searchProgress.setVisibility(View.INVISIBLE);
            searchTextBox.setHint("Search " + ShowWhat);

            addressSearchButn = (ImageView) v.findViewById(R.id.addressSearchButn);

            // The icon does not search, because typing already triggers searches. It only warns
            // when the current text is empty or shorter than three characters.
            addressSearchButn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearchString.equals("") || mSearchString.length() < 3) {
                        Toast.makeText(getActivity(), "Please enter minimum 3 letters", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            filterGrp = (RadioGroup) v.findViewById(R.id.filterGrp);
            // Changing the filter changes METHOD_NAME and re-runs the search for the current text
            // when it has at least three characters. With shorter text, any pending search is
            // cancelled and the grouped list is shown in place of the result list.
            filterGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {

                   try {
                       String localstring = searchTextBox.getText().toString();
                       // Only the street radio selects the postcode-style method; any other
                       // checked id selects the nearby-places method.
                       if (i == R.id.streetRadio) {
                           searchTextBox.setHint("Search Address");
                           METHOD_NAME = "GetAddressByPAF";
                           ShowWhat = ADDRESS;
                           if (localstring != null && localstring.length() >= 3) {
                               searchString = localstring;
                               mSearchString = localstring;
                               // The old results are cleared at once so they never sit under the
                               // new filter's label while the delayed search is pending.
                               mNewBookingDetailsAdaptor.clear();
                               mHandler.removeCallbacks(mRunnable);
                               // The flag is reset so the runnable is not skipped because a task
                               // for the previous filter is still running.
                               isRunningGetAddress = false;
                               mHandler.postDelayed(mRunnable, 1000);
                               if (expandableListView.getVisibility() == View.VISIBLE) {
                                   expandableListView.setVisibility(View.GONE);
                               }
                           } else {
                               mHandler.removeCallbacks(mRunnable);
                               if (expandableListView.getVisibility() == View.GONE) {
                                   expandableListView.setVisibility(View.VISIBLE);
                               }
                               if (mListView.getVisibility() == View.VISIBLE) {
                                   mListView.setVisibility(View.GONE);
                               }
                           }
                       } else {
                           METHOD_NAME = "GetNearByPlaces";
                           searchTextBox.setHint("Search Places");
                           ShowWhat = ADDRESS;
                           if (localstring != null && localstring.length() >= 3) {
                               searchString = localstring;
                               mSearchString = localstring;
                               mNewBookingDetailsAdaptor.clear();
                               mHandler.removeCallbacks(mRunnable);
                               isRunningGetAddress = false;
                               mHandler.postDelayed(mRunnable, 1000);
                               if (expandableListView.getVisibility() == View.VISIBLE) {
                                   expandableListView.setVisibility(View.GONE);
                               }
                           } else {
                               mHandler.removeCallbacks(mRunnable);
                               if (expandableListView.getVisibility() == View.GONE) {
                                   expandableListView.setVisibility(View.VISIBLE);
                               }
                               if (mListView.getVisibility() == View.VISIBLE) {
                                   mListView.setVisibility(View.GONE);
                               }
                           }

                       }
                   } catch (Exception e) {

                   }
                }
            });

            // Picks the adapter contents for the mode. FAVOURITES and AIRPORTS hide search
            // entirely, STATIONS keeps search but routes it to the local table, and ADDRESS starts
            // with an empty list. Every branch assigns the adapter, so it is non-null after this
            // switch.
            switch (ShowWhat) {
                case FAVOURITES:
                    searchTextBox.setVisibility(View.GONE);
                    addressSearchButn.setVisibility(View.GONE);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), mDatabaseOperations.getFavAdress(), R.drawable.favourites);
                    break;
                case AIRPORTS:
                    searchTextBox.setVisibility(View.GONE);
                    addressSearchButn.setVisibility(View.GONE);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new AddressesDatabase(getActivity()).getAirports(), R.drawable.searchpin);
                    break;
                case STATIONS:
                    // Only this case turns off address mode, so later GetAddress tasks query
                    // stations.
                    isAddress = false;
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), dbhelper.getStations(), R.drawable.searchpin);
                    break;
                default:
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new ArrayList<LocAndField>(), R.drawable.searchpin);
                    break;
            }


            // The text watcher is attached after the adapter exists, because afterTextChanged
            // clears the adapter.
            searchTextBox.addTextChangedListener(this);
            mListView.setOnItemClickListener(this);
            v.findViewById(R.id.imgBack).setOnClickListener(this);

            if (mNewBookingDetailsAdaptor != null) {
                mListView.setAdapter(mNewBookingDetailsAdaptor);
            }

            // initialize the ExpandableListView by getting its reference and
            // preparing the list data from the
            // given ExpandableListDataPump

            expandableListView = (ExpandableListView) v
                    .findViewById(R.id.expandableListView);
            // setIndicatorBoundsRelative exists from API 18, so older devices use the absolute
            // form. Both place the group indicator between 35 dp and 5 dp from the right edge. For
            // example, at density 2.0 and width 1080 px the bounds are 1010 to 1070.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                expandableListView.setIndicatorBounds(
                        getResources().getDisplayMetrics().widthPixels - getPixelsFromDips(35),
                        getResources().getDisplayMetrics().widthPixels - getPixelsFromDips(5));
            else
                expandableListView.setIndicatorBoundsRelative(
                        getResources().getDisplayMetrics().widthPixels - getPixelsFromDips(35),
                        getResources().getDisplayMetrics().widthPixels - getPixelsFromDips(5));

            expandableListDetail = new ExpandableListDataPump(getActivity())
                    .getData();
            // Group positions used in the listeners below index into this list. Because it comes
            // from a TreeMap, the order is the ascending order of the titles.
            expandableListTitle = new ArrayList<>(expandableListDetail
                    .keySet());
            expandableListAdapter = new CustomExpandableListAdapter(
                    getActivity(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);
            //on expand of a node
            expandableListView
                    .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Expanding group 2 asks GPSTracker for a position and fetches nearby
                            // places around it. A latitude of exactly 0 is taken as having no fix,
                            // so nothing is fetched.
                            if (groupPosition == 2) {
                                //let's get nearby locations
                                GPSTracker gps = new GPSTracker(getActivity());
                                if (gps.getLatitude() != 0) {
                                    new GetNearByLocations(getActivity()).execute(String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude()));
                                }

                            } else if (groupPosition == 0) {
                                // Expanding group 0 switches the mode to AIRPORTS, which changes
                                // how later flat-list item clicks are handled.
                                ShowWhat = AIRPORTS;
                            }
                        }
                    });

            // on collapse of a node
            expandableListView
                    .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                        @Override
                        public void onGroupCollapse(int groupPosition) {
                        }
                    });

            // on child click in expandable listview
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent,
                                                    View v, final int groupPosition,
                                                    final int childPosition, long id) {
                            // Group 0 children are airports. For a pickup, the FlightNo dialog
                            // runs first and the airport details are added to the Intent it
                            // returns; for a drop-off, the details are returned at once.
                            if (groupPosition == 0) {
                                if (ShowFor.equals(SHOW_FOR_PICKUP)) {
                                    FlightNo mFlightNo = new FlightNo();
                                    mFlightNo.setOnSetResultListener(new OnSetResult() {
                                        @Override
                                        public void setResult(Intent data) {
                                            // The dialog may return null, so a fresh Intent is
                                            // used and the airport extras are still sent.
                                            if (data == null) {
                                                data = new Intent();
                                            }

                                            String subaddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress();

                                            // The secondary line is appended after a space unless
                                            // it is null, empty or the literal text "null". For
                                            // example, field "Terminal X" with sub-address "Town
                                            // Y" gives "Terminal X Town Y".
                                            if (subaddress != null && !subaddress.equals("") && !subaddress.equals("null")) {
                                                data.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField() + " " + subaddress);
                                            } else {
                                                data.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField());

                                            }
                                            data.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLat());
                                            data.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLon());
                                            data.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress());
                                            // Only the pickup-airport path tags the result with an
                                            // address type.
                                            data.putExtra("keyAddressType", AIRPORTS);

                                            if (mListener != null) {
                                                mListener.setResult(data);
                                            }
                                            dismiss();
                                        }
                                    });
                                    // Showing the dialog does not close this fragment. dismiss
                                    // runs later, inside the dialog's callback.
                                    mFlightNo.show(getFragmentManager(),
                                            null);
                                } else {
                                    // Drop-off airport: same text and coordinates, with no flight
                                    // dialog and no address-type extra.
                                    Intent data = new Intent();

                                    String subaddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress();

                                    if (subaddress != null && !subaddress.equals("") && !subaddress.equals("null")) {
                                        data.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField() + " " + subaddress);
                                    } else {
                                        data.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField());

                                    }
                                    data.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLat());
                                    data.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLon());
                                    data.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress());

                                    if (mListener != null) {
                                        mListener.setResult(data);
                                    }
                                    dismiss();
                                }
                            } else {
                                // Children of every group other than 0 are returned directly and
                                // also carry the child's door number.
                                Intent data = new Intent();

                                String subaddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress();

                                if (subaddress != null && !subaddress.equals("") && !subaddress.equals("null")) {
                                    data.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField() + " " + subaddress);
                                } else {
                                    data.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getField());

                                }
                                data.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLat());
                                data.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLon());
                                data.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress());
                                data.putExtra("keyDoorNumber", expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getDoorNo());

                                if (mListener != null) {
                                    mListener.setResult(data);
                                }
                                dismiss();
                            }

                            // Returning false leaves the click unconsumed by this handler.
                            return false;


                        }
                    });

            // Consuming every touch on the root stops taps on empty areas from reaching views
            // behind this layout.
            v.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            return v;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the fragment removes itself rather than staying with half-wired views.
            dismiss();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Must be called before the user picks anything; each result path checks for null and
     * otherwise drops the Intent.
     */
    public void setOnSetListener(OnSetResult mListener) {
        this.mListener = mListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Schedules a search once the text has at least two characters. For example, typing "ab" and
     * then "abc" half a second later cancels the first post, so one task runs for "abc" a second
     * after the last key. It also forces ShowWhat to ADDRESS on every edit, so even in station or
     * favourites mode later item clicks follow the ADDRESS branch.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.e("STRING", "STRING IS " + s.toString());
        ShowWhat = ADDRESS;
        if (s.toString().length() >= 2) {
            searchString = s.toString();
            mSearchString = s.toString();
            // Results for the old text are removed straight away instead of waiting for the new
            // reply.
            mNewBookingDetailsAdaptor.clear();
            mHandler.removeCallbacks(mRunnable);
            isRunningGetAddress = false;
            mHandler.postDelayed(mRunnable, 1000);
            if (expandableListView.getVisibility() == View.VISIBLE) {
                expandableListView.setVisibility(View.GONE);
            }
        } else {
            // Below two characters any pending search is cancelled, and the grouped list replaces
            // the result list.
            mHandler.removeCallbacks(mRunnable);
            if (expandableListView.getVisibility() == View.GONE) {
                expandableListView.setVisibility(View.VISIBLE);
            }
            if (mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                dismiss();
                break;
            case R.id.ChooseFromMap:
                Intent data = new Intent();
                data.putExtra("chooseMap", "1");
                if (mListener != null) {
                    mListener.setResult(data);
                }
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Hides the keyboard, then builds the result from the adapter item at the clicked position
     * according to ShowWhat. Any exception, such as a stale position, is caught and printed, so
     * the fragment stays open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getView().getWindowToken(), 0, null);
            switch (ShowWhat) {
                // Favourites also return the stored door number.
                case FAVOURITES:
                    Intent fav = new Intent();
                    fav.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor
                            .getItem(position).getField());
                    fav.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor
                            .getItem(position).getLat());
                    fav.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor
                            .getItem(position).getLon());
                    fav.putExtra("keyDoorNumber", mNewBookingDetailsAdaptor
                            .getItem(position).getDoorNo());
                    if (mListener != null) {
                        mListener.setResult(fav);
                    }
                    dismiss();
                    break;
                case AIRPORTS:
                    // Pickup from an airport asks for a flight number first. The callback adds the
                    // airport text and coordinates to whatever Intent the dialog returns, or to a
                    // new one when it returns null.
                    if (ShowFor.equals(SHOW_FOR_PICKUP)) {
                        FlightNo mFlightNo = new FlightNo();
                        mFlightNo.setOnSetResultListener(new OnSetResult() {
                            @Override
                            public void setResult(Intent data) {
                                if (data == null) {
                                    data = new Intent();
                                }
                                data.putExtra(KEY_RESULT_BOOKING,
                                        mNewBookingDetailsAdaptor.getItem(
                                                position).getField());
                                data.putExtra(KEY_RESULT_LATITUDE,
                                        mNewBookingDetailsAdaptor.getItem(
                                                position).getLat());
                                data.putExtra(KEY_RESULT_LONGITUDE,
                                        mNewBookingDetailsAdaptor.getItem(
                                                position).getLon());
                                if (mListener != null) {
                                    mListener.setResult(data);
                                }
                                dismiss();
                            }
                        });
                        mFlightNo.show(getFragmentManager(),
                                null);
                    } else {
                        Intent data = new Intent();
                        data.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor
                                .getItem(position).getField());
                        data.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor
                                .getItem(position).getLat());
                        data.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor
                                .getItem(position).getLon());
                        if (mListener != null) {
                            mListener.setResult(data);
                        }
                        dismiss();
                    }
                    break;
                // For a pickup, an address whose first word contains a digit is taken as already
                // having a number and is returned directly; otherwise the DoorNo dialog asks for
                // one. A drop-off is always returned directly.
                case ADDRESS:
                    if (ShowFor.equals(SHOW_FOR_PICKUP)) {
                        // For example, "12A Some Road" splits to "12A", which contains a digit, so
                        // it is returned at once; "Some Road" gives "Some", so the door dialog
                        // opens.
                        if (isNumericValue(mNewBookingDetailsAdaptor
                                .getItem(position).getField().split(" ")[0])) {
                            Intent data2 = new Intent();

                            // A latitude stored as the text "null" means the service sent no
                            // coordinates. Geocoder then looks up the full address text and, on a
                            // hit, writes the first match's coordinates back into the adapter
                            // item, so a later click reuses them.
                            if (mNewBookingDetailsAdaptor.getItem(position).getLat().equals("null")) {
                                Geocoder gcd = new Geocoder(getActivity());
                                List<Address> addresses = null;
                                String entireAddress = mNewBookingDetailsAdaptor.getItem(position).getField();
                                Pattern p = Pattern.compile("");
                                Matcher m = p.matcher(entireAddress);
                                if (m.find()) {
                                    try {
                                        // Asks for at most one match. On an IOException the list
                                        // stays null, the item keeps "null" coordinates, and those
                                        // strings are what get sent.
                                        addresses = gcd.getFromLocationName(entireAddress, 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (addresses != null && !addresses.isEmpty()) {
                                        AddressModel address = new AddressModel(addresses.get(0), ADDRESS);
                                        mNewBookingDetailsAdaptor.getItem(position).setLat(addresses.get(0).getLatitude() + "");
                                        mNewBookingDetailsAdaptor.getItem(position).setLon(addresses.get(0).getLongitude() + "");
                                    }
                                }
                            }
                            data2.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                            data2.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                            data2.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                            if (mListener != null) {
                                mListener.setResult(data2);
                            }
                            dismiss();
                        } else {
                            // The address text goes to the dialog under keyDoorNumber. The
                            // callback does the same coordinate lookup and returns the address
                            // text and coordinates in the dialog's Intent.
                            DoorNo mDoorNo = new DoorNo();
                            Bundle bundle = new Bundle();
                            bundle.putString("keyDoorNumber", mNewBookingDetailsAdaptor.getItem(position).getField());
                            mDoorNo.setArguments(bundle);
                            mDoorNo.setOnSetResultListener(new OnSetResult() {
                                @Override
                                public void setResult(Intent data) {
                                    if (data == null) {
                                        data = new Intent();
                                    }
                                    if (mNewBookingDetailsAdaptor.getItem(position).getLat().equals("null")) {
                                        Geocoder gcd = new Geocoder(getActivity());
                                        List<Address> addresses = null;
                                        String entireAddress = mNewBookingDetailsAdaptor.getItem(position).getField();
                                        Pattern p = Pattern.compile("");
                                        Matcher m = p.matcher(entireAddress);
                                        if (m.find()) {
                                            try {
                                                addresses = gcd.getFromLocationName(entireAddress, 1);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            if (addresses != null && !addresses.isEmpty()) {
                                                AddressModel address = new AddressModel(addresses.get(0), ADDRESS);
                                                mNewBookingDetailsAdaptor.getItem(position).setLat(addresses.get(0).getLatitude() + "");
                                                mNewBookingDetailsAdaptor.getItem(position).setLon(addresses.get(0).getLongitude() + "");
                                            }
                                        }
                                    }
                                    data.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                                    data.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                                    data.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                                    if (mListener != null) {
                                        mListener.setResult(data);
                                    }
                                    dismiss();
                                }
                            });
                            mDoorNo.show(getFragmentManager(), null);

                        }
                    } else {
                        // Drop-off address: no door-number prompt, but the same lookup of missing
                        // coordinates before returning.
                        Intent data = new Intent();
                        if (mNewBookingDetailsAdaptor.getItem(position)
                                .getLat().equals("null")) {
                            Geocoder gcd = new Geocoder(getActivity());
                            List<Address> addresses = null;
                            String entireAddress = mNewBookingDetailsAdaptor
                                    .getItem(position).getField();
                            Pattern p = Pattern.compile("");
                            Matcher m = p.matcher(entireAddress);
                            if (m.find()) {

                                try {
                                    addresses = gcd.getFromLocationName(entireAddress, 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (addresses != null && !addresses.isEmpty()) {
                                    AddressModel address = new AddressModel(addresses.get(0), ADDRESS);
                                    mNewBookingDetailsAdaptor.getItem(position).setLat(addresses.get(0).getLatitude() + "");
                                    mNewBookingDetailsAdaptor.getItem(position).setLon(addresses.get(0).getLongitude() + "");
                                }
                            }
                        }
                        data.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor
                                .getItem(position).getField());

                        data.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor
                                .getItem(position).getLat());
                        data.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor
                                .getItem(position).getLon());
                        if (mListener != null) {
                            mListener.setResult(data);
                        }

                        dismiss();
                    }

                    break;
                // Station picks return the name and coordinates unchanged, for pickup and drop-off
                // alike.
                case STATIONS:
                    Intent data = new Intent();
                    data.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor
                            .getItem(position).getField());
                    data.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor
                            .getItem(position).getLat());
                    data.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor
                            .getItem(position).getLon());
                    if (mListener != null) {
                        mListener.setResult(data);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes by popping the top back-stack entry of the fragment manager rather than removing this
     * fragment directly; the selection, back and map paths all end here.
     */
    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    /**
     * Background search. isAddress is copied when the task is built, so changing the outer mode
     * later does not affect a running task; tempSearchString records which text this task fetched
     * for.
     */
    private class GetAddress extends AsyncTask<String, Void, List<LocAndField>> {
        private ProgressDialog mProgressDialog;
        /**
         * Written in doInBackground and read in onPostExecute, which the AsyncTask contract runs
         * afterwards on the main thread.
         */
        String tempSearchString;
        private boolean isAddress = true;

        public GetAddress(boolean isAddress) {
            this.isAddress = isAddress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                searchProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Marks a task as busy so the runnable will not start another one until a handler
            // resets the flag.
            isRunningGetAddress = true;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onPostExecute(List<LocAndField> result) {
            super.onPostExecute(result);
            // Results are applied only if the text they were fetched for (tempSearchString) still
            // equals the current searchString. A slow reply for older text is thrown away instead
            // of replacing newer results, and leaves the list as it is. Station results (isAddress
            // false) skip this check.
            if (searchString.equals(tempSearchString) || !isAddress)
                mNewBookingDetailsAdaptor.clear();
            // An empty list for the current address text only hides the progress bar and frees the
            // runnable, leaving the list that the earlier clear emptied.
            if (result != null && result.size() <= 0 && searchString.equals(tempSearchString)&&isAddress) {
                searchProgress.setVisibility(View.INVISIBLE);
                isRunningGetAddress = false;


            } else if (result != null && result.size() > 0) {
                // Matching address results fill the flat list, show it, and hide the grouped list.
                if (searchString.equals(tempSearchString)&&isAddress) {

                    mNewBookingDetailsAdaptor.addAll(result);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    if (mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                    }
                    searchProgress.setVisibility(View.INVISIBLE);
                    isRunningGetAddress = false;
                } else if(!isAddress){
                    mNewBookingDetailsAdaptor.addAll(result);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    if (mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    searchProgress.setVisibility(View.INVISIBLE);
                    isRunningGetAddress = false;
                }


            } else {
                searchProgress.setVisibility(View.INVISIBLE);

            }

        }

        @Override
        protected List<LocAndField> doInBackground(String... params) {
            try {
                tempSearchString = params[0];
                if (isAddress) {
                    List<LocAndField> addresslist = new ArrayList<LocAndField>();
                    if (addresslist.isEmpty()) {
                        try {
                            String response;
                            // The nearby-places call also sends the stored map position, the API
                            // key and a 30-mile radius; the postcode-style call sends only the
                            // client id, the keyword and the hash key.
                            if (METHOD_NAME.equals("GetNearByPlaces")) {
                                response = new SoapHelper.Builder(2)
                                        .setMethodName(METHOD_NAME, true)
                                        .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.STRING_CLASS)
                                        .addProperty("keyword", tempSearchString, PropertyInfo.STRING_CLASS)
                                        .addProperty("lat", InitializeAppDb.LAT, PropertyInfo.STRING_CLASS)
                                        .addProperty("lng", InitializeAppDb.LNG, PropertyInfo.STRING_CLASS)
                                        .addProperty("apiKey", CommonVariables.GOOGLE_API_KEY, PropertyInfo.STRING_CLASS)
                                        .addProperty("radiusInMiles", "30.00", PropertyInfo.STRING_CLASS)
                                        .addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                                        .getResponse();
                            } else {
                                response = new SoapHelper.Builder(2)
                                        .setMethodName(METHOD_NAME, true)
                                        .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.STRING_CLASS)
                                        .addProperty("keyword", tempSearchString, PropertyInfo.STRING_CLASS)
                                        .addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                                        .getResponse();
                            }

                            // The reply is a JSON array of objects with Address, Latitude and
                            // Longitude. A missing key throws inside the loop, and the catch below
                            // then returns the items already parsed.
                            if (response != null && !response.isEmpty()) {
                                JSONArray jArray = new JSONArray(response);
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject addressObj = jArray
                                            .getJSONObject(i);
                                    String address = addressObj
                                            .getString("Address");

                                    Log.e("BOOKING", "address" + address);
                                    Log.e("BOOKING", "address" + addressObj.getString("Latitude"));
                                    Log.e("BOOKING", "address" + addressObj.getString("Longitude"));
                                    LocAndField locAndField = new LocAndField();
                                    locAndField.setField(address);
                                    locAndField.setLat(addressObj.getString("Latitude"));
                                    locAndField.setLon(addressObj.getString("Longitude"));
                                    addresslist.add(locAndField);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Empty when the service gave no reply, or when the reply failed before its
                    // first item.
                    return addresslist;
                } else {
                    // Station mode searches the local table with the raw text and no network call.
                    return dbhelper.SearchStations(params[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A null return leads onPostExecute to its final branch, which only hides the
                // progress bar.
                return null;
            }
        }

    }

    /**
     * Converts dp to pixels, with the added 0.5 rounding to the nearest pixel. For example, 35 dp
     * at density 2.625 is 91.875 + 0.5, which truncates to 92.
     */
    public int getPixelsFromDips(float dips) {

        // Get the screen's density scale

        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale

        return (int) (dips * scale + 0.5f);
    }

    /**
     * True when the text contains a run of digits anywhere, not only when all of it is numeric.
     * For example, "B2" gives true and "Flat" gives false.
     */
    private boolean isNumericValue(String val) {
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(val);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Fetches Google Places nearby-search JSON around the given latitude and longitude. Each place
     * becomes a LocAndField with its name as the field and its vicinity as the sub-address, and
     * the list is appended to the grouped list through addNearBy.
     */
    class GetNearByLocations extends AsyncTask<String, Void, String> {
        private static final String GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";

        private static final String GOOGLE_PARAM_LOCATION = "location=";

        private static final String GOOGLE_PARAM_RADIUS = "&radius=1000&sensor=true";

        private static final String GOOGLE_PARAM_WAYPOINTS = "waypoints=";

        private static final String GOOGLE_PARAM_APIKEY = "key=";
        private Context mContext;
        private ProgressDialog mDialog;

        private GoogleMap mMapDirections;
        private boolean isTracking;
        private ArrayList<LatLng> mViaPoints;

        public GetNearByLocations(Context context) {
            this.mContext = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A non-cancellable dialog blocks the screen until onPostExecute dismisses it, on
                // success and on failure alike.
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("Getting Nearby Locations");
                mDialog.setMessage("Please Wait");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A JSONException, such as a missing geometry or vicinity, drops the whole batch,
            // because nothing is handed to the adapter until the loop ends.
            if (result != null && !result.isEmpty()) {
                try {
                    ArrayList<LocAndField> mArrayList = new ArrayList<>();
                    JSONObject jObject = new JSONObject(result);

                    JSONArray jArray = jObject.getJSONArray("results");

                    for (int i = 1; i < jArray.length(); i++) {
                        JSONObject AddressObj = jArray.getJSONObject(i);
                        JSONObject LatlngObj = AddressObj.getJSONObject("geometry").getJSONObject("location");
                        LocAndField field = new LocAndField();
                        field.setLat(LatlngObj.getString("lat"));
                        field.setLon(LatlngObj.getString("lng"));
                        field.setField(AddressObj.getString("name"));
                        field.setSubAddress(AddressObj.getString("vicinity"));

                        mArrayList.add(field);

                    }

                    // The adapter places these items in its nearby group; this task keeps no copy.
                    expandableListAdapter.addNearBy(mArrayList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any null or empty reply, including a failed connection, is reported to the user
                // as a connection problem.
                Toast.makeText(mContext, "Problem in connection to Google. Please check your Internet Connection",
                        Toast.LENGTH_SHORT).show();
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // The location parameter is "lat,lng" built from the two task arguments in that order.
            StringBuilder mBuilder = new StringBuilder();
            mBuilder.append(GOOGLE_BASE_URL);
            String source = params[0] + "," + params[1];
            mBuilder.append(GOOGLE_PARAM_LOCATION + source);
            mBuilder.append("&");
            mBuilder.append(GOOGLE_PARAM_RADIUS);
            mBuilder.append("&");
            mBuilder.append(GOOGLE_PARAM_APIKEY + CommonVariables.GOOGLE_API_KEY);

            HttpsURLConnection urlConnection = null;
            try {
                // Spaces are replaced with '+' before the URL is parsed.
                String url = mBuilder.toString().replace(" ", "+");
                URL googeuRL = new URL(url);

                urlConnection = (HttpsURLConnection) googeuRL
                        .openConnection();
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // Reads the whole body line by line, putting the line breaks back so the text can
                // be parsed as one JSON object.
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                    responseBuilder.append("\n");

                }
                return responseBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Disconnecting in finally releases the connection on both the success and the
                // failure path.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        }
    }
}
