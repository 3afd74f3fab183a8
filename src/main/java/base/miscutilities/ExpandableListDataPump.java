/*
 * Builds the grouped location lists for an expandable list view. The Context constructor reads
 * airports, stations, favourite addresses, past bookings and active bookings once from the local
 * databases. getData then turns every booking into a pickup entry and a drop entry under "Saved
 * Locations", and places them next to the other groups. Group keys come back in alphabetical
 * order.
 */
package base.miscutilities;

import android.content.Context;

import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class ExpandableListDataPump {
    Context cnt;
    ArrayList<LocAndField> airports;
    ArrayList<LocAndField> favouritesList;
    DatabaseOperations databaseOperations;
    ArrayList<LocAndField> nearbyList;
    ArrayList<BookingDetailsModel> bookingDetailsModels;
    ArrayList<BookingDetailsModel> bookingDetailsModelsActive;
    ArrayList<LocAndField> stations;
    ArrayList<LocAndField> savedLocations;
    /**
     * Leaves every list null, so getData must only be called on an instance built with a Context.
     */
    public ExpandableListDataPump() {
    }

    /**
     * The data is read only here, so later database changes are not seen until a new instance is
     * built.
     */
    public ExpandableListDataPump(Context context){
        cnt = context;

        airports = new AddressesDatabase(cnt).getAirports();
        stations = new AddressesDatabase(cnt).getStations();
        favouritesList = new DatabaseOperations(new DatabaseHelper(cnt)).getFavAdress();
        bookingDetailsModels = new DatabaseOperations(new DatabaseHelper(cnt)).getHistoryBookings();
        bookingDetailsModelsActive = new DatabaseOperations(new DatabaseHelper(cnt)).getActiveBookings();

    }
    public TreeMap<String, List<LocAndField>> getData() {
        LocAndField field;
        LocAndField field1;
        // Filled as a HashMap, then copied into the TreeMap so keys sort as "Airports", "Favourite
        // Locations", "Nearby Locations", "Saved Locations", "Stations".
        HashMap<String, List<LocAndField>> expandableListDetail = new HashMap<String, List<LocAndField>>();
        TreeMap<String, List<LocAndField>> expandableListDetail1 = new TreeMap<String, List<LocAndField>>();
        List<LocAndField> savedList = new ArrayList<LocAndField>();
        // Pickup and drop addresses from past and active bookings
        for(int i = 0; i < bookingDetailsModels.size(); i++){
            // Each booking adds two entries, pickup then drop, with no duplicate removal, so 3
            // past and 2 active bookings give 10 saved entries.
            field = new LocAndField();
            field.setField(bookingDetailsModels.get(i).getFromAddress());
            field.setDoorNo(bookingDetailsModels.get(i).getFromAddressDoorNO());
            field.setLat(bookingDetailsModels.get(i).getPickupLat());
            field.setLon(bookingDetailsModels.get(i).getPickupLon());
            field1 = new LocAndField();
            field1.setField(bookingDetailsModels.get(i).gettoAddress());
            field1.setDoorNo(bookingDetailsModels.get(i).gettoAddressDoorNO());
            field1.setLat(bookingDetailsModels.get(i).getDropLat());
            field1.setLon(bookingDetailsModels.get(i).getDropLon());
            savedList.add(field);
            savedList.add(field1);
        }
        for(int i = 0; i < bookingDetailsModelsActive.size(); i++){
            field = new LocAndField();
            field.setField(bookingDetailsModelsActive.get(i).getFromAddress());
            field.setDoorNo(bookingDetailsModelsActive.get(i).getFromAddressDoorNO());
            field.setLat(bookingDetailsModelsActive.get(i).getPickupLat());
            field.setLon(bookingDetailsModelsActive.get(i).getPickupLon());
            field1 = new LocAndField();
            field1.setField(bookingDetailsModelsActive.get(i).gettoAddress());
            field1.setDoorNo(bookingDetailsModelsActive.get(i).gettoAddressDoorNO());
            field1.setLat(bookingDetailsModelsActive.get(i).getDropLat());
            field1.setLon(bookingDetailsModelsActive.get(i).getDropLon());
            savedList.add(field);
            savedList.add(field1);
        }
        expandableListDetail.put("Saved Locations", savedList);
        // These lists are stored by reference, so the map shares the same list objects as the
        // fields.
        expandableListDetail.put("Favourite Locations", favouritesList);
        expandableListDetail.put("Airports",airports);
        expandableListDetail.put("Stations",stations);
        // This group is always present but always empty.
        expandableListDetail.put("Nearby Locations",new ArrayList<LocAndField>());

        expandableListDetail1.putAll(expandableListDetail);
        return expandableListDetail1;
    }
}
