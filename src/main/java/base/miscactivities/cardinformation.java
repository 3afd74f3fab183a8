package base.miscactivities;

public class cardinformation
{
    public boolean TestMode;
    public String emailAddress;
    public String mobileNumber;
    public double amount;
    public String currency;
    public String cardNumber;
    public String expiryMonth;
    public String expiryYear;
    public String expiryDate;
    public String cv2;
    public String merchantid;
    public String merchantpassword;
    public String signature;
    public String paymentgateway;
    public cardinformation()
    {
        this.TestMode=false;

    }
}
