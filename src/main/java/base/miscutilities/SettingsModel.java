/*
 * Holds the signed-in user's profile, account credentials, and preferred payment and vehicle
 * types. SharedPrefrenceHelper stores it as JSON under "settingModel" and returns a fresh, empty
 * one when nothing is saved, so any String getter may return null.
 */
package base.miscutilities;

/**
 * The signed-in user's profile and choices: account for payment, payment type, vehicle type.
 */
public class SettingsModel {
    /**
     * Gson uses these field names as JSON keys. Renaming one leaves a previously saved value
     * unread and the field null.
     */
    private String Name;
    private String Email;
    private String Mobile;
    private String Phone;
    private String Address;
    private String Password;
    /**
     * LoginID, AccountNo, AccountLogin and AccountPassword have only setters here, yet they are
     * still written out whenever the model is saved.
     */
    private String LoginID;
    private String AccountWebID;
    private String AccountNo;
    private String AccountLogin;
    private String AccountPassword;
    /**
     * False until set, including in the fresh model given when no settings were stored.
     */
    private boolean Verified;
    private String PaymentType;
    private String VehicleType;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setLoginID(String loginID) {
        LoginID = loginID;
    }

    public String getAccountWebID() {
        return AccountWebID;
    }

    public void setAccountWebID(String accountWebID) {
        AccountWebID = accountWebID;
    }

    public void setAccountNo(String accountNo) {
        AccountNo = accountNo;
    }

    public void setAccountLogin(String accountLogin) {
        AccountLogin = accountLogin;
    }

    public void setAccountPassword(String accountPassword) {
        AccountPassword = accountPassword;
    }

    public boolean isVerified() {
        return Verified;
    }

    public void setVerified(boolean verified) {
        Verified = verified;
    }

    /**
     * Separate from the PaymentType held in each BookingDetailsModel; changing one does not change
     * the other.
     */
    public String getPaymentType() {
        return PaymentType;
    }

    public void setPaymentType(String paymentType) {
        PaymentType = paymentType;
    }

    public String getVehicleType() {
        return VehicleType;
    }

    public void setVehicleType(String vehicleType) {
        VehicleType = vehicleType;
    }
}
