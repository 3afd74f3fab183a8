/*
 * Shows the user's current or past bookings from the local database and keeps the active ones in
 * step with a SOAP status service. onCreateView sets up the service method and database access,
 * may offer a rating dialog for a completed booking, then posts run(). run() redraws the list and,
 * every 15 seconds, starts a worker thread that polls each active booking. Each pass writes mapped
 * statuses and changed fares back to the database and hands a changed status to
 * ForegroundCheckTask, which sets the shared status and refNo fields and raises a notification
 * with a tune on the main thread; the pass then posts a refresh that re-reads the database. The
 * refresh button runs a similar pass behind a progress dialog, and a job reported as completed
 * there leads to showRatingsDialogue and SubmitFeedback.
 */
package base.mainactivities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.CommonVariables;
import base.adapters.MainBookingsAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.JobTracking;
import base.miscactivities.feedbackinformation;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;
import com.google.gson.Gson;
import com.pkmmte.view.CircularImageView;
import com.support.parser.SoapHelper;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Bookings Activity or current and past bookings are shown here
 *
 */
public class BookingsActivity extends Fragment implements View.OnClickListener, Runnable {
    /**
     * Selects what refresh lists: 0 reads active bookings from the database and any other value
     * reads history. The tab clicks set it to 0 or 1, and onPause recolours the tabs from it.
     */
    public int showWhat = 0;
    /**
     * Star rating sent with feedback. showRatingsDialogue resets it to 1 and the rating bar
     * listener overwrites it, casting the bar's float to int, so 3.5 stars sends 3. SubmitFeedback
     * reads it when its background step runs.
     */
    int ratings = 1;
    /**
     * Application context taken in onCreateView and passed to each ForegroundCheckTask as its
     * execute parameter.
     */
    Context mContext;
    /**
     * All variables here
     */
    SharedPrefrenceHelper mHelper;
    /**
     * Status and reference of the change being notified, set on the main thread from the values
     * each pass hands to ForegroundCheckTask; the notification builders read these.
     */
    String status;
    String refNo;
    /**
     * Text typed in the rating dialog, copied when Submit is tapped and read by SubmitFeedback's
     * background step. It is one shared field, so the text of the latest submitted dialog is what
     * gets sent.
     */
    String feedbacktxt = "";
    /**
     * Current-bookings tab view, assigned in refresh rather than in onCreateView, so it is set
     * once the first refresh (the one posted at startup) has run. onPause and the tab clicks
     * recolour it.
     */
    TextView curr;
    TextView hisTab;
    TextView notfound;

    private ListView expandableList;
    private MainBookingsAdapter mAdapter;
    private DatabaseOperations mDatabaseOperations;
    /**
     * Gate for the polling loop in run(): set true just before the first post in onCreateView and
     * cleared in onDestroy.
     */
    private boolean isRunning;

    /**
     * Fare-change record shared by the worker threads and the main thread. A pass sets these
     * fields when it writes a new fare, and they are cleared once that pass's refresh has run or
     * the pass ends.
     */
    private String fares_old;
    private String fares_updated;
    private String refNo_updated;
    /**
     * True once a pass has written a fare. While it stays true, every further fare difference is
     * skipped, so at most one booking's fare is updated until the fields are cleared.
     */
    private boolean fares_changed;

    LinearLayout rootView;

    /**
     * Notification title, read from the app_name string in onCreateView.
     */
    String Appname;
    SettingsModel Mmodel;
    MediaPlayer mplay;
    /**
     * SOAP method that every status pass calls. It is static, is set in onCreateView before the
     * first poll is posted, and is shadowed inside SubmitFeedback by that task's own field.
     */
    private static String METHOD_NAME;

    /**
     * Bound to the looper of the thread that builds the fragment. The worker in
     * updateStatusWithPrice sends what 124 with the booking as obj when a job completes, and this
     * opens the rating dialog away from the worker thread; any other what is ignored.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 124) {
                BookingDetailsModel model = (BookingDetailsModel) msg.obj;
                showRatingsDialogue(model);
            }
        }
    };

    /**
     * Inflates the layout, wires the buttons, prompts for feedback on a completed booking and
     * starts polling. The player, settings and database access created here are used by the
     * notification and status code below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*initialize variables here*/

        View v = inflater.inflate(R.layout.bookings_activity, container, false);
        rootView = (LinearLayout) v.findViewById(R.id.rootLyt);
        // Stored settings; only their name is read, for the filtered active-bookings query in
        // onClick and run.
        Mmodel = new SharedPrefrenceHelper(getActivity()).getSettingModel();

        mContext = getActivity().getApplicationContext();
        // One shared player: every status notification restarts the same tune. A view made again
        // keeps it; it is released in onDestroy.
        if (mplay == null)
            mplay = MediaPlayer.create(getActivity(), R.raw.messagetune);
        hisTab = (TextView) v.findViewById(R.id.HistoryTab);
        notfound = (TextView) v.findViewById(R.id.notfound);

        // Must be assigned before the run() posted below, because every status pass reads it.
        METHOD_NAME = "GetJobStatusWithPrice";

        try {
            /*to add names to notification */
            Appname = getString(R.string.app_name);

            v.findViewById(R.id.menu_btn).setOnClickListener(this);
            v.findViewById(R.id.home_btn).setOnClickListener(this);

            v.findViewById(R.id.btnRefresh).setOnClickListener(this);
            v.findViewById(R.id.currTab).setOnClickListener(this);
            v.findViewById(R.id.HistoryTab).setOnClickListener(this);

            // Built before the completed-bookings check and the polling post; refresh and every
            // status pass use this instance.
            mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));

            // Offers the rating dialog for the first completed booking the database returns,
            // unless that reference already has "isfeedback_" set to "1". showRatingsDialogue
            // writes that flag as soon as it opens, so each reference is asked about once.
            ArrayList<BookingDetailsModel> completedBooking =
                    mDatabaseOperations.getCompletedBookings();
            if (completedBooking.size() > 0) {
                if (mHelper == null)
                    mHelper = new SharedPrefrenceHelper(getActivity());

                String res = mHelper.getVal("isfeedback_" + completedBooking.get(0).getRefrenceNo());

                if (!res.equals("1")) {
                    showRatingsDialogue(completedBooking.get(0));
                }
            }

            /*
             * Start the periodic refresh of the bookings
             *
             * */
            isRunning = true;
            // Posting instead of calling directly makes run() execute after onCreateView has
            // returned, when getView() yields the inflated layout that refresh searches.
            new Handler().post(this);



        } catch (Exception ex) {
            // A failure above still returns the view; if it happened before isRunning was set,
            // polling never starts.
            ex.printStackTrace();
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * This function get all list of bookings from database
     * and then update the list and shows actual list on screen or either for active and history
     *
     * @param v
     */
    private void refresh(View v) {

        try {
            // Views are looked up on every call from the view passed in. A null view throws here,
            // and the catch leaves the screen as it was.
            expandableList = (ListView) v.findViewById(R.id.expandableListView1);
            curr = (TextView) v.findViewById(R.id.currTab);

            /*get list of bookings here */
            ArrayList<ArrayList<BookingDetailsModel>> list = new ArrayList<>();
            // The adapter takes a list of groups; here it always gets a single group, the active
            // list when showWhat is 0 and the history list otherwise.
            list.add(showWhat == 0 ? mDatabaseOperations.getActiveBookings() :
                    mDatabaseOperations.getHistoryBookings());

            /*show bookings list here */
            if (list.get(0).size() > 0) {
                // A non-empty group shows the list and hides the "not found" text; the visibility
                // checks only avoid setting a state that is already in place.
                if (expandableList.getVisibility() == View.GONE)
                    expandableList.setVisibility(View.VISIBLE);

                if (notfound.getVisibility() == View.VISIBLE)
                    notfound.setVisibility(View.GONE);

                // A new adapter is built on each refresh. Its RefreshDelegate calls refresh again
                // with the current view, so the adapter's own actions can re-read the database.
                mAdapter = new MainBookingsAdapter(list, getActivity(),
                        new MainBookingsAdapter.RefreshDelegate() {
                            @Override
                            public void update() {
                                refresh(getView());
                            }
                        }, showWhat);
                expandableList.setAdapter(mAdapter);


            } else {
                // Empty group: hides the list and shows the "not found" text instead.
                if (expandableList.getVisibility() == View.VISIBLE)
                    expandableList.setVisibility(View.GONE);

                if (notfound.getVisibility() == View.GONE)
                    notfound.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether the given date lies more than one day ahead
     *
     * @param ToDate
     * @return 1 if the date is after tomorrow, otherwise 0
     */
    private int DaysBetween(String ToDate) {

        // Parses ToDate with the pattern CommonVariables gives for 2 and compares the instant with
        // the current moment plus 24 hours, so the time of day matters. At 10:00 today, a value
        // parsed to 10:30 tomorrow gives 1 and one parsed to 09:00 tomorrow gives 0. A parse
        // failure is caught and gives 0.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(CommonVariables.getDateFormat(2), Locale.US);
            Calendar n_date = formatter.getCalendar();
            n_date.setTime(formatter.parse(ToDate));


            Calendar newCalendar = Calendar.getInstance();
            newCalendar.add(Calendar.DATE, 1);

            if (n_date.after(newCalendar)) {
                return 1;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return 0;
    }

    /**
     * The lock covers only creating the dialog and starting the worker. The network pass itself
     * runs unlocked on the new thread, so passes started close together can overlap.
     */
    private synchronized void updateStatus(final ArrayList<BookingDetailsModel> models) {

        try {
            // Bound to the calling thread's looper; the worker posts the list refresh through it
            // once the loop ends.
            final Handler mHandler = new Handler();
            final ProgressDialog mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage("Please Wait..");
            mDialog.setTitle("Updating Status");
            mDialog.show();


            new Thread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    try {
                        // Kept to this pass, so an overlapping pass cannot change them; only the
                        // last change in the pass is reported.
                        boolean IsStatusChanged = false;
                        String status = null, refNo = null;
                        for (BookingDetailsModel model : models) {

                            // Makes one blocking SOAP call per booking, sending the client id, the
                            // reference and an empty hashKey. A null or empty reply leaves that
                            // booking unchanged.
                            String res = new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", model.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                    .getResponse();

                            if (res != null && !res.isEmpty()) {

                                // A reply containing commas keeps only the text before the first
                                // comma as the status, so "Confirmed,12.5" gives "Confirmed"; a
                                // plain reply is the status itself. Either way the comparison
                                // ignores case, and the value is written to the database as
                                // received, changed or not.
                                if (res.contains(",")) {
                                    String[] parts = res.split(",");
                                    if (!model.getStatus().toLowerCase().equals(parts[0].toLowerCase())) {
                                        IsStatusChanged = true;
                                        status = parts[0].toLowerCase();
                                        refNo = model.getRefrenceNo();
                                    }

                                    mDatabaseOperations.UpdateBookingStatus(parts[0], model.getRefrenceNo());
                                } else {
                                    if (!model.getStatus().toLowerCase().equals(res.toLowerCase())) {
                                        IsStatusChanged = true;
                                        status = res.toLowerCase();
                                        refNo = model.getRefrenceNo();
                                    }

                                    mDatabaseOperations.UpdateBookingStatus(res, model.getRefrenceNo());
                                }
                            }
                        }

                        if (IsStatusChanged) {
                            // get() keeps this worker waiting until the task's background step
                            // returns. The notification itself is raised afterwards in
                            // onPostExecute on the main thread.
                            new ForegroundCheckTask(status, refNo).execute(mContext).get();
                        }


                        // Views may only be touched on the main thread, so the list rebuild and
                        // the dialog dismissal are posted there.
                        if (mHandler != null)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        refresh(getView());
                                        mDialog.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (mDialog != null)
                            mDialog.dismiss();
                    }
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN) /*show message using notification builder*/
    public void NotificationBuilder() {
        // Reads the status and refNo fields, which ForegroundCheckTask sets just before calling;
        // the passes hand status over already lowercased. Tapping the notification reopens
        // MainActivityNew with "bookingfrag" set to true.
        try {


            Intent mIntent = new Intent(getActivity(), MainActivityNew.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("bookingfrag", true);
            PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, mIntent, 0);
            Notification.Builder builder = new Notification.Builder(getActivity());

            String contentTitle = Appname;
            String contentText = "";
            int icon = R.drawable.appicon;

            // Each known status plays the shared tune and picks its text. "pob" and
            // "passengeronboard" share one text, and "completed" omits the reference. Any other
            // status, such as "stc" from a soon-to-clear driver, plays nothing and leaves the text
            // empty.
            if (status.toLowerCase().equals("confirmed")) {
                mplay.start();
                contentText = "Your booking is confirmed [" + refNo + "]";
            } else if (status.toLowerCase().equals("cancelled")) {
                mplay.start();
                contentText = "Your booking is cancelled [" + refNo + "]";
            } else if (status.toLowerCase().equals("onroute")) {
                mplay.start();
                contentText = "Driver is on the way [" + refNo + "]";
            } else if (status.toLowerCase().equals("arrived")) {
                mplay.start();
                contentText = "Your driver has arrived [" + refNo + "]";
            } else if (status.toLowerCase().equals("completed")) {
                mplay.start();
                contentText = "Journey Completed, Thank you";
            } else if (status.toLowerCase().equals("passengeronboard") || status.toLowerCase().equals("pob")) {
                mplay.start();
                contentText = "You're now onboard";
            }

            builder.setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(icon)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            // Only the same seven statuses are posted; for any other status the notification is
            // configured but never shown.
            if (status.toLowerCase().equals("confirmed") || status.toLowerCase().equals("cancelled")
                    || status.toLowerCase().equals("onroute") || status.toLowerCase().equals("arrived")
                    || status.toLowerCase().equals("passengeronboard") || status.toLowerCase().equals("pob")
                    || status.toLowerCase().equals("completed")) {
                NotificationManager manager;

                manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android 8 a notification needs a channel, so the channel is created and
                // attached to the builder before build().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    String NOTIFICATION_CHANNEL_ID = "11001";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Sample Cars", importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(false);
                    builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    manager.createNotificationChannel(notificationChannel);
                }
                Notification notification = builder.build();
                // Uses the fixed id 0, so each status notification replaces the previous one
                // instead of stacking. cancel(1) then withdraws any notification this app posted
                // under id 1.
                manager.notify(0, notification);
                manager.cancel(1);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @RequiresApi(Build.VERSION_CODES.O) /*starting notification details*/

    private void startMyOwnForeground() {
        // Android 8+ variant with its own channel and notification id 112, posted only for
        // confirmed, cancelled, onroute and arrived. For the first two the text embeds the
        // lowercased status, for example "Your booking R12 has been confirmed".
        NotificationManager notificationManager;
        String NOTIFICATION_CHANNEL_ID = "com.raldanix.citycars";
        String channelName = getResources().getString(R.string.app_name);
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(chan);

        Notification.Builder notificationBuilder = new Notification.Builder(getActivity(), NOTIFICATION_CHANNEL_ID);
        Intent mIntent = new Intent(getActivity(), MainActivityNew.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("bookingfrag", true);
        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, mIntent, 0);

        String contentTitle = Appname;
        String contentText = "";
        int icon = R.drawable.appicon;


        notificationBuilder.setContentTitle(contentTitle);

        if (status.toLowerCase().equals("confirmed") || status.toLowerCase().equals("cancelled")) {
            mplay.start();
            contentText = "Your booking " + refNo + " has been " + status;
        } else if (status.toLowerCase().equals("onroute")) {
            contentText = "Driver is on route towards you";
            mplay.start();
        } else if (status.toLowerCase().equals("arrived")) {
            contentText = "Your driver has arrived";
            mplay.start();
        }
        notificationBuilder.setContentText(contentText)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        if (status.toLowerCase().equals("confirmed") || status.toLowerCase().equals("cancelled")
                || status.toLowerCase().equals("onroute") || status.toLowerCase().equals("arrived")) {
            Notification notification = notificationBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(112, notification);
            // Same withdrawal of id 1 as in NotificationBuilder.
            mNotificationManager.cancel(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Repaints the tab backgrounds from showWhat. The getActivity check short-circuits first,
        // skipping the repaint once the fragment is detached.
        if (getActivity() != null && getResources() != null) {

            if (showWhat == 0) {
                hisTab.setBackgroundColor(getResources().getColor(R.color.deactive));
                curr.setBackgroundColor(getResources().getColor(R.color.active));
            } else {
                hisTab.setBackgroundColor(getResources().getColor(R.color.active));
                curr.setBackgroundColor(getResources().getColor(R.color.deactive));
            }
        }


    }

    /**
     * Runs from the refresh button. It shows a progress dialog, and a worker thread polls each
     * booking for a JSON reply carrying the booking status, fare and driver state. As in
     * updateStatus, the lock covers only starting the thread.
     */
    private synchronized void updateStatusWithPrice(final ArrayList<BookingDetailsModel> models) {

        try {
            final Handler mHandler = new Handler();
            final ProgressDialog mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage("Please Wait..");
            mDialog.setTitle("Updating Status");
            mDialog.show();

            new Thread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    try {

                        // Kept to this pass, so an overlapping pass cannot change them; only the
                        // last change in the pass is reported.
                        boolean IsStatusChanged = false;
                        String status = null, refNo = null;
                        for (BookingDetailsModel model : models) {
                            // Kept in locals so the fare update below targets this booking's
                            // one-way or return fare.
                            int journyType = model.getJournyType();
                            String refNo_current = model.getRefrenceNo();

                            String res = new SoapHelper.Builder(2)
                                    .setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", model.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                    .getResponse();

                            if (res != null && !res.isEmpty()) {
                                // Only replies beginning with "{" are parsed; anything else, such
                                // as the comma form updateStatus reads, leaves the booking
                                // untouched. getString throws JSONException when a key is missing,
                                // and the outer catch then ends the whole loop, so later bookings
                                // are not polled and no refresh is posted.
                                if (res.startsWith("{")) {
                                    JSONObject mJson = new JSONObject(res);
                                    String bookingStatus = mJson.getString("BookingStatus");
                                    // Values are kept in a fixed order: 0 booking status, 1 fare,
                                    // 2 driver status, 3 listener. Later lines read them by these
                                    // indexes.
                                    List<String> listmessang = new ArrayList<>();

                                    listmessang.add(mJson.getString("BookingStatus"));
                                    listmessang.add(mJson.getString("Fares"));
                                    listmessang.add(mJson.getString("DriverStatus"));
                                    listmessang.add(mJson.getString("Listener"));

                                    // A non-empty driver status takes precedence over the booking
                                    // status. Its first comma field is mapped to the stored
                                    // spelling, so "onroute,..." becomes "ONROUTE" and "declined"
                                    // becomes "Cancelled"; an unlisted value is stored as
                                    // received.
                                    if (!listmessang.get(2).equals("")) {
                                        String mDriverArray[] = listmessang.get(2).split(",");

                                        if (mDriverArray[0].toLowerCase().equals("declined")) {
                                            mDriverArray[0] = "Cancelled";
                                        } else {
                                            if (mDriverArray[0].toLowerCase().equals("onroute")) {
                                                mDriverArray[0] = "ONROUTE";
                                            } else if (mDriverArray[0].toLowerCase().equals("arrived"))
                                                mDriverArray[0] = "ARRIVED";
                                            else if (mDriverArray[0].toLowerCase().equals("passengeronboard"))
                                                mDriverArray[0] = "POB";
                                            else if (mDriverArray[0].toLowerCase().equals("soontoclear"))
                                                mDriverArray[0] = "STC";
                                            else if (mDriverArray[0].toLowerCase().equals("completed")) {
                                                mDriverArray[0] = "COMPLETED";

                                                if (mHelper == null)
                                                    mHelper = new SharedPrefrenceHelper(getActivity());

                                                // A completed job has the main thread open the rating
                                                // dialog unless feedback for this reference is
                                                // already marked.
                                                String res2 = mHelper.getVal("isfeedback_" + model.getRefrenceNo());

                                                if (!res2.equals("1")) {
                                                    handle.obtainMessage(124, model).sendToTarget();
                                                }
                                            } else if (mDriverArray[0].toLowerCase().equals("available"))
                                                mDriverArray[0] = bookingStatus.equalsIgnoreCase("confirmed") || bookingStatus.equalsIgnoreCase("cancelled") ? bookingStatus : "COMPLETED";
                                        }

                                        // A change is counted only when the mapped value differs
                                        // from the stored status ignoring case; the mapped value
                                        // is written either way.
                                        if (!model.getStatus().toLowerCase().equals(mDriverArray[0].toLowerCase())) {
                                            IsStatusChanged = true;
                                            status = mDriverArray[0].toLowerCase();
                                            refNo = model.getRefrenceNo();
                                        }

                                        mDatabaseOperations.UpdateBookingStatus(mDriverArray[0], refNo_current);
                                    } else {
                                        // With an empty driver status, the booking status is
                                        // compared and then stored as received.
                                        if (!model.getStatus().toLowerCase().equals(bookingStatus.toLowerCase())) {
                                            IsStatusChanged = true;
                                            status = bookingStatus.toLowerCase();
                                            refNo = model.getRefrenceNo();
                                        }

                                        mDatabaseOperations.UpdateBookingStatus(listmessang.get(0), refNo_current);
                                    }
                                    // fares_current is always the one-way fare, even for a return
                                    // booking whose update below goes to the return fare.
                                    String fares_current = model.getOneWayFare(), fares_compare;

                                    // Drops one trailing zero of a decimal fare so the server
                                    // fare matches the stored form, e.g. "12.50" becomes "12.5";
                                    // "12.55" and "10" stay.
                                    if (listmessang.get(1).contains(".") && listmessang.get(1).endsWith("0")) {
                                        fares_compare = listmessang.get(1).substring(0, listmessang.get(1).length() - 1);
                                    } else {
                                        fares_compare = listmessang.get(1);
                                    }


                                    // Compared as floats after the trim, so "12.5" against
                                    // "12.50", or "10" against "10.0", counts as equal. A
                                    // non-numeric fare, empty text included, throws
                                    // NumberFormatException into the outer catch, which ends the
                                    // pass.
                                    if (!(Float.parseFloat(fares_current) == Float.parseFloat(fares_compare))
                                            && fares_changed != true) {

                                        fares_old = fares_current;
                                        fares_updated = fares_compare;
                                        refNo_updated = refNo_current;


                                        try {
                                            // A journyType of 1 writes the one-way fare; every
                                            // other value writes the return fare. The flag is set
                                            // only after a write that did not throw. A failed
                                            // write is swallowed and leaves fares_changed false,
                                            // so a later booking in the same pass may still be
                                            // updated.
                                            if (journyType == 1) {
                                                mDatabaseOperations.UpdateBookingFares(fares_compare, refNo_current);
                                                fares_changed = true;
                                            } else {

                                                mDatabaseOperations.UpdateBookingReturnFares(fares_compare, refNo_current);

                                                fares_changed = true;
                                            }


                                        } catch (Exception ex) {

                                        }

                                    }


                                }

                            }
                        }

                        if (IsStatusChanged) {
                            // Same hand-off as in updateStatus: one notification for the whole
                            // pass, raised on the main thread after this worker has waited for the
                            // task's background step.
                            new ForegroundCheckTask(status, refNo).execute(mContext).get();
                        }

                        if (mHandler != null)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        refresh(getView());
                                        mDialog.dismiss();

                                        // Clears the fare record on the main thread once the list
                                        // has been rebuilt, which reopens fare updates for the
                                        // next pass.
                                        if (fares_updated != null) {
                                            fares_old = null;
                                            fares_updated = null;
                                            refNo_updated = null;
                                            fares_changed = false;
                                        }


                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {

                        if (mDialog != null)
                            mDialog.dismiss();

                        // Runs even when the pass threw, so a failed pass does not leave
                        // fares_changed at true and block later fare updates.
                        if (fares_updated != null) {
                            fares_old = null;
                            fares_updated = null;
                            refNo_updated = null;
                            fares_changed = false;
                        }

                    }
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This function updates status of  details from backgroun
     * it then fetches all lists of models and updates values in database
     *
     * @param models
     */
    private synchronized void updateStatusNoDialog(final ArrayList<BookingDetailsModel> models) {

        // Silent variant that run() uses every 15 seconds. It shows no dialog, and each changed
        // booking gets its own notification inside the loop rather than one per pass. Its
        // completed branches only create mHelper and open no rating dialog.
        try {
            Log.e("ACTIVITY", "Called");
            final Handler mHandler = new Handler();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        boolean IsStatusChanged = false;
                        String status = null, refNo = null;
                        for (BookingDetailsModel model : models) {
                            int journyType = model.getJournyType();
                            String refNo_current = model.getRefrenceNo();

                            String res = new SoapHelper.Builder(2)
                                    .setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", model.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                    .getResponse();


                            if (res != null && !res.isEmpty()) {
                                if (res.startsWith("{")) {
                                    JSONObject mJson = new JSONObject(res);
                                    String bookingStatus = mJson.getString("BookingStatus");
                                    List<String> listmessang = new ArrayList<>();

                                    listmessang.add(mJson.getString("BookingStatus"));
                                    listmessang.add(mJson.getString("Fares"));
                                    listmessang.add(mJson.getString("DriverStatus"));
                                    listmessang.add(mJson.getString("Listener"));

                                    Log.e("ACTIVITY", "Status is " + bookingStatus);

                                    if (!listmessang.get(2).equals("")) {
                                        // Maps the first field the same way updateStatusWithPrice
                                        // does, including keeping a confirmed or cancelled booking
                                        // status when the driver is available.
                                        String mDriverArray[] = listmessang.get(2).split(",");

                                        if (mDriverArray[0].toLowerCase().equals("declined")) {
                                            mDriverArray[0] = "Cancelled";
                                        } else if (mDriverArray[0].toLowerCase().equals("onroute")) {
                                            mDriverArray[0] = "ONROUTE";
                                        } else if (mDriverArray[0].toLowerCase().equals("arrived"))
                                            mDriverArray[0] = "ARRIVED";
                                        else if (mDriverArray[0].toLowerCase().equals("passengeronboard"))
                                            mDriverArray[0] = "POB";
                                        else if (mDriverArray[0].toLowerCase().equals("soontoclear"))
                                            mDriverArray[0] = "STC";
                                        else if (mDriverArray[0].toLowerCase().equals("completed")) {
                                            mDriverArray[0] = "COMPLETED";

                                            if (mHelper == null)
                                                mHelper = new SharedPrefrenceHelper(getActivity());
                                        } else if (mDriverArray[0].toLowerCase().equals("available")) {
                                            if (bookingStatus.toLowerCase().equals("confirmed"))
                                                mDriverArray[0] = bookingStatus;
                                            else if (bookingStatus.toLowerCase().equals("cancelled")) {
                                                mDriverArray[0] = bookingStatus;
                                            } else {
                                                // an available driver on a job that is neither confirmed nor cancelled means the job is done
                                                mDriverArray[0] = "COMPLETED";

                                                if (mHelper == null)
                                                    mHelper = new SharedPrefrenceHelper(getActivity());
                                            }
                                        }


                                        Log.e("ACTIVITY", "MODEL" + model.getStatus().toLowerCase());
                                        Log.e("ACTIVITY", "Response" + mDriverArray[0].toLowerCase());
                                        if (!model.getStatus().toLowerCase().equals(mDriverArray[0].toLowerCase())) {
                                            IsStatusChanged = true;

                                            // Because notifications are raised per booking, two
                                            // bookings changing in one pass lead to two
                                            // NotificationBuilder calls. Both use id 0, so only
                                            // the later one stays visible.
                                            status = mDriverArray[0].toLowerCase();
                                            refNo = model.getRefrenceNo();

                                            // Blocks this thread until the task's background step
                                            // ends; the task carries this booking's status and
                                            // refNo to the notification on the main thread.
                                            new ForegroundCheckTask(status, refNo).execute(mContext).get();
                                        }

                                        mDatabaseOperations.UpdateBookingStatus(mDriverArray[0], refNo_current);
                                    } else {
                                        if (!model.getStatus().toLowerCase().equals(bookingStatus.toLowerCase())) {
                                            IsStatusChanged = true;
                                            status = bookingStatus.toLowerCase();
                                            refNo = model.getRefrenceNo();

                                            new ForegroundCheckTask(status, refNo).execute(mContext).get();
                                        }

                                        mDatabaseOperations.UpdateBookingStatus(listmessang.get(0), refNo_current);
                                    }
                                    String fares_current = model.getOneWayFare(), fares_compare;

                                    if (listmessang.get(1).contains(".") && listmessang.get(1).endsWith("0")) {
                                        fares_compare = listmessang.get(1).substring(0, listmessang.get(1).length() - 1);
                                    } else {
                                        fares_compare = listmessang.get(1);
                                    }


                                    // Unlike updateStatusWithPrice, the fares are compared as text
                                    // after the trim. Stored "12.5" and server "12.50" match, but
                                    // stored "12" and server "12.00", trimmed to "12.0", count as
                                    // a change.
                                    if (!(fares_current.equals(fares_compare))
                                            && fares_changed != true) {
                                        fares_old = fares_current;
                                        fares_updated = fares_compare;
                                        refNo_updated = refNo_current;

                                        try {
                                            // Uses the same one-way/return split and single-update
                                            // flag as updateStatusWithPrice.
                                            if (journyType == 1) {
                                                mDatabaseOperations.UpdateBookingFares(fares_compare, refNo_current);
                                                fares_changed = true;
                                            } else {

                                                mDatabaseOperations.UpdateBookingReturnFares(fares_compare, refNo_current);

                                                fares_changed = true;
                                            }


                                        } catch (Exception ex) {

                                        }

                                    }


                                }

                            }
                        }

                        // After the loop, the list is rebuilt on the main thread and the fare
                        // record cleared. This variant has no finally block, so a pass that throws
                        // skips both.
                        if (mHandler != null)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        refresh(getView());
                                        // runOnUiThread called from the main thread runs its task
                                        // at once, so the clearing follows the refresh directly.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (fares_updated != null) {
                                                    fares_old = null;
                                                    fares_updated = null;
                                                    refNo_updated = null;
                                                    fares_changed = false;
                                                }
                                            }
                                        });

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*functions for ui components*/
    @Override
    public void onClick(View v) {
        // Handles the header buttons, the two tabs and refresh. The menu and home buttons cast the
        // host to MainActivityNew, and a different host makes the cast throw into the catch below.
        try {
            if (v.getId() == R.id.menu_btn) {
                ((MainActivityNew) getActivity()).toggleDrawer();
            }

            if (v.getId() == R.id.home_btn) {
                ((MainActivityNew) getActivity()).onItemClick(null, null, 0, 0L);
            }
            // The tabs set showWhat, swap the two colours and rebuild the list from the database
            // at once, without polling the server.
            if (v.getId() == R.id.currTab) {
                hisTab.setBackgroundColor(getResources().getColor(R.color.deactive));
                curr.setBackgroundColor(getResources().getColor(R.color.active));
                showWhat = 0;
                refresh(getView());
            }
            if (v.getId() == R.id.HistoryTab) {
                curr.setBackgroundColor(getResources().getColor(R.color.deactive));
                hisTab.setBackgroundColor(getResources().getColor(R.color.active));
                showWhat = 1;
                refresh(getView());
            } else if (v.getId() == R.id.btnRefresh) {

                /*Get Active Books*/
                ArrayList<BookingDetailsModel> mModel = !"clientone".equals("clienttwo") && !"clientone".equals("clientthree")
                        ? mDatabaseOperations.getActiveBookings() : mDatabaseOperations.getActiveBookings(Mmodel.getName());

                // Unlike the silent 15-second poll, this pass also opens the rating dialog for
                // jobs it finds completed.
                updateStatusWithPrice(mModel);


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops run() from rescheduling itself; a pass already posted then does nothing.
        isRunning = false;
        // Releases the player created in onCreateView.
        if (mplay != null)
            mplay.release();
    }

    @Override
    public void run() {
        // Posted once from onCreateView and then by itself every 15000 ms while isRunning holds.
        // Each tick redraws from the database and starts a background poll, whose own posted
        // refresh shows the results.
        if (!isRunning)
            return;

        try {
            refresh(getView());

            /*Get Active Books*/
            ArrayList<BookingDetailsModel> mModel = !"clientone".equals("clienttwo") && !"clientone".equals("clientthree")
                    ? mDatabaseOperations.getActiveBookings() : mDatabaseOperations.getActiveBookings(Mmodel.getName());
            Log.e("ACTIVITY", "Calling");
            updateStatusNoDialog(mModel);

            // Rescheduling does not wait for the previous poll, so a slow network lets several
            // passes run at once, and they share the fare fields.
            if (isRunning)
                new Handler().postDelayed(this, 15000);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showRatingsDialogue(final BookingDetailsModel model) {
        // Resets the rating so a new dialog starts from 1, whatever a previous one sent.
        ratings = 1;

        /**
         * Dialog for upload feedback by giving ratings and showing job details
         * this will called once the job status is marked as completed
         */
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through Submit or Skip.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rating_popup);

        ScaleRatingBar simpleRatingBar = (ScaleRatingBar) dialog.findViewById(R.id.simpleRatingBar);
        final TextView mSubmit = (TextView) dialog.findViewById(R.id.donefeedback);

        TextView refnoTxt = (TextView) dialog.findViewById(R.id.txtReference);
        refnoTxt.setText("Ref No: " + model.getRefrenceNo());


        TextView mName = (TextView) dialog.findViewById(R.id.rat_drvName);
        CircularImageView mImage = (CircularImageView) dialog.findViewById(R.id.rat_drvImg);

        if (mHelper == null)
            mHelper = new SharedPrefrenceHelper(getActivity());

        // Driver name and photo come from preferences keyed by the reference. An empty value hides
        // its view; otherwise the photo is fetched by DownloadImage with isDialogue true, so it is
        // drawn into this dialog.
        String driverImage = mHelper.getVal("driverImage_" + model.getRefrenceNo());
        String driverName = mHelper.getVal("driverName_" + model.getRefrenceNo());

        if (driverName.equals(""))
            mName.setVisibility(View.GONE);
        else
            mName.setText(driverName);

        if (driverImage.equals(""))
            mImage.setVisibility(View.GONE);
        else new DownloadImage(true, mImage).execute(driverImage);

        final EditText feedbackedit = (EditText) dialog.findViewById(R.id.feedbackinp);


        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The text is copied before SubmitFeedback starts, because the task reads this
                // field rather than the view.
                feedbacktxt = feedbackedit.getText().toString();


                new SubmitFeedback(model).execute();

            }
        });

        TextView skipfeedback = (TextView) dialog.findViewById(R.id.skipfeedback);

        skipfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mHelper == null)
                    mHelper = new SharedPrefrenceHelper(getActivity());

                // Skipping marks feedback as given, so the dialog is not offered again for this
                // reference.
                mHelper.putVal("isfeedback_" + model.getRefrenceNo(), "1");

                dialog.dismiss();

            }
        });

        simpleRatingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                ratings = (int) rating;
            }
        });

        dialog.show();

        if (mHelper == null)
            mHelper = new SharedPrefrenceHelper(getActivity());

        // The flag is written as soon as the dialog shows, so leaving without Submit or Skip still
        // suppresses later prompts for this reference; both buttons write the same value again.
        mHelper.putVal("isfeedback_" + model.getRefrenceNo(), "1");
    }

    /**
     * Downloads a driver photo on a background thread and, in dialog use, draws it into the given
     * CircularImageView.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        boolean isDialogue = false;
        CircularImageView drvImage;

        /**
         * The no-argument form leaves isDialogue false and drvImage null, so onPostExecute draws
         * nothing.
         */
        DownloadImage() {

        }

        DownloadImage(boolean isDialogue, CircularImageView drvImage) {
            this.isDialogue = isDialogue;
            this.drvImage = drvImage;

        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            // Only the first URL passed to execute is used.
            String imageURL = urls[0];

            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new URL(imageURL).openConnection().getInputStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();

                // A stream that cannot be decoded falls back to the bundled driver drawable. A
                // decoded one is scaled to 100 by 100 pixels and passed through
                // JobTracking.getRoundedRectBitmap. A malformed URL or a network error returns
                // null instead.
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bc_driver_img);
                else
                    bitmap = JobTracking.getRoundedRectBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, true));

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Set the bitmap into ImageView

            if (isDialogue && drvImage != null) {
                // A null result shows the bundled drawable. The getActivity checks stop a detached
                // fragment from calling getResources, which throws once the fragment is detached.
                if (bitmap == null) {
                    if (getActivity() != null && getResources() != null)
                        drvImage.setImageDrawable(getResources().getDrawable(R.drawable.bc_driver_img));
                } else {

                    if (getActivity() != null)
                        if (bitmap.equals("null")) {
                            if (getResources() != null)
                                drvImage.setImageDrawable(getResources().getDrawable(R.drawable.bc_driver_img));

                        } else {
                            if (getActivity() !=null && getResources() != null)
                                drvImage.setImageBitmap(bitmap);

                        }
                }
            }
        }
    }

    /**
     * Sends the rating, text and booking details as one JSON string to the SaveCustomerReviews
     * SOAP method and then marks the reference's feedback as done.
     */
    private class SubmitFeedback extends AsyncTask<BookingDetailsModel, Void, String> {
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultClientId";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private static final String Booking_information = "jsonString";
        private ProgressDialog fDialog;
        /**
         * Shadows the fragment's static METHOD_NAME inside this task.
         */
        private String METHOD_NAME = "SaveCustomerReviews";
        private String METHOD_NAME_ALL = "SaveCustomerReviews";

        BookingDetailsModel model_;

        public SubmitFeedback(BookingDetailsModel model_) {
            this.model_ = model_;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The progress dialog is shown only while the fragment is attached; otherwise
                // fDialog stays null and onPostExecute skips dismissing it.
                if (getActivity() != null && BookingsActivity.this.isAdded()) {
                    fDialog = new ProgressDialog(getActivity());
                    fDialog.setTitle("Saving Feedback");
                    fDialog.setMessage("Please wait..");
                    fDialog.setCancelable(false);
                    fDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Any non-empty reply counts as saved, and its content is not inspected. A null reply
            // leaves the flag as the catch in doInBackground wrote it.
            if (s != null && !s.isEmpty()) {
                try {
                    if (mHelper == null)
                        mHelper = new SharedPrefrenceHelper(getActivity());

                    mHelper.putVal("isfeedback_" + model_.getRefrenceNo(), "1");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (fDialog != null)
                fDialog.dismiss();
        }

        @Override
        protected String doInBackground(BookingDetailsModel... models) {

            if (mHelper == null)
                mHelper = new SharedPrefrenceHelper(getActivity());

            // Name and email come from the stored settings. Location is the booking's to-address,
            // Title is the client name plus a fixed suffix, and Message and Rating are read from
            // the fragment fields at this moment. Gson turns the object into the string sent as
            // "jsonString".
            SettingsModel mSettings = mHelper.getSettingModel();
            feedbackinformation jObject = new feedbackinformation();

            jObject.BookingReference = model_.getRefrenceNo();
            jObject.ClientName = mSettings.getName();
            jObject.Email = mSettings.getEmail();
            jObject.Location = model_.gettoAddress();
            jObject.Message = feedbacktxt;
            jObject.Rating = ratings;
            jObject.Title = mSettings.getName() + "_" + "Review From Customer App";
            String mJsonString = new Gson().toJson(jObject);
            String res = null;

            SoapHelper.Builder mBuilder = new SoapHelper.Builder(2);


            // The request carries CommonVariables.clientid as a long, the fixed hash key value and
            // the JSON string.
            mBuilder.setMethodName(METHOD_NAME, true)
                    .addProperty("defaultclientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("hashKey", HASHKEY_VALUE, PropertyInfo.STRING_CLASS)
                    .addProperty(Booking_information, mJsonString, PropertyInfo.STRING_CLASS);


            try {
                // A failed call is logged and still marks the reference done from this background
                // thread, so the prompt is not repeated; res stays null.
                res = mBuilder.getResponse();
            } catch (Exception ex) {
                ex.printStackTrace();


                if (mHelper == null)
                    mHelper = new SharedPrefrenceHelper(getActivity());

                mHelper.putVal("isfeedback_" + model_.getRefrenceNo(), "1");

            }


            return res;
        }
    }

    /**
     * Hands one pass's status and reference over to the main thread. doInBackground returns false,
     * so onPostExecute always copies both into the fragment fields and calls NotificationBuilder
     * there.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
        /**
         * Final per task, so overlapping passes each keep their own values until onPostExecute
         * copies them.
         */
        private final String status, refNo;

        ForegroundCheckTask(String status, String refNo) {
            this.status = status;
            this.refNo = refNo;
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            return false;
        }

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Boolean isOnForeground) {
            super.onPostExecute(isOnForeground);
            // With doInBackground fixed at false, this branch runs on every execution.
            if (!isOnForeground) {
                // push notification
                BookingsActivity.this.status = status;
                BookingsActivity.this.refNo = refNo;
                NotificationBuilder();
            }
        }

        /**
         * Scans the running processes for one named like this package with foreground importance.
         * A null process list counts as not in the foreground.
         */
        private boolean isAppOnForeground(Context context) {

            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();

            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

    }


}
