/*
 * Holds one place for the pick lists as text fields: name, sub-address, door number and
 * coordinates.
 */
package base.miscutilities;

/**
 * A named place in the pick lists; Lat and Lon are text, "null" when unknown.
 */
public class LocAndField {
    private String Field;
    private String SubAddress;
    /**
     * Before Double.parseDouble, check Lat and Lon for a Java null (unset) and for the text
     * "null". parseDouble throws on either.
     */
    private String Lat;
    private String Lon;
    private String DoorNo;

    public String getField() {
        return Field;
    }

    public void setField(String field) {
        Field = field;
    }

    public String getSubAddress() {
        return SubAddress;
    }

    public void setSubAddress(String subAddress) {
        SubAddress = subAddress;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }

    public String getDoorNo() {
        return DoorNo;
    }

    public void setDoorNo(String doorNo) {
        DoorNo = doorNo;
    }
}
