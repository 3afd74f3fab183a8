/*
 * Holds one driver's number and map position, with Nearest marking the closest driver.
 */
package base.newui;

/**
 * An available driver and where it is; Nearest is "1" for the nearest one.
 */
public class AllDriver {
    private String DriveNo;
    /**
     * Coordinates are doubles and read 0.0 until set; DriveNo has a setter but no getter here.
     */
    private double Latitude;
    private double Longitude;
    private String Nearest;

    public void setDriveNo(String driveNo) {
        DriveNo = driveNo;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * Compare it as text, for example "1".equals(getNearest()), because it may be null.
     */
    public String getNearest() {
        return Nearest;
    }

    public void setNearest(String nearest) {
        Nearest = nearest;
    }
}
