/*
 * Shows the user's saved favourites in a two-page pager inside the main activity: one page of
 * favourite addresses and one of favourite bookings. Each page loads its list from
 * DatabaseOperations when it builds its view. The add button opens NewBookingDetails full-screen;
 * its result callback writes the address to the database and appends it to the address page's
 * adapter, which it reaches through the mAddressFragment field that the pager adapter keeps
 * current. Tapping an address asks whether to remove it; tapping a booking offers view, book again
 * or remove. Each removal deletes from the database first and then from the adapter.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import base.CommonVariables;
import base.OnSetResult;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.ReviewBooking;
import base.signup.UserModel;

import com.raldanix.kingscars.BuildConfig;
import com.raldanix.kingscars.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two swipeable tabs, favourite addresses and favourite bookings. The tab headers and the
 * pager are kept in step by hand in onClick and by the pager's page-change listener.
 */
public class FavouritiesActivity extends Fragment implements View.OnClickListener {

    /**
     * Assigned by ViewPagerAdapter, not by this fragment. The add callback in onClick dereferences
     * it, so it has to point at the address page currently attached to the pager.
     */
    private FavouriteAddressFragment mAddressFragment;
    private FavouriteBookingFragment mBookingFragment;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Static, so the model loaded by the most recent onCreateView is the one every instance sees.
     */
    static SettingsModel settingsModel;
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourities_activity, container, false);
        this.mPager = (ViewPager) v.findViewById(R.id.pager);

        // Both page fragments are created in the adapter's constructor and kept in fields (the
        // address field then follows a page the manager restores), so the add-address callback can
        // reach the address list directly. The pages belong to this screen's own manager.
        mPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));

        v.findViewById(R.id.btnAdd).setOnClickListener(this);
        v.findViewById(R.id.menu_btn).setOnClickListener(this);
        v.findViewById(R.id.txtTabFavouriteAddress).setOnClickListener(this);
        v.findViewById(R.id.txtTabFavouriteBookings).setOnClickListener(this);
        // The address tab starts selected to match page 0, which is selected just below.
        v.findViewById(R.id.txtTabFavouriteAddress).setSelected(true);
        v.findViewById(R.id.txtTabFavouriteBookings).setSelected(false);

        mPager.setCurrentItem(0, true);
        // A swipe marks the tab of the page it lands on, as a tap on a tab header does.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                v.findViewById(R.id.txtTabFavouriteAddress).setSelected(position == 0);
                v.findViewById(R.id.txtTabFavouriteBookings).setSelected(position == 1);
            }
        });

        sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPrefrenceHelper sph = new SharedPrefrenceHelper(getContext());
        settingsModel = sph.getSettingModel();
        return v;
    }

    @Override
    public void onClick(View v) {
        // The picker is added over android.R.id.content with the manager this fragment belongs to,
        // and put on the back stack so that back closes it.
        if (v.getId() == R.id.btnAdd) {
            final NewBookingDetails newBookingDetails = new NewBookingDetails();
            Bundle mBundle = new Bundle();
            mBundle.putString("ShowFor", "Pickup");
            mBundle.putString("ActivityString", "Address");
            newBookingDetails.setArguments(mBundle);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, newBookingDetails, null).addToBackStack(null).commit();
            // The listener is set after commit(), which only schedules the transaction, so it is
            // in place before the picker can deliver a result.
            newBookingDetails.setOnSetListener(new OnSetResult() {

                @Override
                public void setResult(Intent data) {
                    // The result intent carries the address text as "result" plus the door number
                    // and coordinates as strings. The same values go to the database and to the
                    // in-memory LocAndField, so the list shows the new entry without reloading.
                    String result = data.getStringExtra("result");
                    String keyDoorNumber = data.getStringExtra("keyDoorNumber");
                    String lat = data.getStringExtra("lat");
                    String lon = data.getStringExtra("lon");
                    LocAndField locAndField = new LocAndField();
                    locAndField.setDoorNo(keyDoorNumber);
                    locAndField.setLat(lat);
                    locAndField.setLon(lon);
                    locAndField.setField(result);
                    // FLAVOR is "victoria", so this condition is always false and the plain
                    // favourite insert always runs.
                    if(BuildConfig.FLAVOR.equals("hornetcars") || BuildConfig.FLAVOR.equals("manorcar"))
                        new DatabaseOperations(new DatabaseHelper(getActivity())).insertUserFavAdress(result, keyDoorNumber, lat, lon,UserModel.getUserName());
                    else
                        new DatabaseOperations(new DatabaseHelper(getActivity())).insertFavAdress(result, keyDoorNumber, lat, lon);
                    // Adding to the ArrayAdapter refreshes the address list straight away.
                    mAddressFragment.getAdapter().add(locAndField);
                }
            });

        } else if (v.getId() == R.id.menu_btn) {
            ((MainActivityNew) getActivity()).toggleDrawer();
        } else if (v.getId() == R.id.txtTabFavouriteAddress) {
            // v is the tapped header; the other header is found through the fragment's root view.
            // The page change also fires onPageSelected, which sets the same states again.
            v.setSelected(true);
            getView().findViewById(R.id.txtTabFavouriteBookings).setSelected(false);
            mPager.setCurrentItem(0, true);
        } else if (v.getId() == R.id.txtTabFavouriteBookings) {
            v.setSelected(true);
            getView().findViewById(R.id.txtTabFavouriteAddress).setSelected(false);
            mPager.setCurrentItem(1, true);

        }
    }

    /**
     * Static nested so that the pager's fragment manager can recreate it without an outer
     * instance.
     */
    public static class FavouriteAddressFragment extends Fragment {
        private AddressListAdapter mAddresses;

        /**
         * Each row is a TextView. Tapping one asks for confirmation, then removes the address from
         * the database, matched by its text, and from the list.
         */
        public class AddressListAdapter extends ArrayAdapter<LocAndField> {

            public AddressListAdapter(Context context, int resource, List<LocAndField> objects) {
                super(context, resource, objects);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Only a newly created row gets the font and click listener. A recycled row keeps
                // its listener, and only its tag and text are refreshed, so the tag always holds
                // the row's current position.
                if (convertView == null) {
                    TextView mView = (TextView) super.getView(position, convertView, parent);
                    CommonVariables.setFont(getActivity(), mView, CommonVariables.FontType.Bold);
                    // The position goes in the tag rather than being captured, because the
                    // listener stays with the view when the list reuses it for another row.
                    mView.setTag(position);
                    mView.setText(getItem(position).getField());
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            new AlertDialog.Builder(getActivity()).setTitle("Confirm").setMessage("Remove Item?").setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The tapped item is looked up from the tag when OK is
                                    // pressed, and the database entry is chosen by its address
                                    // text.
                                    new DatabaseOperations(new DatabaseHelper(getActivity())).DeleteFavouriteADD(getItem((Integer) v.getTag()).getField());
                                    mAddresses.remove(getItem((Integer) v.getTag()));
                                }
                            }).setNegativeButton("Cancel", null).show();
                        }
                    });
                    return mView;
                } else {
                    convertView.setTag(position);
                    ((TextView) convertView).setText(getItem(position).getField());
                    return convertView;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView mView = new ListView(getActivity());
            // The list is read once per view creation; after that, changes reach it only through
            // the adapter.
            ArrayList<LocAndField> locations = new DatabaseOperations(new DatabaseHelper(getActivity())).getFavAdress();
            mAddresses = new AddressListAdapter(getActivity(), R.layout.favourite_address_view, locations);
            mView.setAdapter(mAddresses);
            return mView;
        }

        public AddressListAdapter getAdapter() {
            return mAddresses;
        }
    }

    public static class FavouriteBookingFragment extends Fragment {
        private BookingsListAdapter mAdapter;

        /**
         * getView never calls super.getView and inflates favourites_booking_view itself, so the
         * layout passed to super is not used to draw rows.
         */
        private class BookingsListAdapter extends ArrayAdapter<BookingDetailsModel> implements View.OnClickListener {

            public BookingsListAdapter(Context context, List<BookingDetailsModel> objects) {
                super(context, android.R.layout.simple_list_item_1, objects);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.favourites_booking_view, parent, false);
                    // The adapter is the click handler for every row; the row's position travels
                    // in its tag, which is set on every bind.
                    convertView.setOnClickListener(this);
                }
                ((TextView) convertView.findViewById(R.id.txtCarName)).setText(getItem(position).getCar());
                // Journey type 2 shows the return fare and any other type shows the one-way fare,
                // both prefixed with a pound sign.
                if (getItem(position).getJournyType() == 2) {
                    ((TextView) convertView.findViewById(R.id.txtFares)).setText("\u00A3" + getItem(position).getReturnFare());
                } else {
                    ((TextView) convertView.findViewById(R.id.txtFares)).setText("\u00A3" + getItem(position).getOneWayFare());
                }
                ((TextView) convertView.findViewById(R.id.txtPickupAddress)).setText(getItem(position).getFromAddress());
                ((TextView) convertView.findViewById(R.id.txtDropoff)).setText(getItem(position).gettoAddress());
                // Set on every bind, so onClick reads the position this view is showing now, not
                // the one it was created for.
                convertView.setTag(position);
                return convertView;
            }

            @Override
            public void onClick(final View v) {
                // The model is captured when the row is tapped. View and Remove use that model,
                // while Book Again reads the item at that position again.
                final int position = (Integer) v.getTag();
                final BookingDetailsModel model = getItem(position);
                final String[] options = new String[]{"View Booking", "Book Again", "Remove"};
                new AlertDialog.Builder(getActivity()).setTitle("Confirm").setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // With keyReviewOnly set to true, the saved booking opens for
                                // viewing only.
                                ReviewBooking reviewBooking = new ReviewBooking();
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("keyReviewBundle", model);
                                mBundle.putBoolean("keyReviewOnly", true);
                                reviewBooking.setArguments(mBundle);
                                // The review covers the whole screen, so it goes on the activity's
                                // manager, not the pager's.
                                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, reviewBooking, null).addToBackStack(null).commit();
                            }
                            break;
                            case 1: {
                                BookingDetailsModel mode = new BookingDetailsModel(getItem(position));
                                Log.e("Tag", mode.getCar());
                                final ReviewBooking reviewBooking = new ReviewBooking();
                                final Bundle mBundle = new Bundle();
                                // FLAVOR is none of these, so this branch is
                                // never taken and "Book Again" always opens an editable review.
                                if(BuildConfig.FLAVOR.equals("hydeparkcars") || BuildConfig.FLAVOR.equals("churchillcars") ||
                                        BuildConfig.FLAVOR.equals("manorcar") ||  BuildConfig.FLAVOR.equals("soniccars") || BuildConfig.FLAVOR.equals("atlascars")) {
                                    // On this path a second dialog chooses between the same
                                    // booking, shown read-only, and the reversed booking, shown
                                    // editable; both are flagged AgainBooking.
                                    String[] items = new String[]{"Same Booking", "Reverse Booking"};
                                    new AlertDialog.Builder(getActivity()).setTitle("Booking View").setItems(items, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    mBundle.putSerializable("keyReviewBundle", model);
                                                    mBundle.putBoolean("keyReviewOnly", true);
                                                    mBundle.putBoolean("AgainBooking",true);
                                                    reviewBooking.setArguments(mBundle);
                                                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, reviewBooking, null).addToBackStack(null).commit();
                                                    break;

                                                case 1:
                                                        mBundle.putBoolean("ReverseBooking",true);
                                                        mBundle.putBoolean("AgainBooking",true);
                                                        mBundle.putSerializable("keyReviewBundle", model);
                                                        mBundle.putBoolean("keyReviewOnly", false);
                                                        reviewBooking.setArguments(mBundle);
                                                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, reviewBooking, null).addToBackStack(null).commit();

                                                    break;

                                            }
                                        }
                                    }).show();

                                }
                                else {
                                    // The default path opens the saved booking with keyReviewOnly
                                    // false, so the review is not read-only.
                                    mBundle.putSerializable("keyReviewBundle", model);
                                    mBundle.putBoolean("keyReviewOnly", false);
                                    reviewBooking.setArguments(mBundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, reviewBooking, null).addToBackStack(null).commit();
                                }

                            }
                            break;

                            case 2: {
                                // The database delete is keyed by reference number, and the
                                // adapter then removes the same model object the dialog captured.
                                String refrenceNo = model.getRefrenceNo();
                                new DatabaseOperations(new DatabaseHelper(getActivity())).DeleteFavouriteBooking(refrenceNo);
                                mAdapter.remove(model);
                            }
                            break;
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The list view is built in code, so the page has no layout resource of its own.
            ListView v = new ListView(getActivity());
            ArrayList<BookingDetailsModel> bookings = new DatabaseOperations(new DatabaseHelper(getActivity())).getFavouriteBookings();
            mAdapter = new BookingsListAdapter(getActivity(), bookings);
            v.setAdapter(mAdapter);
            return v;
        }
    }

    /**
     * An inner class rather than a static one, because it writes the outer fragment's page fields;
     * that is how onClick reaches the address page.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Both pages are created here, once each time the outer view is built, and getItem hands
         * them out.
         */
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mAddressFragment = new FavouriteAddressFragment();
            mBookingFragment = new FavouriteBookingFragment();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mAddressFragment;
                case 1:
                    return mBookingFragment;
                // getCount is 2, so no other position reaches this switch; the default branch only
                // gives the method a return value.
                default:
                    return mAddressFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored by the manager (e.g. after rotation) is not the one made in the
            // constructor, so the field follows the address page the pager actually holds.
            Object page = super.instantiateItem(container, position);
            // Only the address page is re-tracked, since it is the only page reached from outside
            // the pager, through onClick.
            if (page instanceof FavouriteAddressFragment)
                mAddressFragment = (FavouriteAddressFragment) page;
            return page;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Addresses";
                case 1:
                    return "Bookings";
                default:
                    return "Addresses";

            }
        }

    }
}
