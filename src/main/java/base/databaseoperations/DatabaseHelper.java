/*
 * Creates the app's SQLite schema on first open: five tables whose TEXT columns come from the
 * column arrays. DatabaseOperations also uses these arrays to pair values with columns by
 * position. Only the bookings table has a uniqueness rule, on refNo.
 */
package base.databaseoperations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * The app database: users, vehicles, bookings, favourite addresses and favourite bookings. All
 * columns are text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Table names are package-visible so DatabaseOperations can use them through a static import.
     */
    static final String USERS = "users";
    static final String VEHICLES = "vehicles";
    static final String BOOKINGS = "bookings";
    static final String FAV_ADDRESSES = "favourite_addresses";
    static final String FAV_BOOKINGS = "favourite_bookings";

    static final String[] USER_COLUMNS = {"name", "authorised", "validationCode", "ip", "email", "mobile", "password"};
    static final String[] VEHICLE_COLUMNS = {"name", "totalPassengers", "totalHandLuggages", "totalLuggages", "sortOrderNo"};
    static final String[] FAV_ADDRESS_COLUMNS = {"address", "doorNo", "lat", "lon", "userName"};
    /**
     * In insertBooking's argument order; favourite bookings keep the first 28.
     */
    static final String[] BOOKING_COLUMNS = {"refNo", "pickupDate", "pickupTime", "returnDate", "returnTime",
            "journeyType", "fromDoorNo", "toDoorNo", "fromFlightNo", "fromComingFrom", "fromAddress", "toAddress",
            "customerName", "customerMobile", "customerPhone", "car", "paymentType", "status", "oneWayFare",
            "returnFare", "fromType", "toType", "dropLat", "dropLon", "pickupLat", "pickupLon", "viaPoints",
            "transactionId", "passengers", "luggages", "handLuggages", "userName"};
    /**
     * The first 28 booking columns run from refNo to transactionId, leaving out passengers,
     * luggages, handLuggages and userName.
     */
    static final String[] FAV_BOOKING_COLUMNS = Arrays.copyOf(BOOKING_COLUMNS, 28);

    public DatabaseHelper(Context context) {
        super(context, "kingscars.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        create(db, USERS, USER_COLUMNS, "");
        create(db, VEHICLES, VEHICLE_COLUMNS, "");
        // The UNIQUE refNo is what lets insertWithOnConflict replace a booking. The other tables
        // have no constraint, so repeated inserts add rows.
        create(db, BOOKINGS, BOOKING_COLUMNS, ", UNIQUE (refNo)");
        create(db, FAV_ADDRESSES, FAV_ADDRESS_COLUMNS, "");
        create(db, FAV_BOOKINGS, FAV_BOOKING_COLUMNS, "");
    }

    private static void create(SQLiteDatabase db, String table, String[] columns, String constraint) {
        // For vehicles this builds CREATE TABLE vehicles (name TEXT, totalPassengers TEXT,
        // totalHandLuggages TEXT, totalLuggages TEXT, sortOrderNo TEXT).
        db.execSQL("CREATE TABLE " + table + " (" + TextUtils.join(" TEXT, ", columns) + " TEXT" + constraint + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
