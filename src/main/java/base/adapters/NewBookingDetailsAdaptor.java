/*
 * Lists places as address_row rows, each with the same icon, a field line and a sub-address line.
 */
package base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.miscutilities.LocAndField;

import com.raldanix.kingscars.R;

import java.util.List;

public class NewBookingDetailsAdaptor extends ArrayAdapter<LocAndField> {
    /**
     * Drawable resource id set on every row's icon, whatever the place.
     */
    private final int mIcon;

    public NewBookingDetailsAdaptor(Context context, List<LocAndField> places, int icon) {
        super(context, R.layout.address_row, places);
        mIcon = icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.address_row, parent, false);
        ((ImageView) convertView.findViewById(R.id.imgRowIcon)).setImageResource(mIcon);
        // The text fill is shared with CustomExpandableListAdapter, so both lists show a place the
        // same way.
        showPlace(convertView, getItem(position));
        return convertView;
    }

    /** Fills txtRowField and txtRowSubAddress of a row; a sub-address "null" shows as empty. */
    static void showPlace(View row, LocAndField place) {
        String sub = place.getSubAddress();
        ((TextView) row.findViewById(R.id.txtRowField)).setText(place.getField());
        ((TextView) row.findViewById(R.id.txtRowSubAddress)).setText(sub == null || sub.equals("null") ? "" : sub);
    }
}
