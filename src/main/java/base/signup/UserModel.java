package base.signup;

/**
 * A user account stored on this device.
 */
public class UserModel {
    /**
     * Static, so one value is shared by every instance and lasts only while the process runs;
     * email, number and ip belong to each instance.
     */
    private static String sUserName;
    private String email;
    private String mobileno;
    private String ip;

    public UserModel(String email, String mobileno, String ip) {
        this.email = email;
        this.mobileno = mobileno;
        this.ip = ip;
    }

    public String getEmail() {
        return email;
    }

    public String getmobileno() {
        return mobileno;
    }

    public String getip() {
        return ip;
    }

    /**
     * @return the name of the user last signed in on this device during this run, else null
     */
    public static String getUserName() {
        return sUserName;
    }

    public static void setUserName(String userName) {
        sUserName = userName;
    }
}
