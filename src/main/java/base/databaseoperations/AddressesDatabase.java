/*
 * Builds a two-table SQLite store of named places from a bundled pipe-separated resource the first
 * time the database is created, then serves the rows back as LocAndField lists. Loading happens
 * only in onCreate, so the resource is read again only when the database is created afresh.
 */
package base.databaseoperations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import base.miscutilities.LocAndField;

import com.raldanix.kingscars.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Airports and stations, loaded on first open from res/raw/addresses.csv (lines
 * "table|name|subAddress|lat|lon").
 */
public class AddressesDatabase extends SQLiteOpenHelper {
    /**
     * This order is both the insert order for CSV fields 1 to 4 and the cursor index order that
     * places reads back.
     */
    private static final String[] COLUMNS = {"name", "subAddress", "lat", "lon"};
    private final Context mContext;

    public AddressesDatabase(Context context) {
        super(context, "addresses.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE airports (name TEXT, subAddress TEXT, lat TEXT, lon TEXT)");
        db.execSQL("CREATE TABLE stations (name TEXT, subAddress TEXT, lat TEXT, lon TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mContext.getResources().openRawResource(R.raw.addresses), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The pipe is escaped because split takes a regex. Each line needs at least five
                // fields, and its first field must name a table: "stations|N|S|1|2" inserts name
                // N, subAddress S, lat 1 and lon 2 into stations. Fields past the fifth are
                // ignored.
                String[] parts = line.split("\\|");
                ContentValues row = new ContentValues();
                for (int i = 0; i < COLUMNS.length; i++)
                    row.put(COLUMNS[i], parts[i + 1]);
                db.insert(parts[0], null, row);
            }
        } catch (IOException e) {
            // A read failure surfaces as an unchecked exception with the cause attached, so the
            // open fails instead of returning normally.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<LocAndField> getAirports() {
        return places("airports", null, null);
    }

    public ArrayList<LocAndField> getStations() {
        return places("stations", null, null);
    }

    /**
     * @return the stations whose name contains text
     */
    public List<LocAndField> SearchStations(String text) {
        // The text is wrapped in % so it matches anywhere in the name. A % or _ in the text acts
        // as a wildcard, and an empty text matches every station.
        return places("stations", "name LIKE ?", new String[]{"%" + text + "%"});
    }

    private ArrayList<LocAndField> places(String table, String selection, String[] args) {
        ArrayList<LocAndField> places = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, COLUMNS, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            LocAndField place = new LocAndField();
            place.setField(cursor.getString(0));
            place.setSubAddress(cursor.getString(1));
            place.setLat(cursor.getString(2));
            place.setLon(cursor.getString(3));
            places.add(place);
        }
        cursor.close();
        return places;
    }
}
