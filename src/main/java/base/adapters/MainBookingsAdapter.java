/*
 * Shows the bookings of the first inner list as rows, wires each row's buttons to dialogs, and
 * runs the network and database work those dialogs start. getView binds one BookingDetailsModel to
 * a row view and sets its listeners. Taps lead to a tracking fragment, the history menu, a cancel
 * confirmation that starts BookingStatusChangeTask, or a note dialog, then a date and time picker,
 * then SaveBooking. After these tasks the owner's RefreshDelegate is called so it can reload the
 * list, because the adapter never calls notifyDataSetChanged itself. Rebooking edits the booking
 * objects held in the caller's list, and most fragment paths need the Context to be a
 * FragmentActivity.
 */
package base.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.OnSetResult;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscactivities.JobTracking;
import base.miscactivities.PickupDateTimeRebook;
import base.miscutilities.AddressModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment2;
import base.newui.ReviewBooking;

import com.raldanix.kingscars.R;
import com.support.parser.NearByJSONParser;
import com.support.parser.SoapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Adapter for one list of bookings shown in one of three modes (active, history, future), chosen
 * by the showWhat argument. The outer list is indexed only at 0, so all rows come from the first inner
 * list.
 */
public class MainBookingsAdapter extends BaseAdapter  {
	private ArrayList<String> parentItems;

	/**
	 * Outer list of booking lists. Only index 0 is ever read, so it must hold at least one list,
	 * or getCount, getItem and getView throw IndexOutOfBoundsException. The constructor stores the
	 * caller's reference, so the rows follow the caller's changes.
	 */
	private ArrayList<ArrayList<BookingDetailsModel>> childtems;
	/**
	 * Used to inflate rows and own dialogs. It is cast to FragmentActivity to add fragments and
	 * show pickers, and to MainActivityNew on one Book Again path.
	 */
	private Context mContext;

	/**
	 * Set to the model built by the Book Again path of ShowDialogHistory.
	 */
	public BookingDetailsModel TempBooking;
	MediaPlayer mplay;

    /**
     * Key-value store that getView uses to keep one miles value per booking reference in active
     * mode.
     */
    SharedPrefrenceHelper sharedPrefrenceHelper;

	/**
	 * FUTURE is never tested directly. A FUTURE row gets the same layout as an ACTIVE row, but its
	 * cancel button does nothing and no miles value is stored for it.
	 */
	private static final int ACTIVE = 0, HISTORY = 1, FUTURE = 2 ;
	/**
	 * Fixed at construction. It picks the row layout, the row tap action and whether cancel works.
	 */
	int ShowWhat;

    /**
     * Callback the adapter uses to ask its owner to reload after a status change or a save.
     */
    public interface RefreshDelegate{
        void update();
    }

    /**
     * May be null. Every call site checks it before calling update.
     */
    private RefreshDelegate mDelegate;

	/**
	 * showWhat should be ACTIVE, HISTORY or FUTURE. Any other value acts like FUTURE, because only
	 * ACTIVE and HISTORY are tested.
	 */
	public MainBookingsAdapter(ArrayList<ArrayList<BookingDetailsModel>> bookinglist,Context context, RefreshDelegate delegate, int showWhat) {
        this.mContext = context;
        sharedPrefrenceHelper= new SharedPrefrenceHelper(mContext);
        this.mDelegate = delegate;
		this.ShowWhat = showWhat;
        this.childtems = bookinglist;
	}
	/**
	 * Two-step rebook. Yes opens a three-item list. Same Location and Reverse Location each add a
	 * HomeFragment2 that carries the booking, and they differ only in isReverse being "0" or "1".
	 * Cancel and No just close the dialog.
	 */
	private void	ShowDialogRebook(final int pos,int Group){

		// pos is looked up only when an option is chosen, so it indexes whatever list 0 holds at
		// that moment.
		final ArrayList<BookingDetailsModel> child = childtems.get(0);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
				.setTitle("Confirm")
				.setMessage("Are you sure you want to book this journey again?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Items map to which by position: 0 is Same Location, 1 is Reverse
						// Location, and 2 falls into the final else and just closes.
						final String[] options = {"Same Location", "Reverse Location", "Cancel"};
						AlertDialog.Builder d = new AlertDialog.Builder(mContext);
						d.setTitle("Book Again")

								.setCancelable(false).setItems(options, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// Clears the static visibility flag on HomeFragment2 before a
									// new instance is added on top.
									HomeFragment2.isHomeVissibel = false;
									Fragment fragment = new HomeFragment2();
									Bundle bundle = new Bundle();
									bundle.putSerializable("keyReviewBundle", child.get(pos));
									bundle.putString("isRebook", "1");
									bundle.putString("isReverse", "0");
									fragment.setArguments(bundle);
									// The fragment is added only when the Context is a
									// FragmentActivity. Otherwise the choice only closes the
									// dialog.
									if (mContext instanceof FragmentActivity) {
										((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, fragment, null).addToBackStack(null).commit();
									}

									dialog.dismiss();
								} else if (which == 1) {
									HomeFragment2.isHomeVissibel = false;
									Fragment fragment = new HomeFragment2();
									Bundle bundle = new Bundle();
									bundle.putSerializable("keyReviewBundle", child.get(pos));
									bundle.putString("isRebook", "1");
									bundle.putString("isReverse", "1");
									fragment.setArguments(bundle);
									if (mContext instanceof FragmentActivity) {
										((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, fragment, null).addToBackStack(null).commit();
									}

									dialog.dismiss();
								} else {
									dialog.dismiss();
								}
							}
						}).show();


					}

				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}

				});
		dialog.show();

	}
	/**
	 * Shows no dialog. It adds a JobTracking fragment over android.R.id.content with the tapped
	 * booking as keyReviewBundle, and puts it on the back stack so Back removes it. Group is not
	 * read.
	 */
	private void ShowDialog(int pos, int Group) {
		ArrayList<BookingDetailsModel> child = childtems.get(0);	
		HomeFragment2.isHomeVissibel = false;
        Fragment fragment = new JobTracking();
		Bundle bundle = new Bundle();
		bundle.putSerializable("keyReviewBundle", child.get(pos));
		fragment.setArguments(bundle);
        if (mContext instanceof FragmentActivity) {
            ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, fragment, null).addToBackStack(null).commit();
        }
	}

    /**
     * Asks for confirmation and, on Yes, starts a cancel task for the reference. No has a null
     * listener, so it only closes the dialog.
     */
    private void CancelBooking(String ref){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to cancel this booking??")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The task reads only the first row of this array: the action first, then
                        // the reference.
                        new BookingStatusChangeTask().execute(new String[][]{{ BookingStatusChangeTask.TASK_CANCEL, ref}});
                    }

                }).setNegativeButton("No", null);
        dialog.show();
    }
    /**
     * Same confirmation as CancelBooking but with the delete action. In BookingStatusChangeTask a
     * delete only removes the local record and makes no server call.
     */
    private void DeleteBooking(String ref) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to delete this booking??")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new BookingStatusChangeTask().execute(new String[][]{{ BookingStatusChangeTask.TASK_DELETE, ref}});
                    }

                }).setNegativeButton("No", null);
        dialog.show();
    }
	/**
	 * History menu. Item 0 opens a read-only ReviewBooking, 1 asks before deleting locally, 2
	 * saves a favourite, and 3 rebuilds the journey for a new booking.
	 */
	private void ShowDialogHistory(final int pos) {

        final ArrayList<BookingDetailsModel> child = childtems.get(0);
        // The reference is read when the menu opens, so the delete option acts on the booking that
        // was tapped.
        final String ref=child.get(pos).getRefrenceNo();
        final String[] options = {"View Booking", "Delete Booking", "Add To Favourites","Book Again"};
        AlertDialog.Builder d = new AlertDialog.Builder(mContext);
        d.setTitle("Booking View")

                .setItems(options, new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ReviewBooking reviewBooking = new ReviewBooking();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("keyReviewOnly", true);
                                bundle.putSerializable("keyReviewBundle", child.get(pos));
                                reviewBooking.setArguments(bundle);

                                if (mContext instanceof FragmentActivity) {
                                    ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, reviewBooking, null).addToBackStack(null).commit();
                                }
                                break;
                            case 1:
                                new AlertDialog.Builder(mContext)
                                        .setTitle("Confirm")
                                        .setMessage("Are you sure you want to delete this booking??")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Starts the delete task, which removes the booking
                                                // from the local database only. The delegate's
                                                // update then reloads the list.
                                                new BookingStatusChangeTask().execute(new String[][]{{BookingStatusChangeTask.TASK_DELETE, ref}});
                                            }

                                        }).setNegativeButton("No", null).show();
                                break;
                            case 2:
                                BookingDetailsModel model = child.get(pos);
                                // Copies the booking's fields into a favourite. Arguments passed
                                // as "" stay blank, and the status is always stored as Waiting,
                                // whatever the booking's own status is.
                                DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(mContext));
                                db.insertFavourites(model.getRefrenceNo(), "", "", "", "", model.getJournyType() + "", model.getFromAddressDoorNO(), model.gettoAddressDoorNO(), model.getFromAddressFlightNo(), model.getFromAddressCommingFrom(), model.getFromAddress(), model.gettoAddress(), model.getCusomerName(), model.getCusomerMobile(), model.getCusomerPhone(), model.getCar(), "", "Waiting", model.getOneWayFare(), model.getReturnFare(), model.getFromAddressType(), model.gettoAddressType(),
                                        model.getDropLat(), model.getDropLon(), model.getPickupLat(), model.getPickupLon(), model.getViaPoints(), "");
                                Toast.makeText(mContext, "Booking added to favourites", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:

                                if ("greenvale".equals("northfleet") || "greenvale".equals("riverline") || "greenvale".equals("oakway") || "greenvale".equals("stonebridge") || "greenvale".equals("maplerun")) {
                                    final String[] options = {"Same Booking", "Reverse Booking"};
                                    AlertDialog.Builder d = new AlertDialog.Builder(mContext);
                                    d.setTitle("Booking View")

                                            .setItems(options, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // A fresh ReviewBooking and Bundle are built for
                                                    // each choice. Both cases clear the return date and
                                                    // time and set the status to Waiting before handing
                                                    // the model over.
                                                    BookingDetailsModel   bookingDetailsModel= new BookingDetailsModel(child.get(pos));
                                                    ReviewBooking reviewBooking = new ReviewBooking();
                                                    Bundle bundle = new Bundle();
                                                    switch (which) {
                                                        case 0:
                                                            bookingDetailsModel.setReturnTime("");
                                                            bookingDetailsModel.setReturnDate("");
                                                            Calendar cl = Calendar.getInstance();
                                                            // The new pickup is the current time plus 15
                                                            // minutes. Date and time come from the same
                                                            // Calendar, so a choice made at 23:50 gives 00:05
                                                            // with the next day's date.
                                                            cl.add(Calendar.MINUTE, 15);
                                                            bookingDetailsModel.setPickUpDate(CommonVariables.getFormattedDate(cl, 2));
                                                            bookingDetailsModel.setPickUpTime(CommonVariables.getFormattedDate(cl, 1));
                                                            bookingDetailsModel.setStatus("Waiting");
                                                            bundle.putSerializable("keyReviewBundle", bookingDetailsModel);
                                                            bundle.putBoolean("keyReviewOnly", false);
                                                            bundle.putBoolean("AgainBooking", true);
                                                            reviewBooking.setArguments(bundle);

                                                            if (mContext instanceof FragmentActivity) {
                                                                ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, reviewBooking, null).addToBackStack("homeStack").commit();
                                                            }
                                                            break;
                                                        case 1:
                                                            // Differs from case 0 only by the ReverseBooking
                                                            // flag. The edits to the model are the same.
                                                            bundle.putBoolean("ReverseBooking", true);
                                                            bundle.putBoolean("AgainBooking", true);
                                                            bookingDetailsModel.setReturnTime("");
                                                            bookingDetailsModel.setReturnDate("");
                                                            Calendar cl1 = Calendar.getInstance();
                                                            cl1.add(Calendar.MINUTE, 15);
                                                            bookingDetailsModel.setPickUpDate(CommonVariables.getFormattedDate(cl1, 2));
                                                            bookingDetailsModel.setPickUpTime(CommonVariables.getFormattedDate(cl1, 1));
                                                            bookingDetailsModel.setStatus("Waiting");
                                                            bundle.putSerializable("keyReviewBundle", bookingDetailsModel);
                                                            bundle.putBoolean("keyReviewOnly", false);
                                                            reviewBooking.setArguments(bundle);

                                                            if (mContext instanceof FragmentActivity) {
                                                                ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, reviewBooking, null).addToBackStack("homeStack").commit();
                                                            }
                                                            break;
                                                    }
                                                }
                                            }).show();
                                } else {
                                    // Rebuilds the journey as Address objects for HomeFragment.
                                    BookingDetailsModel data = new BookingDetailsModel(child.get(pos));
                                    TempBooking = data;

                                    Address dropOff = new Address(Locale.UK);
                                    // The stored coordinates must be numeric strings.
                                    // Double.parseDouble throws on null, empty or malformed
                                    // values, and the click handler does not catch that.
                                    dropOff.setLatitude(Double.parseDouble(data.getDropLat()));
                                    dropOff.setLongitude(Double.parseDouble(data.getDropLon()));
                                    dropOff.setAddressLine(0, data.gettoAddress());
                                    AddressModel toAddress = new AddressModel(dropOff, data.gettoAddressType());
                                    Address pickup = new Address(Locale.UK);
                                    pickup.setLatitude(Double.parseDouble(data.getPickupLat()));
                                    pickup.setLongitude(Double.parseDouble(data.getPickupLon()));
                                    pickup.setAddressLine(0, data.getFromAddress());
                                    AddressModel fromAddress = new AddressModel(pickup, data.getFromAddressType());

                                    ArrayList<AddressModel> viapointsList = null;
                                    // getViaPoints must not return null. Each via point is
                                    // geocoded from its text. With no via points, viapointsList
                                    // stays null and the bundle gets a null list.
                                    if (data.getViaPoints().size() > 0) {
                                        ArrayList<String> viaPoints = data.getViaPoints();
                                        viapointsList = new ArrayList<AddressModel>();
                                        for (int i = 0; i < viaPoints.size(); i++) {
                                            // getLocationFromAddress returns null when the text
                                            // does not resolve, and that null is passed on into
                                            // the AddressModel.
                                            Address viaAddress = getLocationFromAddress(viaPoints.get(i));
                                            AddressModel viaModel = new AddressModel(viaAddress, "Address");
                                            viapointsList.add(viaModel);
                                        }

                                    }
                                    Bundle bundles = new Bundle();
                                    Fragment fragment = new HomeFragment2();

                                    bundles.putParcelable("frommodel", fromAddress);
                                    bundles.putParcelable("tomodel", toAddress);

                                    if (viapointsList != null)
                                        bundles.putParcelableArrayList("viamodellist", viapointsList);
                                    else
                                        bundles.putParcelableArrayList("viamodellist", null);
                                    bundles.putBoolean("again", true);
                                    // Unlike the other paths, this one replaces content_frame,
                                    // adds no back-stack entry, and casts the Context to
                                    // MainActivityNew. A ClassCastException follows if the adapter
                                    // runs in another activity.
                                    fragment.setArguments(bundles);
                                    ((MainActivityNew) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "current").commit();
                                }
                                break;
                        }
                    }
                }).show();
	}



	/**
	 * The row count is the size of list 0, so an empty outer list throws here.
	 */
	@Override
	public int getCount() {
		return childtems.get(0).size();
	}

	@Override
	public Object getItem(int position) {
		// The booking at that row of list 0.
		return childtems.get(0).get(position);
	}

	/**
	 * Every row reports id 0. hasStableIds returns false, so the list does not rely on ids to tell
	 * rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses convertView when given one. Fonts and the player are set up only on inflation,
	 * because those stay on a recycled view. Every text, visibility, colour and listener is set
	 * again on each call, because a recycled row still carries the previous booking's values.
	 */
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		ArrayList<BookingDetailsModel> child = childtems.get(0);	
		
	    if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.main_booking_child, parent, false);
			// A player is created only when a new row view is inflated, and the field keeps only
			// the latest one, so the one it replaces is released. It is not played in this class.
			if (mplay != null)
				mplay.release();
			mplay = MediaPlayer.create(mContext, R.raw.messagetune);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Address), CommonVariables.FontType.Bold);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_drop), CommonVariables.FontType.Bold);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Time), CommonVariables.FontType.Bold);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Status), CommonVariables.FontType.Bold);
	    }
	    // getFilteredAddress must return at least two parts: index 0 fills the main line and index
	    // 1 the sub line.
	    String pickupAddress[] = HomeFragment2.getFilteredAddress(child.get(position).getFromAddress());
	    String dropAddress[] = HomeFragment2.getFilteredAddress(child.get(position).gettoAddress());

	    ((TextView)convertView.findViewById(R.id.C_Address)).setText(pickupAddress[0]);
	    ((TextView)convertView.findViewById(R.id.Sub_Address)).setText(pickupAddress[1]);
	    TextView car_txt = (TextView)convertView.findViewById(R.id.carName);
	    ImageView car_img = (ImageView)convertView.findViewById(R.id.car_img);

	    // The test is case-sensitive, and only " CAR" with its leading space is removed. "ESTATE
	    // CAR" becomes "ESTATE", while "Estate Car" is shown unchanged.
	    if(child.get(position).getCar().contains("CAR")){
	    	car_txt.setText(child.get(position).getCar().replace(" CAR", ""));
		}else{
			car_txt.setText(child.get(position).getCar());
		}

	    // The icon is chosen from the shown text, ignoring case. "ESTATE" left over from "ESTATE
	    // CAR" matches Estate. "MPV" or "6 Seater" to "8 Seater" give the MPV icon. Anything
	    // unmatched, such as "Estate Car", gets the executive icon.
	    if(mContext.getResources() != null){
			if(car_txt.getText().toString().equalsIgnoreCase("Saloon")){
				car_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bc_saloon_s));
			}else if(car_txt.getText().toString().equalsIgnoreCase("Estate")){
				car_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bc_estate_s));
			}else if(car_txt.getText().toString().equalsIgnoreCase("MPV")||car_txt.getText().toString().equalsIgnoreCase("6 Seater")||car_txt.getText().toString().equalsIgnoreCase("7 Seater")||car_txt.getText().toString().equalsIgnoreCase("8 Seater")){
				car_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bc_mpv_s));
			}else{
				car_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bc_executive_s));
			}
	    }


	    // History rows show the rebook button and hide the action bar. Every other mode does the
	    // reverse.
	    if(this.ShowWhat == HISTORY) {
            ((TextView) convertView.findViewById(R.id.C_rebook)).setVisibility(View.VISIBLE);
            ((LinearLayout) convertView.findViewById(R.id.actionLyt)).setVisibility(View.GONE);
        }
     else{
			((TextView)convertView.findViewById(R.id.C_rebook)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.actionLyt)).setVisibility(View.VISIBLE);
		}

	    ((TextView)convertView.findViewById(R.id.C_drop)).setText(dropAddress[0]);		
	    ((TextView)convertView.findViewById(R.id.fare_txt)).setText("£ "+child.get(position).getOneWayFare());
	    ((TextView)convertView.findViewById(R.id.Sub_Address_drop)).setText(dropAddress[1]);	
	    ((TextView)convertView.findViewById(R.id.C_Time)).setText(child.get(position).getPickUpDate()+" "+child.get(position).getPickUpTime());
	    ((TextView)convertView.findViewById(R.id.C_Status)).setText(child.get(position).getStatus());
	    // Only the shown text changes. The colour checks below still test the stored status, so a
	    // Waiting row falls through to the last branch.
	    if (child.get(position).getStatus().equalsIgnoreCase("Waiting")) {
	    	((TextView)convertView.findViewById(R.id.C_Status)).setText("Confirming...");
		}
	    // A status not listed here gets the layout's default colour.
	    if (
	    		child.get(position).getStatus().toLowerCase().equals("confirmed") ||
	    		child.get(position).getStatus().toLowerCase().equals("completed")
	    	) {

	    	((TextView)convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext,R.color.Green_textcolor));
		}else if (child.get(position).getStatus().toLowerCase().equals("onroute")) {
			((TextView)convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext,R.color.Yellow_textcolor));
		}
	    else if (child.get(position).getStatus().toLowerCase().equals("cancelled")) {
	    	((TextView)convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext,R.color.red_textcolor));
		}
		else if (child.get(position).getStatus().toLowerCase().equals("passengeronboard") ||
				child.get(position).getStatus().toLowerCase().equals("pob") )
		{
			((TextView)convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext,R.color.red_textcolor));
		}
	    else if(child.get(position).getStatus().toLowerCase().equals("stc"))
		{
			((TextView)convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext,R.color.stc_color));
		}
	    else if(child.get(position).getStatus().toLowerCase().equals("arrived"))
		{
			((TextView)convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext,R.color.pink_textcolor));
		}
	    else
			((TextView)convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext,R.color.vehicle_txt));
	    

        // Active mode only, and only when the static milesString is non-empty. The value is stored
        // for a reference only while its stored value is "", so the first miles value seen for a
        // booking is kept and later ones do not overwrite it.
        if (ShowWhat == ACTIVE &&	NearByJSONParser.milesString != null  && !NearByJSONParser.milesString.equals("") ){
            if(sharedPrefrenceHelper.getVal(child.get(position).getRefrenceNo()).equals("")){
					sharedPrefrenceHelper.putVal(child.get(position).getRefrenceNo(), NearByJSONParser.milesString);
            }
            }
        ((TextView) convertView.findViewById(R.id.C_refNO)).setText("Ref : " + child.get(position).getRefrenceNo());
        ((TextView) convertView.findViewById(R.id.C_track)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDialog(position, ShowWhat);
            }

        });
	    
	    
	    
	    // A tap on the whole row opens the history menu only in history mode and does nothing otherwise.
	    convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ShowWhat == HISTORY) {
                      ShowDialogHistory(position);
                }
			}
		});

		((TextView)convertView.findViewById(R.id.C_rebook)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty note replaces the booking's special notes before the picker opens.
				// An empty note leaves the existing notes as they were. Either way
				// ShowDialogRebook2 follows, and Cancel stops the rebook.
				final EditText noteInput = new EditText(mContext);
				new AlertDialog.Builder(mContext).setTitle("Enter Driver Note").setView(noteInput).setPositiveButton("Done", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!noteInput.getText().toString().isEmpty()){
							// This edits the model inside list 0 directly, so the note stays on
							// that booking even if the picker is then dismissed.
							child.get(position).setSpecialNotes(noteInput.getText().toString());
							ShowDialogRebook2(position, ShowWhat);
							dialog.dismiss();
						}else{
							ShowDialogRebook2(position, ShowWhat);
							dialog.dismiss();
						}
					}
				}).setNegativeButton("Cancel", null).show();

			}
		});

	    ((TextView)convertView.findViewById(R.id.C_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only active rows cancel. Future rows show the same button, but tapping it does
                // nothing.
                if(ShowWhat==ACTIVE)
                    CancelBooking(child.get(position).getRefrenceNo());
            }
        });
	    // The row view is returned with its listeners bound to this position.
	    return convertView;
	}

	/**
	 * Opens the date and time picker, so the Context must be a FragmentActivity or the cast
	 * throws. The chosen date and time are written into the model inside list 0 before SaveBooking
	 * runs, so the row keeps the new time even if the save fails, until the owner reloads.
	 */
	private void	ShowDialogRebook2(final int pos, int Group) {
		final ArrayList<BookingDetailsModel> child = childtems.get(0);
		PickupDateTimeRebook dateTime = new PickupDateTimeRebook();
		dateTime.setOnSetResultListener(new OnSetResult() {
			@Override
			public void setResult(Intent data) {
				// The picker returns its choice as the "date" and "time" string extras.
				String date = data.getStringExtra("date");
				String time = data.getStringExtra("time");
				child.get(pos).setPickUpDate(date);
				child.get(pos).setPickUpTime(time);
				new SaveBooking().execute(child.get(pos));
				HomeFragment2.isHomeVissibel = false;
			}
		});

		dateTime.show(((FragmentActivity)mContext).getSupportFragmentManager(), null);
	}


  /**
   * Runs a cancel or a delete off the main thread. It shows a progress dialog before the work, and
   * after the work it closes the dialog and calls the delegate whatever the outcome.
   */
  private class BookingStatusChangeTask extends AsyncTask<String[], Void, Void> {
	  /**
	   * Action codes the caller passes as the first element of the argument row.
	   */
	  public static final  String TASK_CANCEL = "CANCEL";
	  public static final  String TASK_DELETE = "DELETE";
	  private static final String RESPONSE_SUCCESS = "success";
	  private static final String HASH_KEY = "YOUR_HASH_KEY";
	  private ProgressDialog mProgressDialog;
	  /**
	   * Name of the SOAP operation called for a cancel.
	   */
	  private String METHOD_NAME = "CancelBookingApp";
	  @Override
	  protected void onPreExecute() {
		  super.onPreExecute();
			// If the dialog cannot be created or shown, the error is printed and the task
			// continues without it. onPostExecute checks for null. The title reads "Cancelling"
			// for deletes too.
			try {

		  this.mProgressDialog = new ProgressDialog(mContext);
		  this.mProgressDialog.setTitle("Cancelling");
		  this.mProgressDialog.setMessage("Please Wait...");
		  this.mProgressDialog.setCancelable(false);
		  this.mProgressDialog.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	  }

	  @Override
	  protected void onPostExecute(Void result) {
		  super.onPostExecute(result);
		  if (this.mProgressDialog != null) {
			  this.mProgressDialog.dismiss();

		  }

          // Called after failures as well, so the list always reloads from the database state the
          // task left.
          if(mDelegate!=null){
              mDelegate.update();
          }
	  }

	  @Override
	  protected Void doInBackground(String[]... param) {
		  // The first argument row must hold the action at 0 and the reference at 1. An action
		  // other than the two codes does nothing.
		  String args[] = param[0];

		  if("greenvale".equals("northfleet") || "greenvale".equals("riverline") || "greenvale".equals("oakway") || "greenvale".equals("stonebridge") || "greenvale".equals("maplerun") || "greenvale".equals("bluecrest"))
		  {
			  METHOD_NAME = "CancelBookingApp";
		  }
		  if(args == null) return null;

		  DatabaseOperations dbOprs = new DatabaseOperations(new DatabaseHelper(mContext));

		  // A delete changes the local database only.
		  if(args[0].equals(TASK_DELETE)){
			  dbOprs.DeleteBooking(args[1]);

		  }else if(args[0].equals(TASK_CANCEL)){
			  try {

				  SoapHelper helper;
				  String result;
				  if("greenvale".equals("northfleet") || "greenvale".equals("riverline") || "greenvale".equals("oakway") || "greenvale".equals("stonebridge") || "greenvale".equals("maplerun") || "greenvale".equals("bluecrest"))
				  {
					  // uniqueValue is the client id, the reference and the key joined as text.
					  // With localid 7 and ref "AB12" it begins "7AB12", and the key follows.
					  helper = new SoapHelper.Builder(2)
							  .setMethodName(METHOD_NAME, true)
							  .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
							  .addProperty("refNo", args[1], PropertyInfo.STRING_CLASS)
							  .addProperty("uniqueValue", CommonVariables.localid + args[1] + HASH_KEY, PropertyInfo.STRING_CLASS)
							  .addProperty("postedFrom", "android", PropertyInfo.STRING_CLASS);
					  result = helper.getResponse();
				  }
				  else
				  {
					  helper = new SoapHelper.Builder(2)
							  .setMethodName(METHOD_NAME, true)
							  .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
							  .addProperty("refNo", args[1], PropertyInfo.STRING_CLASS)
							  .addProperty("uniqueValue", CommonVariables.localid + args[1] + HASH_KEY, PropertyInfo.STRING_CLASS)
							  .addProperty("postedFrom", "android", PropertyInfo.STRING_CLASS);
					  result = helper.getResponse();
				  }

				  // Only a reply equal to "success", ignoring case, counts as a cancel. Any other
				  // reply, or null, shows a toast and leaves the local record untouched. The toast
				  // goes through runOnUiThread because this method runs off the main thread.
				  if(result == null || !result.equalsIgnoreCase(RESPONSE_SUCCESS)){
					  try {
						  ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
							  @Override
							  public void run() {
								  Toast.makeText(mContext,"Unable to cancel booking now, try again later.",
										  Toast.LENGTH_LONG).show();
							  }
						  });
					  }catch (Exception e){
						  e.printStackTrace();
					  }
					  return null;
				  }else{
					  try {
						  // The server has already cancelled by this point. If the local update
						  // throws, the same toast is shown even though the server side succeeded.
						  dbOprs.UpdateBookingStatus("Cancelled", args[1]);
					  }catch (Exception e){
						  ((FragmentActivity)mContext).runOnUiThread(new Runnable() {
							  @Override
							  public void run() {
								  Toast.makeText(mContext,"Unable to cancel booking now, try again later.",
										  Toast.LENGTH_LONG).show();
							  }
						  });
					  }
				  }
			  } catch (IOException e) {
			      // Network, parse and null-pointer failures are printed only. The user sees no
			      // message, but the list still reloads in onPostExecute.
			      e.printStackTrace();
		      } catch (XmlPullParserException e) {
			     e.printStackTrace();
		      } catch (NullPointerException e){
			     e.printStackTrace();
		     }

		  }

		  return null;
	  }
  }


	/**
	 * Sends a rebooked journey to the server's ConfirmedBooking operation in the background. On
	 * the main thread it then stores the booking locally, shows the server's warning, or reports
	 * that the server could not be reached.
	 */
	public class SaveBooking extends AsyncTask<BookingDetailsModel, Void, BookingResultModel> {
		private ProgressDialog mDialog;
		private static final String METHOD_NAME = "ConfirmedBooking";
		private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mDialog =  new ProgressDialog(mContext);
				mDialog.setTitle("Saving Booking");
				mDialog.setMessage("Please Wait");
				mDialog.setCancelable(false);
				mDialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(BookingResultModel result) {
			super.onPostExecute(result);
			try {
				// A null result means no booking was given. A null or empty reply covers a request
				// that threw. Both close the dialog and show a toast.
				if(result == null || result.result == null || result.result.isEmpty()){
					if (mDialog != null){
						mDialog.dismiss();
					}
					Toast.makeText(mContext, "Unable to connect to server, Please check back again later", Toast.LENGTH_SHORT).show();
				}else {
					// A reply starting with "failed>>", in any case, is a refusal. "Failed>>Slot
					// taken" splits into "Failed" and "Slot taken", and "Slot taken" is shown.
					// Text after a further ">>" is dropped.
					if(result.result.toLowerCase().startsWith("failed>>")){
						if (mDialog != null){
							mDialog.dismiss();
						}
						String[] message = result.result.split(">>");
						new AlertDialog.Builder(mContext)
								.setMessage(message[1])
								.setTitle("Warning!")
								.setCancelable(false)
								.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}

								}).setNegativeButton("Pick Date & Time", new DialogInterface.OnClickListener() {
							// Lets the user choose another date and time and resend the same
							// model. This repeats for as long as the server keeps refusing and the
							// user keeps picking.
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								PickupDateTimeRebook dateTime = new PickupDateTimeRebook();
								dateTime.setOnSetResultListener(new OnSetResult() {
									@Override
									public void setResult(Intent data) {
										String date = data.getStringExtra("date");
										String time = data.getStringExtra("time");
										// The new date and time overwrite the same model object,
										// which may be the one held in list 0.
										result.model.setPickUpDate(date);
										result.model.setPickUpTime(time);
										new SaveBooking().execute(result.model);
									}
								});
								dateTime.show(((FragmentActivity)mContext).getSupportFragmentManager(), null);
							}

						}).show();

					}else{

						// Any other reply counts as a successful save. The whole reply text is
						// passed as insertBooking's first argument, and the status is stored as
						// Waiting.
						final DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(mContext) );
						final SharedPrefrenceHelper shared = new SharedPrefrenceHelper(mContext);


						db.insertBooking(result.result, result.model.getPickUpDate(), result.model.getPickUpTime(), result.model.getReturnDate(), result.model.getReturnTime(), result.model.getJournyType() + "",
								result.model.getFromAddressDoorNO(), result.model.gettoAddressDoorNO(), result.model.getFromAddressFlightNo(),
								result.model.getFromAddressCommingFrom(), result.model.getFromAddress(), result.model.gettoAddress(),
								result.model.getCusomerName(), result.model.getCusomerMobile(), result.model.getCusomerPhone(), result.model.getCar(), result.model.getPaymentType(),
								"Waiting", result.model.getOneWayFare(), result.model.getReturnFare(), result.model.getFromAddressType(), result.model.gettoAddressType(),
								result.model.getDropLat(), result.model.getDropLon(), result.model.getPickupLat(), result.model.getPickupLon(), result.model.getViaPoints(), result.model.getTransactionId(),
								result.model.getPassengers(), result.model.getluggages(),result.model.getHandluggages());
						if (mDialog != null){
							mDialog.dismiss();
						}
						// Resets HomeFragment2's static selected position to 0 before the owner
						// reloads.
						HomeFragment2.selectedPos = 0;
						if (mDelegate != null) mDelegate.update();
					}
					}
				}catch (Exception e){
					// Any failure while handling the reply closes the dialog and prints the error,
					// without a message to the user.
					if (mDialog != null){
						mDialog.dismiss();
					}
				e.printStackTrace();
			}
		}

		@Override
		protected  BookingResultModel doInBackground (BookingDetailsModel...booking_info){

			// With no booking passed, null is returned, and onPostExecute shows the connection
			// toast.
			if(booking_info != null && booking_info.length > 0){
                SettingsModel settingModel = new SharedPrefrenceHelper(mContext).getSettingModel();
				BookingDetailsModel model = booking_info[0];


                // "credit card_judo", in any case, is sent as "credit card". Since the model
                // itself is changed, the local record also stores "credit card".
                if(model.getPaymentType().toLowerCase().equals("credit card_judo")){
                    model.setPaymentType("credit card");
                }


				// result stays null if the request throws, and onPostExecute treats that as a
				// failed connection.
				BookingResultModel resultModel = new BookingResultModel();
				resultModel.model = model;

                try {
					// The customer name, mobile and email come from the saved settings, not from
					// the booking. journeyType is always 1, the return fare is "0.0", and the door
					// numbers and transaction id are blank. accountId is the settings web id only
					// when the payment type equals "Account" exactly, otherwise 0.
					resultModel.result = new SoapHelper.Builder(2)
									.setMethodName("ConfirmedBooking", true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("pickupDate", model.getPickUpDate(), PropertyInfo.STRING_CLASS)
                                    .addProperty("pickupTime", model.getPickUpTime(), PropertyInfo.STRING_CLASS)
                                    .addProperty("returnDate", model.getReturnDate(), PropertyInfo.STRING_CLASS)
                                    .addProperty("returnTime", model.getReturnTime(), PropertyInfo.STRING_CLASS)
                                    .addProperty("fromAddress", model.getFromAddress(), PropertyInfo.STRING_CLASS)
                                    .addProperty("toAddress", model.gettoAddress(), PropertyInfo.STRING_CLASS)
                                    .addProperty("customerName", settingModel.getName(), PropertyInfo.STRING_CLASS)
                                    .addProperty("customerPhoneNo", model.getCusomerPhone(), PropertyInfo.STRING_CLASS)
                                    .addProperty("customerMobileNo", settingModel.getMobile(), PropertyInfo.STRING_CLASS)
                                    .addProperty("customerEmail", settingModel.getEmail(), PropertyInfo.STRING_CLASS)
                                    .addProperty("vehicleName", model.getCar(),  PropertyInfo.STRING_CLASS)
                                    .addProperty("PaymentType", model.getPaymentType(), PropertyInfo.STRING_CLASS)
                                    .addProperty("specialInstruction", model.getSpecialNotes(), PropertyInfo.STRING_CLASS)
                                    .addProperty("journeyType", "1", PropertyInfo.INTEGER_CLASS)
                                    .addProperty("fareRate", model.getOneWayFare(), PropertyInfo.STRING_CLASS)
                                    .addProperty("returnFareRate", "0.0", PropertyInfo.STRING_CLASS)
                                    .addProperty("fromDoorNo","", PropertyInfo.STRING_CLASS)
                                    .addProperty("fromComing",model.getFromAddressCommingFrom(), PropertyInfo.STRING_CLASS)
                                    .addProperty("toDoorNo","", PropertyInfo.STRING_CLASS)
                                    .addProperty("viaAddress", model.getViaAddString(), PropertyInfo.STRING_CLASS)
                                    .addProperty("accountType",model.getPaymentType(), PropertyInfo.STRING_CLASS)
                                    .addProperty("accountId",model.getPaymentType().equals("Account") ? settingModel.getAccountWebID() : 0, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("fromLocType",model.getFromAddressType(), PropertyInfo.STRING_CLASS)
                                    .addProperty("toLocType",model.gettoAddressType(), PropertyInfo.STRING_CLASS)
                                    .addProperty("transactionId","", PropertyInfo.STRING_CLASS)
                            .addProperty("hashKey", HASHKEY_VALUE, PropertyInfo.STRING_CLASS)
							.getResponse();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return resultModel;
			}
			return null;
		}

	}
	/**
	 * Pairs the booking that was sent with the raw reply text. The enclosing adapter can read the
	 * private fields because the class is nested in it.
	 */
	public static class BookingResultModel {
		private BookingDetailsModel model;
		private String result;
	}
	/**
	 * Looks up at most five matches for the text and returns the first. It returns null when there
	 * is no match or the lookup throws IOException.
	 */
	public Address getLocationFromAddress(String strAddress) {

		Geocoder coder = new Geocoder(mContext);

		List<Address> address;
		try {
			address = coder.getFromLocationName(strAddress, 5);
			if (address == null || address.isEmpty()) {
				return null;
			}
			Address location = address.get(0);
			location.getLongitude();
			location.getLatitude();
			return location;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}
	/**
	 * Returns false, which matches getItemId giving the same id to every row.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}
}
