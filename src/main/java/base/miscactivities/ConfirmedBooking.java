/*
 * Carries one booking to confirm as plain public fields, and each field name is its JSON key, so
 * renaming a field changes what is sent.
 */
package base.miscactivities;

/**
 * A booking sent (as JSON) to the dispatch service to be confirmed.
 */
public class ConfirmedBooking {
    public String pickupDate;
    public String pickupTime;
    public String returnDate;
    public String returnTime;
    public String fromAddress;
    public String toAddress;
    public String customerName;
    public String customerEmail;
    public String customerPhoneNo;
    public String customerMobileNo;
    public String vehicleName;
    public String PaymentType;
    public String specialInstruction;
    /**
     * journeyType and accountId are ints and read 0 when unset, while every String field stays
     * null until assigned.
     */
    public int journeyType;
    public String fareRate;
    public String returnFareRate;
    public String fromDoorNo;
    public String fromComing;
    public String viaAddress;
    public String accountType;
    public int accountId;
    public String fromLocType;
    public String toLocType;
    public String transactionId;
    public String key;
}
