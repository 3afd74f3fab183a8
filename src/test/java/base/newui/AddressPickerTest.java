/*
 * Tests the address picker opened from the home screen's pickup, drop-off and via headers. Typed
 * searches, category groups and the door and flight number screens all end in an AddressModel,
 * stored as the tag of the home screen's address view, which the tests read. Via points are capped
 * at three. Guards are checked too: a via needs a pickup, a search needs three letters and an
 * airport needs a flight number. A last test opens the picker straight in its stations mode.
 */
package base.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import base.miscactivities.DoorNo;
import base.miscactivities.FlightNo;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.AddressModel;

import com.google.android.gms.maps.model.LatLng;
import com.raldanix.kingscars.R;

@RunWith(RobolectricTestRunner.class)
public class AddressPickerTest extends HomeTestBase {

    View picker() {
        return top(NewBookingDetails.class).getView();
    }

    /** Opens a group of the category list and picks one of its places. */
    void category(int group, int child) {
        ExpandableListView list = (ExpandableListView) picker().findViewById(R.id.expandableListView);
        // Expanding may fill the group later, so the test waits for the child count.
        list.expandGroup(group);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(group) > child);
        // The flat position turns group and child into the list row the click needs; the row view
        // may be null.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        idle();
    }

    @Test
    public void typedSearchGivesPickupDropoffAndUpToThreeVias() {
        open();
        // Moves the map as a user gesture would, before any address is set.
        map().moveCameraByGesture(new LatLng(51.5, -0.12));
        click(R.id.header_addresses_pickup);
        search("Trafalgar").performItemClick(null, 0, 0);
        idle();
        // Choosing a hit first asks for a door number and shows the address it applies to.
        assertEquals("Trafalgar Square, London WC2N 5DN", ((TextView) top(DoorNo.class).getView().findViewById(R.id.txtAddress)).getText().toString());
        // The door number is put in front of the address.
        door("5");
        assertNull(top(NewBookingDetails.class));
        assertEquals("5 Trafalgar Square, London WC2N 5DN", tag(R.id.txtPickupAddress).toString());
        // The stored address keeps the hit's coordinates.
        assertEquals(51.50809, tag(R.id.txtPickupAddress).address.getLatitude(), 0);
        // its marker stays on the map after the map was moved by hand
        waitFor(() -> map().getMarkers().size() == 1);
        // The marker's longitude is the pickup's, not the camera's.
        assertEquals(-0.12804, map().getMarkers().get(0).getPosition().longitude, 0);

        click(R.id.header_addresses_dropoff);
        // Choose from map is hidden when setting the drop-off.
        assertEquals(View.GONE, picker().findViewById(R.id.ChooseFromMap).getVisibility());
        ((RadioGroup) picker().findViewById(R.id.filterGrp)).getChildAt(1).performClick();
        search("Waterloo Station").performItemClick(null, 0, 0);
        idle();
        assertEquals("Waterloo Station, Waterloo Road, London SE1 8SW", tag(R.id.txtFinalDestination).toString());

        // Four vias are tried; the fourth is refused, leaving three in order.
        for (String via : new String[]{"Leicester", "Downing", "Strand", "Villiers"})
            pick(R.id.btnVia, via);
        assertEquals("Maximum Via Points Added", ShadowToast.getTextOfLatestToast());
        ListView vias = (ListView) view(R.id.viaListView);
        assertEquals(3, vias.getCount());
        assertEquals("10 Downing Street, London SW1A 2AA", vias.getItemAtPosition(1).toString());
    }

    @Test
    public void categoryListGivesAirportsStationsFavouritesSavedAndNearbyPlaces() {
        // A favourite with door number 7 and a completed booking give entries to the favourites
        // and saved groups.
        db.insertFavAdress("Waterloo Road, London SE1 8SW", "7", "51.50311", "-0.11314");
        db.insertBooking("100001", "01/01/2026", "10:00", "", "", "1", "2", "", "", "", "41 The Market, London WC2E 8RF",
                "Bridge Street, London SW1A 0AA", "Ann Lee", "07700900111", "", "Saloon", "Cash", "Completed", "8.00", "0",
                "Address", "Address", "51.50073", "-0.12463", "51.51196", "-0.12282", new ArrayList<String>(), "", "4", "2", "4");
        open();
        click(R.id.header_addresses_pickup);
        ExpandableListView list = (ExpandableListView) picker().findViewById(R.id.expandableListView);
        // the group arrows sit at the right edge of the screen
        assertEquals(main.getResources().getDisplayMetrics().widthPixels - picker().getResources().getDisplayMetrics().density * 35,
                (int) ReflectionHelpers.getField(list, "mIndicatorStart"), 1);
        // Group 0, child 0 is an airport, which opens the flight number screen.
        category(0, 0);
        View flight = top(FlightNo.class).getView();
        ((EditText) flight.findViewById(R.id.txtAddress)).setText("Madrid");
        ((EditText) flight.findViewById(R.id.txtFlightNumber)).setText("BA123");
        flight.findViewById(R.id.btnSave).performClick();
        idle();
        AddressModel pickup = tag(R.id.txtPickupAddress);
        // The flight number is put in front of the terminal, and the type and the city it comes
        // from are kept too.
        assertEquals("BA123 Heathrow Airport Terminal 5, Hounslow TW6 2GA", pickup.toString());
        assertEquals("Airport", pickup.type);
        assertEquals("Madrid", pickup.comingfrom);

        click(R.id.header_addresses_dropoff);
        // As the test uses them, group 4 holds stations, group 1 favourites, group 3 places from
        // saved bookings and group 2 nearby places.
        category(4, 1);
        assertEquals("St Pancras International Station Euston Road, London N1C 4QP", tag(R.id.txtFinalDestination).toString());
        click(R.id.header_addresses_dropoff);
        category(1, 0);
        assertEquals("7 Waterloo Road, London SE1 8SW", tag(R.id.txtFinalDestination).toString());
        click(R.id.header_addresses_dropoff);
        category(3, 0);
        assertEquals("2 41 The Market, London WC2E 8RF", tag(R.id.txtFinalDestination).toString());

        // nearby places around the device, from Google's nearby search
        click(R.id.btnVia);
        // A nearby place picked for a via goes straight into the via list.
        category(2, 0);
        assertEquals("The National Gallery Trafalgar Square, London WC2N 5DN", ((ListView) view(R.id.viaListView)).getItemAtPosition(0).toString());
    }

    @Test
    public void pickerAsksForEnoughLettersAFlightAndAPickupFirst() {
        open();
        click(R.id.btnVia);
        // A via before a pickup is refused, and the picker does not open.
        assertEquals("Please set pickup address first.", ShadowToast.getTextOfLatestToast());
        assertNull(top(NewBookingDetails.class));

        click(R.id.header_addresses_pickup);
        ((EditText) picker().findViewById(R.id.txtSearch)).setText("Tr");
        picker().findViewById(R.id.addressSearchButn).performClick();
        // A search of two letters is refused.
        assertEquals("Please enter minimum 3 letters", ShadowToast.getTextOfLatestToast());
        category(0, 0);
        top(FlightNo.class).getView().findViewById(R.id.btnSave).performClick();
        idle();
        // An airport pick needs a flight number.
        assertEquals("Please enter flight no", ShadowToast.getTextOfLatestToast());
        top(FlightNo.class).getView().findViewById(R.id.btnCancel).performClick();
        idle();
        // Backing out of the picker leaves the pickup unset.
        picker().findViewById(R.id.imgBack).performClick();
        idle();
        assertNull(top(NewBookingDetails.class));
        assertNull(tag(R.id.txtPickupAddress));
    }

    @Test
    public void stationSearchShowsItsHits() {
        open();
        // The picker is added by hand in stations mode, over the whole content view, with a back
        // stack entry.
        NewBookingDetails stations = new NewBookingDetails();
        Bundle args = new Bundle();
        args.putString(NewBookingDetails.KEY_SHOW_WHAT, NewBookingDetails.STATIONS);
        stations.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stations).addToBackStack(null).commit();
        idle();
        ((EditText) picker().findViewById(R.id.txtSearch)).setText("P");
        ListView hits = search("Pancras");
        // Search hits replace the category list.
        assertEquals(View.VISIBLE, hits.getVisibility());
        assertEquals(View.GONE, picker().findViewById(R.id.expandableListView).getVisibility());
    }
}
