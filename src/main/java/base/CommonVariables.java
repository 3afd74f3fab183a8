package base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;

import com.raldanix.kingscars.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * App-wide values: operator id, keys and addresses from the dispatch sync, the running main
 * activity, and the date formats shared by the booking screens and the server.
 */
public class CommonVariables {
    /**
     * Both ids come from the same build value; localid holds it as a primitive int.
     */
    public static final Integer clientid = BuildConfig.clientid;
    public static final int localid = BuildConfig.clientid;
    public static String GOOGLE_API_KEY = "";
    public static String Clientip = "";
    public static MainActivityNew AppMainActivity;
    public static int Timestatus;

    public enum FontType {Regular, Bold}

    /**
     * 1 time, 2 date, 3 date and time separated by one space (callers split on it).
     */
    public static String getDateFormat(int n) {
        return n == 1 ? "HH:mm" : n == 2 ? "dd/MM/yyyy" : "dd/MM/yyyy HH:mm";
    }

    public static String getFormattedDate(Calendar calendar, int n) {
        // A new formatter is made per call because SimpleDateFormat is not safe to share between
        // threads. Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat(getDateFormat(n), Locale.US).format(calendar.getTime());
    }

    public static void setFont(Context context, View view, FontType type) {
        ((TextView) view).setTypeface(type == FontType.Bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
