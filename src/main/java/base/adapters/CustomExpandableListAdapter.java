/*
 * Feeds an expandable list whose groups are section titles and whose children are the places
 * stored in a map under each title. The titles list fixes the group order, and the map supplies
 * each group's rows. Child rows are drawn by the same helper the booking address list uses. The
 * map is stored, not rebuilt, so changes made through addNearBy or by the caller show once
 * notifyDataSetChanged runs.
 */
package base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import base.miscutilities.LocAndField;

import com.raldanix.kingscars.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<String> mTitles;
    /**
     * Every title in mTitles must have a list here, because a missing key makes getChildrenCount
     * and getChild work on a null list.
     */
    private final Map<String, List<LocAndField>> mPlaces;

    public CustomExpandableListAdapter(Context context, List<String> titles, Map<String, List<LocAndField>> places) {
        mContext = context;
        mTitles = titles;
        mPlaces = places;
    }

    /** Puts the places into the caller's map under "Nearby Locations". */
    public void addNearBy(ArrayList<LocAndField> nearBy) {
        // The new group appears only if the titles list already holds "Nearby Locations", and a
        // second call replaces the earlier list.
        mPlaces.put("Nearby Locations", nearBy);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mPlaces.get(mTitles.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mTitles.get(groupPosition);
    }

    @Override
    public LocAndField getChild(int groupPosition, int childPosition) {
        return mPlaces.get(mTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups, and hasStableIds returns
        // false so the list does not treat them as lasting.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_group, parent, false);
        ((TextView) convertView).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_child, parent, false);
        NewBookingDetailsAdaptor.showPlace(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
