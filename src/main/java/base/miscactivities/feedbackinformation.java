package base.miscactivities;

public class feedbackinformation
{
    public String ClientName;
    public String Email;
    public String Title;
    public String Message;
    public int Rating;
    public String Location;
    public String BookingReference;
    public int  BookingNumber=0;
    public feedbackinformation()
    {}
}
