/*
 * Shows a read-out of a booking and, when confirming is allowed, passes the booking on to payment.
 * onCreateView copies the booking from the arguments, adjusts the copy and builds one text block.
 * onClick either pops back or stacks ConnectPay_payment with that copy.
 */
package base.newui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import base.CommonVariables;
import base.miscutilities.BookingDetailsModel;

import com.raldanix.kingscars.R;

/**
 * Shows a booking ("keyReviewBundle"). Unless "keyReviewOnly", Confirm opens ConnectPay_payment
 * with the booking; "ReverseBooking" swaps pickup and drop-off first, and a booking without a
 * pickup time gets one 15 minutes from now.
 */
public class ReviewBooking extends Fragment implements View.OnClickListener {

    private BookingDetailsModel mModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_booking, container, false);
        Bundle args = getArguments();
        // Working on a copy keeps the swap and the time change out of the caller's object.
        // "keyReviewBundle" must be present, or the copy constructor fails on null.
        mModel = new BookingDetailsModel((BookingDetailsModel) args.getSerializable("keyReviewBundle"));
        BookingDetailsModel m = mModel;
        // Example: from "A" with door "1" to "B" with door "" becomes from "B" with door "" to "A"
        // with door "1". Coordinates and types swap the same way.
        if (args.getBoolean("ReverseBooking")) {
            String s = m.getFromAddress();
            m.setFromAddress(m.gettoAddress());
            m.settoAddress(s);
            s = m.getFromAddressDoorNO();
            m.setFromAddressDoorNO(m.gettoAddressDoorNO());
            m.settoAddressDoorNO(s);
            s = m.getFromAddressType();
            m.setFromAddressType(m.gettoAddressType());
            m.settoAddressType(s);
            s = m.getPickupLat();
            m.setPickupLat(m.getDropLat());
            m.setDropLat(s);
            s = m.getPickupLon();
            m.setPickupLon(m.getDropLon());
            m.setDropLon(s);
        }
        // Either field being empty resets both, so a date with no time still gets a new date.
        // Review-only mode shows the values as stored.
        if (!args.getBoolean("keyReviewOnly") && (TextUtils.isEmpty(m.getPickUpDate()) || TextUtils.isEmpty(m.getPickUpTime()))) {
            // A booking booked again without a pickup time is picked up 15 minutes from now.
            Calendar cl = Calendar.getInstance();
            cl.add(Calendar.MINUTE, 15);
            // Date and time both come from the same Calendar, so 23:50 plus 15 minutes gives 00:05
            // on the next day's date.
            m.setPickUpDate(CommonVariables.getFormattedDate(cl, 2));
            m.setPickUpTime(CommonVariables.getFormattedDate(cl, 1));
        }
        // Example: vias ["X", "Y"] give "Via: X\nY\n\n"; with no vias the line is left out
        // entirely.
        String via = m.getViaPoints().isEmpty() ? "" : "Via: " + TextUtils.join("\n", m.getViaPoints()) + "\n\n";
        ((TextView) view.findViewById(R.id.txtReviewDetails)).setText("Pickup: " + m.getFromAddress()
                + "\n\nDrop-off: " + m.gettoAddress() + "\n\n" + via
                + "Date/Time: " + m.getPickUpDate() + " " + m.getPickUpTime()
                + "\n\nCar: " + m.getCar() + "\n\nFare: \u00A3 " + m.getOneWayFare()
                + "\n\nPayment: " + m.getPaymentType() + "\n\nNote: " + m.getSpecialNotes());
        view.findViewById(R.id.imgBack).setOnClickListener(this);
        View confirm = view.findViewById(R.id.btnConfirmBooking);
        // Review-only mode hides Confirm, leaving Back as the only action.
        if (args.getBoolean("keyReviewOnly"))
            confirm.setVisibility(View.GONE);
        else
            confirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            getFragmentManager().popBackStack();
        } else {
            // ConnectPay_payment pops itself and this screen after paying.
            ConnectPay_payment payment = new ConnectPay_payment();
            Bundle args = new Bundle();
            args.putSerializable("keyReviewBundle", mModel);
            payment.setArguments(args);
            // Added over this screen on the activity's content view and put on the back stack, so
            // Back from payment returns here.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                    .add(android.R.id.content, payment, null).addToBackStack(null).commit();
        }
    }
}
