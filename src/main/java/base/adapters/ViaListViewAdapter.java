/*
 * Holds via points as AddressModel rows drawn by ArrayAdapter's default text row, and reports each
 * add or long-press removal to the listener set through setNotifier. A static helper turns an
 * Address into one comma-joined line.
 */
package base.adapters;

import android.content.Context;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import base.miscutilities.AddressModel;

/**
 * Via points of the home screen. A long press on a row removes it; adding or removing notifies.
 */
public class ViaListViewAdapter extends ArrayAdapter<AddressModel> {

    public interface OnListChangeNotifier {
        void onListChanged();
    }

    /**
     * Must be set before addAddress or the first long press, as both call it without a null check.
     */
    private OnListChangeNotifier mNotifier;

    public ViaListViewAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setNotifier(OnListChangeNotifier notifier) {
        mNotifier = notifier;
    }

    public void addAddress(AddressModel address) {
        add(address);
        mNotifier.onListChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is set again on each bind, so a recycled view removes the item at its
        // current position and not the one it showed before.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                remove(getItem(position));
                mNotifier.onListChanged();
                return true;
            }
        });
        return view;
    }

    public static String getAddressAsString(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0)
                text.append(", ");
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
