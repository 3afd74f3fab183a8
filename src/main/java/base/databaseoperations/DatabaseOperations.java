/*
 * Maps the app's tables to and from model objects through private helpers. insert pairs values
 * with a column array by position, rows runs a query and returns each row as strings, and users,
 * vehicles and bookings turn those rows into models. Bookings and favourite bookings share one
 * column order, with favourites cut to the first 28 columns. Login is an exact e-mail and password
 * match against the users table, and a match also records the user's name in UserModel's static
 * state.
 */
package base.databaseoperations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.miscutilities.VehicleModel;
import base.signup.UserModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static base.databaseoperations.DatabaseHelper.*;

/**
 * Reads and writes the app database. Lists returned are new and never null. A booking whose
 * status is completed or cancelled (any case) is history; any other is active.
 */
public class DatabaseOperations {
    /**
     * An exact, case-sensitive match on both values, shared by LoginUser and getPhoneNoByUser.
     */
    private static final String LOGIN = "email = ? AND password = ?";
    /**
     * LOWER makes "Completed" or "CANCELLED" count as history. A NULL status makes both this test
     * and its NOT form NULL, so such a booking shows in neither the active lists nor the history
     * list.
     */
    private static final String HISTORY = "LOWER(status) IN (?, ?)";
    private static final String[] HISTORY_ARGS = {"completed", "cancelled"};
    private final DatabaseHelper mHelper;

    public DatabaseOperations(DatabaseHelper helper) {
        mHelper = helper;
    }

    public List<UserModel> getUsers() {
        return users(null, null);
    }

    /**
     * Users with that e-mail and password; a match's name becomes {@link UserModel#getUserName()}.
     */
    public List<UserModel> LoginUser(String email, String password) {
        // The same selection and arguments drive both queries, so the name taken and the users
        // returned come from the same matching rows.
        String[] args = {email, password};
        List<String[]> names = rows(USERS, new String[]{"name"}, LOGIN, args, null);
        // With several matches the first row's name wins; with none, whatever name UserModel
        // already held stays.
        if (!names.isEmpty())
            UserModel.setUserName(names.get(0)[0]);
        return users(LOGIN, args);
    }

    /**
     * @param email the e-mail typed at sign-in
     * @return the mobile number, "" when no such user
     */
    public String getPhoneNoByUser(String email, String password) {
        List<UserModel> users = users(LOGIN, new String[]{email, password});
        // Only the first matching user is read, and no match returns "" rather than null.
        return users.isEmpty() ? "" : users.get(0).getmobileno();
    }

    /**
     * @param email the e-mail typed at sign-in
     * @return name, e-mail and mobile of that user; empty when none
     */
    public List<String> getUser(String email) {
        List<String[]> rows = rows(USERS, new String[]{"name", "email", "mobile"}, "email = ?", new String[]{email}, null);
        // The row is copied into an ArrayList so callers can add to or remove from it. Its order
        // is name, e-mail, mobile, taken from the first matching row.
        return rows.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(rows.get(0)));
    }

    public void INSERTAccount(String name, String authorised, String validationCode, String ip, String email,
                              String mobile, String password) {
        // Values go to USER_COLUMNS by position, so the arguments must keep that order. The users
        // table has no unique column, so signing up twice with one e-mail stores two rows.
        insert(USERS, USER_COLUMNS, name, authorised, validationCode, ip, email, mobile, password);
    }

    public void deleteVehicle() {
        // Removes every vehicle row, because a null where clause applies no filter.
        mHelper.getWritableDatabase().delete(VEHICLES, null, null);
    }

    public void insertVehicle(String name, String totalPassengers, String totalHandLuggages, String totalLuggages,
                              String sortOrderNo) {
        insert(VEHICLES, VEHICLE_COLUMNS, name, totalPassengers, totalHandLuggages, totalLuggages, sortOrderNo);
    }

    /**
     * The array holds one name per vehicle in sort order, and it is empty, not null, when there
     * are none.
     */
    public String[] getAllVehiclesNames() {
        List<VehicleModel> vehicles = getAllVehicles();
        String[] names = new String[vehicles.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = vehicles.get(i).getName();
        return names;
    }

    /**
     * @return the vehicles in their sort order
     */
    public List<VehicleModel> getAllVehicles() {
        return vehicles(null, null);
    }

    /**
     * @return that vehicle, null when unknown
     */
    public VehicleModel getVehicleByName(String name) {
        // Exact name match; if several rows share the name, the one with the lowest sort order is
        // returned.
        List<VehicleModel> vehicles = vehicles("name = ?", new String[]{name});
        return vehicles.isEmpty() ? null : vehicles.get(0);
    }

    public ArrayList<String> getFavAdressNames() {
        ArrayList<String> names = new ArrayList<>();
        // Names come in storage order from every row, whatever userName they were saved with.
        for (String[] row : rows(FAV_ADDRESSES, new String[]{"address"}, null, null, null))
            names.add(row[0]);
        return names;
    }

    public ArrayList<LocAndField> getFavAdress() {
        ArrayList<LocAndField> places = new ArrayList<>();
        // The userName column is read but not copied into the place; only address, door number,
        // lat and lon are set.
        for (String[] row : rows(FAV_ADDRESSES, FAV_ADDRESS_COLUMNS, null, null, null)) {
            LocAndField place = new LocAndField();
            place.setField(row[0]);
            place.setDoorNo(row[1]);
            place.setLat(row[2]);
            place.setLon(row[3]);
            places.add(place);
        }
        return places;
    }

    public void insertFavAdress(String address, String doorNo, String lat, String lon) {
        // Only four values are given, so insert leaves userName NULL, which rows then reads back
        // as "".
        insert(FAV_ADDRESSES, FAV_ADDRESS_COLUMNS, address, doorNo, lat, lon);
    }

    public void insertUserFavAdress(String address, String doorNo, String lat, String lon, String userName) {
        insert(FAV_ADDRESSES, FAV_ADDRESS_COLUMNS, address, doorNo, lat, lon, userName);
    }

    public void DeleteFavouriteADD(String address) {
        // Deletes every favourite whose address text matches exactly, for all users.
        mHelper.getWritableDatabase().delete(FAV_ADDRESSES, "address = ?", new String[]{address});
    }

    public void insertBooking(String refNo, String pickupDate, String pickupTime, String returnDate, String returnTime,
                              String journeyType, String fromDoorNo, String toDoorNo, String fromFlightNo,
                              String fromComingFrom, String fromAddress, String toAddress, String customerName,
                              String customerMobile, String customerPhone, String car, String paymentType,
                              String status, String oneWayFare, String returnFare, String fromType, String toType,
                              String dropLat, String dropLon, String pickupLat, String pickupLon,
                              ArrayList<String> viaPoints, String transactionId, String passengers, String luggages,
                              String handLuggages) {
        // Via points are stored as JSON text: a list of "A" and "B" becomes ["A","B"]. A null list
        // becomes the text null, which bookings reads back as an empty list. userName is not set
        // here, so it stays NULL.
        insert(BOOKINGS, BOOKING_COLUMNS, refNo, pickupDate, pickupTime, returnDate, returnTime, journeyType,
                fromDoorNo, toDoorNo, fromFlightNo, fromComingFrom, fromAddress, toAddress, customerName,
                customerMobile, customerPhone, car, paymentType, status, oneWayFare, returnFare, fromType, toType,
                dropLat, dropLon, pickupLat, pickupLon, new Gson().toJson(viaPoints), transactionId, passengers,
                luggages, handLuggages);
    }

    public void insertBooking(String refNo, String pickupDate, String pickupTime, String returnDate, String returnTime,
                              String journeyType, String fromDoorNo, String toDoorNo, String fromFlightNo,
                              String fromComingFrom, String fromAddress, String toAddress, String customerName,
                              String customerMobile, String customerPhone, String car, String paymentType,
                              String status, String oneWayFare, String returnFare, String fromType, String toType,
                              String dropLat, String dropLon, String pickupLat, String pickupLon,
                              ArrayList<String> viaPoints, String transactionId, String userName) {
        // Three nulls fill passengers, luggages and handLuggages so that userName lands in the
        // 32nd column. Because a matching refNo replaces the whole row, values not passed here
        // become NULL rather than keeping their old contents.
        insert(BOOKINGS, BOOKING_COLUMNS, refNo, pickupDate, pickupTime, returnDate, returnTime, journeyType,
                fromDoorNo, toDoorNo, fromFlightNo, fromComingFrom, fromAddress, toAddress, customerName,
                customerMobile, customerPhone, car, paymentType, status, oneWayFare, returnFare, fromType, toType,
                dropLat, dropLon, pickupLat, pickupLon, new Gson().toJson(viaPoints), transactionId, null, null, null,
                userName);
    }

    public ArrayList<BookingDetailsModel> getActiveBookings() {
        return bookings(BOOKINGS, "NOT (" + HISTORY + ")", HISTORY_ARGS, null);
    }

    public ArrayList<BookingDetailsModel> getActiveBookings(String userName) {
        // The arguments follow placeholder order: the two history statuses, then the user name.
        return bookings(BOOKINGS, "NOT (" + HISTORY + ") AND userName = ?",
                new String[]{HISTORY_ARGS[0], HISTORY_ARGS[1], userName}, null);
    }

    public ArrayList<BookingDetailsModel> getHistoryBookings() {
        return bookings(BOOKINGS, HISTORY, HISTORY_ARGS, null);
    }

    /**
     * @return completed bookings, the latest saved first
     */
    public ArrayList<BookingDetailsModel> getCompletedBookings() {
        // Latest saved means highest rowid, and a booking replaced through its refNo is inserted
        // as a new row, so it counts as just saved.
        return bookings(BOOKINGS, "LOWER(status) = ?", new String[]{"completed"}, "rowid DESC");
    }

    public void UpdateBookingStatus(String status, String refNo) {
        // Updates go to the bookings table only, so favourites keep their stored copy. An unknown
        // refNo changes nothing.
        updateBooking("status", status, refNo);
    }

    public void UpdateBookingFares(String fare, String refNo) {
        updateBooking("oneWayFare", fare, refNo);
    }

    public void UpdateBookingReturnFares(String fare, String refNo) {
        updateBooking("returnFare", fare, refNo);
    }

    public void DeleteBooking(String refNo) {
        // Removes the booking with that refNo and leaves a favourite with the same refNo alone.
        mHelper.getWritableDatabase().delete(BOOKINGS, "refNo = ?", new String[]{refNo});
    }

    public void insertFavourites(String refNo, String pickupDate, String pickupTime, String returnDate,
                                 String returnTime, String journeyType, String fromDoorNo, String toDoorNo,
                                 String fromFlightNo, String fromComingFrom, String fromAddress, String toAddress,
                                 String customerName, String customerMobile, String customerPhone, String car,
                                 String paymentType, String status, String oneWayFare, String returnFare,
                                 String fromType, String toType, String dropLat, String dropLon, String pickupLat,
                                 String pickupLon, ArrayList<String> viaPoints, String transactionId) {
        // The values match FAV_BOOKING_COLUMNS position for position, 28 in all.
        // favourite_bookings has no unique column, so saving one refNo twice gives two rows, and
        // DeleteFavouriteBooking then removes both.
        insert(FAV_BOOKINGS, FAV_BOOKING_COLUMNS, refNo, pickupDate, pickupTime, returnDate, returnTime,
                journeyType, fromDoorNo, toDoorNo, fromFlightNo, fromComingFrom, fromAddress, toAddress,
                customerName, customerMobile, customerPhone, car, paymentType, status, oneWayFare, returnFare,
                fromType, toType, dropLat, dropLon, pickupLat, pickupLon, new Gson().toJson(viaPoints),
                transactionId);
    }

    public ArrayList<BookingDetailsModel> getFavouriteBookings() {
        // No ordering is asked for, so rows come in whatever order SQLite returns them.
        return bookings(FAV_BOOKINGS, null, null, null);
    }

    public void DeleteFavouriteBooking(String refNo) {
        mHelper.getWritableDatabase().delete(FAV_BOOKINGS, "refNo = ?", new String[]{refNo});
    }

    /**
     * Stores values[i] under columns[i]; a booking with a known refNo is replaced.
     */
    private void insert(String table, String[] columns, String... values) {
        // Only the first values.length columns are set, and values may not outnumber columns.
        // Columns left unset are stored as NULL.
        ContentValues row = new ContentValues();
        for (int i = 0; i < values.length; i++)
            row.put(columns[i], values[i]);
        // Under REPLACE, a row that clashes on bookings' UNIQUE refNo is deleted and the new one
        // inserted. Tables without a constraint never clash.
        mHelper.getWritableDatabase().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void updateBooking(String column, String value, String refNo) {
        ContentValues row = new ContentValues();
        row.put(column, value);
        mHelper.getWritableDatabase().update(BOOKINGS, row, "refNo = ?", new String[]{refNo});
    }

    /**
     * @return the rows as text, NULL read as ""
     */
    private List<String[]> rows(String table, String[] columns, String selection, String[] args, String orderBy) {
        List<String[]> rows = new ArrayList<>();
        // Cursor index i is columns[i], which callers rely on when they read row[i].
        Cursor cursor = mHelper.getReadableDatabase().query(table, columns, selection, args, null, null, orderBy);
        while (cursor.moveToNext()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < row.length; i++)
                row[i] = cursor.isNull(i) ? "" : cursor.getString(i);
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    private List<UserModel> users(String selection, String[] args) {
        List<UserModel> users = new ArrayList<>();
        // The three columns are handed to UserModel in the order e-mail, mobile, ip.
        for (String[] row : rows(USERS, new String[]{"email", "mobile", "ip"}, selection, args, null))
            users.add(new UserModel(row[0], row[1], row[2]));
        return users;
    }

    private List<VehicleModel> vehicles(String selection, String[] args) {
        List<VehicleModel> vehicles = new ArrayList<>();
        // Casting sortOrderNo makes the order numeric: as text "10" would sort before "2", but
        // cast it comes after. sortOrderNo is read but not passed to VehicleModel.
        for (String[] row : rows(VEHICLES, VEHICLE_COLUMNS, selection, args, "CAST(sortOrderNo AS INTEGER)"))
            vehicles.add(new VehicleModel(row[0], row[1], row[2], row[3]));
        return vehicles;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<BookingDetailsModel> bookings(String table, String selection, String[] args, String orderBy) {
        ArrayList<BookingDetailsModel> bookings = new ArrayList<>();
        // Bookings read 31 columns and drop userName. Favourites have only 28, so the passenger
        // and luggage fields are set only for bookings.
        String[] columns = table.equals(BOOKINGS) ? Arrays.copyOf(BOOKING_COLUMNS, 31) : FAV_BOOKING_COLUMNS;
        for (String[] r : rows(table, columns, selection, args, orderBy)) {
            BookingDetailsModel m = new BookingDetailsModel();
            m.setRefrenceNo(r[0]);
            m.setPickUpDate(r[1]);
            m.setPickUpTime(r[2]);
            m.setReturnDate(r[3]);
            m.setReturnTime(r[4]);
            // journeyType must hold integer text. A NULL (read as "") or any other non-number
            // makes parseInt throw, which fails the whole list.
            m.setJournyType(Integer.parseInt(r[5]));
            m.setFromAddressDoorNO(r[6]);
            m.settoAddressDoorNO(r[7]);
            m.setFromAddressFlightNo(r[8]);
            m.setFromAddressCommingFrom(r[9]);
            m.setFromAddress(r[10]);
            m.settoAddress(r[11]);
            m.setCusomerName(r[12]);
            m.setCusomerMobile(r[13]);
            m.setCusomerPhone(r[14]);
            m.setCar(r[15]);
            m.setPaymentType(r[16]);
            m.setStatus(r[17]);
            m.setOneWayFare(r[18]);
            m.setReturnFare(r[19]);
            m.setFromAddressType(r[20]);
            m.settoAddressType(r[21]);
            m.setDropLat(r[22]);
            m.setDropLon(r[23]);
            m.setPickupLat(r[24]);
            m.setPickupLon(r[25]);
            // A NULL column reads as "", for which Gson returns null, hence the empty-list
            // fallback. With the raw ArrayList type, JSON strings come back as Java strings.
            ArrayList<String> via = new Gson().fromJson(r[26], ArrayList.class);
            m.setViaPoints(via == null ? new ArrayList<String>() : via);
            m.setTransactionId(r[27]);
            if (columns.length > 28) {
                m.setPassengers(r[28]);
                m.setluggages(r[29]);
                m.setHandluggages(r[30]);
            }
            bookings.add(m);
        }
        return bookings;
    }
}
