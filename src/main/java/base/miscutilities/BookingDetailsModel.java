/*
 * Holds one booking's journey, customer, vehicle and payment values behind getters and setters,
 * plus a copy constructor. Every value is text except the journey type, and via points are kept as
 * a list of strings. ReviewBooking copies an incoming booking with the copy constructor and then
 * edits the copy, swapping pickup and drop-off fields or filling in a pickup date and time. Being
 * Serializable lets it travel in a Bundle, as it does under "keyReviewBundle".
 */
package base.miscutilities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One booking as shown, sent and stored. Text fields start as "" except PickUpTime, which stays
 * null until a time is chosen.
 */
public class BookingDetailsModel implements Serializable {
    /**
     * No serialVersionUID is declared, so adding, removing or renaming a field changes the
     * computed one. An instance serialized before such a change then no longer reads back.
     */
    private String RefrenceNo = "";
    private String Status = "";
    /**
     * An int, so it reads 0 until setJournyType is called, unlike the text fields, which start as
     * "".
     */
    private int JournyType;
    private String PickUpDate = "";
    /**
     * Starts null, not "", so callers test it with TextUtils.isEmpty, which covers both cases, as
     * ReviewBooking does.
     */
    private String PickUpTime;
    private String ReturnDate = "";
    private String ReturnTime = "";
    private String FromAddress = "";
    /**
     * The door number, flight number and coming-from belong to the pickup. The drop-off side has a
     * door number and a type but no flight fields.
     */
    private String FromAddressDoorNO = "";
    private String FromAddressFlightNo = "";
    private String FromAddressCommingFrom = "";
    private String FromAddressType = "";
    /**
     * Coordinates are kept as text and must be parsed before use. ReviewBooking swaps these with
     * DropLat and DropLon when it reverses a journey.
     */
    private String PickupLat = "";
    private String PickupLon = "";
    private String toAddress = "";
    private String toAddressDoorNO = "";
    private String toAddressType = "";
    private String DropLat = "";
    private String DropLon = "";
    /**
     * Starts as an empty list rather than null, so ReviewBooking can call isEmpty on it directly.
     * setViaPoints(null) would break that and also the copy constructor.
     */
    private ArrayList<String> ViaPoints = new ArrayList<String>();
    /**
     * Starts null and changes only through setViaPointsQuote; the copy constructor shares this
     * list instead of copying it.
     */
    private ArrayList<String> ViaPointsQuote;
    private String ViaAddString = "";
    private String CusomerName = "";
    private String CusomerEmail = "";
    private String CusomerMobile = "";
    private String CusomerPhone = "";
    /**
     * The car name and the passenger and luggage counts are free text, not numbers.
     */
    private String Car = "";
    private String Passengers = "";
    private String luggages = "";
    private String Handluggages = "";
    private String PaymentType = "";
    /**
     * Fares are text; ReviewBooking shows OneWayFare after a pound sign without formatting it.
     */
    private String OneWayFare = "";
    private String ReturnFare = "";
    private String TransactionId = "";
    private String SpecialNotes = "";
    private String CreateTime = "";

    public BookingDetailsModel() {
    }

    /**
     * Copies every field of model. Strings are shared, which is harmless because they cannot
     * change. ViaPoints gets a new list, so adding a via to the copy leaves the source alone.
     * Example: the source has vias ["X"], the copy adds "Y", and the source still holds only "X".
     * Neither model nor its ViaPoints may be null.
     */
    public BookingDetailsModel(BookingDetailsModel model) {
        RefrenceNo = model.RefrenceNo;
        Status = model.Status;
        JournyType = model.JournyType;
        PickUpDate = model.PickUpDate;
        PickUpTime = model.PickUpTime;
        ReturnDate = model.ReturnDate;
        ReturnTime = model.ReturnTime;
        FromAddress = model.FromAddress;
        FromAddressDoorNO = model.FromAddressDoorNO;
        FromAddressFlightNo = model.FromAddressFlightNo;
        FromAddressCommingFrom = model.FromAddressCommingFrom;
        FromAddressType = model.FromAddressType;
        PickupLat = model.PickupLat;
        PickupLon = model.PickupLon;
        toAddress = model.toAddress;
        toAddressDoorNO = model.toAddressDoorNO;
        toAddressType = model.toAddressType;
        DropLat = model.DropLat;
        DropLon = model.DropLon;
        ViaPoints = new ArrayList<String>(model.ViaPoints);
        // This is the same list object as the source's, so changing its contents shows in both
        // bookings.
        ViaPointsQuote = model.ViaPointsQuote;
        ViaAddString = model.ViaAddString;
        CusomerName = model.CusomerName;
        CusomerEmail = model.CusomerEmail;
        CusomerMobile = model.CusomerMobile;
        CusomerPhone = model.CusomerPhone;
        Car = model.Car;
        Passengers = model.Passengers;
        luggages = model.luggages;
        Handluggages = model.Handluggages;
        PaymentType = model.PaymentType;
        OneWayFare = model.OneWayFare;
        ReturnFare = model.ReturnFare;
        TransactionId = model.TransactionId;
        SpecialNotes = model.SpecialNotes;
        CreateTime = model.CreateTime;
    }

    public String getRefrenceNo() {
        return RefrenceNo;
    }

    public void setRefrenceNo(String refrenceNo) {
        RefrenceNo = refrenceNo;
    }

    /**
     * Status and RefrenceNo start as "" and are carried unchanged through ReviewBooking's copy.
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getJournyType() {
        return JournyType;
    }

    public void setJournyType(int journyType) {
        JournyType = journyType;
    }

    public String getPickUpDate() {
        return PickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        PickUpDate = pickUpDate;
    }

    /**
     * May return null when no time has been set.
     */
    public String getPickUpTime() {
        return PickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        PickUpTime = pickUpTime;
    }

    public String getReturnDate() {
        return ReturnDate;
    }

    public void setReturnDate(String returnDate) {
        ReturnDate = returnDate;
    }

    public String getReturnTime() {
        return ReturnTime;
    }

    public void setReturnTime(String returnTime) {
        ReturnTime = returnTime;
    }

    public String getFromAddress() {
        return FromAddress;
    }

    public void setFromAddress(String fromAddress) {
        FromAddress = fromAddress;
    }

    public String getFromAddressDoorNO() {
        return FromAddressDoorNO;
    }

    public void setFromAddressDoorNO(String fromAddressDoorNO) {
        FromAddressDoorNO = fromAddressDoorNO;
    }

    public String getFromAddressFlightNo() {
        return FromAddressFlightNo;
    }

    public void setFromAddressFlightNo(String fromAddressFlightNo) {
        FromAddressFlightNo = fromAddressFlightNo;
    }

    public String getFromAddressCommingFrom() {
        return FromAddressCommingFrom;
    }

    public void setFromAddressCommingFrom(String fromAddressCommingFrom) {
        FromAddressCommingFrom = fromAddressCommingFrom;
    }

    public String getFromAddressType() {
        return FromAddressType;
    }

    public void setFromAddressType(String fromAddressType) {
        FromAddressType = fromAddressType;
    }

    public String getPickupLat() {
        return PickupLat;
    }

    public void setPickupLat(String pickupLat) {
        PickupLat = pickupLat;
    }

    public String getPickupLon() {
        return PickupLon;
    }

    public void setPickupLon(String pickupLon) {
        PickupLon = pickupLon;
    }

    public String gettoAddress() {
        return toAddress;
    }

    public void settoAddress(String value) {
        toAddress = value;
    }

    public String gettoAddressDoorNO() {
        return toAddressDoorNO;
    }

    public void settoAddressDoorNO(String value) {
        toAddressDoorNO = value;
    }

    public String gettoAddressType() {
        return toAddressType;
    }

    public void settoAddressType(String value) {
        toAddressType = value;
    }

    public String getDropLat() {
        return DropLat;
    }

    public void setDropLat(String dropLat) {
        DropLat = dropLat;
    }

    public String getDropLon() {
        return DropLon;
    }

    public void setDropLon(String dropLon) {
        DropLon = dropLon;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this booking.
     */
    public ArrayList<String> getViaPoints() {
        return ViaPoints;
    }

    /**
     * Stores the given list itself, so later changes by the caller show here too.
     */
    public void setViaPoints(ArrayList<String> viaPoints) {
        ViaPoints = viaPoints;
    }

    /**
     * Stores the reference as given; this class has no getter for it.
     */
    public void setViaPointsQuote(ArrayList<String> viaPointsQuote) {
        ViaPointsQuote = viaPointsQuote;
    }

    public String getViaAddString() {
        return ViaAddString;
    }

    public void setViaAddString(String viaAddString) {
        ViaAddString = viaAddString;
    }

    public String getCusomerName() {
        return CusomerName;
    }

    public void setCusomerName(String cusomerName) {
        CusomerName = cusomerName;
    }

    public String getCusomerEmail() {
        return CusomerEmail;
    }

    public void setCusomerEmail(String cusomerEmail) {
        CusomerEmail = cusomerEmail;
    }

    public String getCusomerMobile() {
        return CusomerMobile;
    }

    public void setCusomerMobile(String cusomerMobile) {
        CusomerMobile = cusomerMobile;
    }

    public String getCusomerPhone() {
        return CusomerPhone;
    }

    public void setCusomerPhone(String cusomerPhone) {
        CusomerPhone = cusomerPhone;
    }

    public String getCar() {
        return Car;
    }

    public void setCar(String car) {
        Car = car;
    }

    public String getPassengers() {
        return Passengers;
    }

    public void setPassengers(String passengers) {
        Passengers = passengers;
    }

    public String getluggages() {
        return luggages;
    }

    public void setluggages(String value) {
        luggages = value;
    }

    public String getHandluggages() {
        return Handluggages;
    }

    public void setHandluggages(String handluggages) {
        Handluggages = handluggages;
    }

    public String getPaymentType() {
        return PaymentType;
    }

    public void setPaymentType(String paymentType) {
        PaymentType = paymentType;
    }

    public String getOneWayFare() {
        return OneWayFare;
    }

    public void setOneWayFare(String oneWayFare) {
        OneWayFare = oneWayFare;
    }

    public String getReturnFare() {
        return ReturnFare;
    }

    public void setReturnFare(String returnFare) {
        ReturnFare = returnFare;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public String getSpecialNotes() {
        return SpecialNotes;
    }

    public void setSpecialNotes(String specialNotes) {
        SpecialNotes = specialNotes;
    }

    /**
     * CreateTime is copied and serialized with the rest but has no getter here.
     */
    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
}
