/*
 * Shows a list of VehicleModel items, one inflated vehicle_row per item, with only the vehicle's
 * name filled in.
 */
package base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import base.miscutilities.VehicleModel;

import com.raldanix.kingscars.R;

import java.util.ArrayList;
import java.util.List;

public class AllVehicleAdaptor extends ArrayAdapter<VehicleModel> {

    public AllVehicleAdaptor(Context context, List<VehicleModel> vehicles) {
        // A null list is swapped for an empty ArrayList so the adapter starts with no rows instead
        // of failing when it counts its items.
        super(context, R.layout.vehicle_row, vehicles == null ? new ArrayList<VehicleModel>() : vehicles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and the name is rewritten on every call, so a reused row never
        // keeps the previous vehicle's name.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vehicle_row, parent, false);
        ((TextView) convertView.findViewById(R.id.txtVehicleName)).setText(getItem(position).getName());
        return convertView;
    }
}
