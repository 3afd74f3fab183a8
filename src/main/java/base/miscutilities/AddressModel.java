package base.miscutilities;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen place: the address (line 0, latitude, longitude) with its door or flight number, its
 * type ("Address", "Airport") and where a flight comes from.
 */
public class AddressModel implements Parcelable {
    public Address address;
    /**
     * The four-argument constructor can overwrite door; otherwise these start as "", so toString's
     * isEmpty check has a value.
     */
    public String door = "";
    public String flight = "";
    public String type;
    public String comingfrom = "";

    public AddressModel(Address address, String type) {
        this.address = address;
        this.type = type;
    }

    public AddressModel(Address address, String door, String flight, String type) {
        this(address, type);
        this.door = door;
        this.flight = flight;
    }

    /**
     * Reads in the exact order writeToParcel writes: address, door, flight, type, comingfrom.
     * Change both together.
     */
    protected AddressModel(Parcel in) {
        address = in.readParcelable(Address.class.getClassLoader());
        door = in.readString();
        flight = in.readString();
        type = in.readString();
        comingfrom = in.readString();
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    /**
     * The text shown and quoted: the door number (which holds the flight number when there is
     * one) before the address.
     */
    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * @param withDoor false gives the bare address, the door and flight being kept apart
     */
    public String toString(boolean withDoor) {
        // address must be set, or this throws.
        String line = address.getAddressLine(0);
        // door "12" with line "High St" gives "12 High St"; an empty door gives "High St" alone.
        return withDoor && !door.isEmpty() ? door + " " + line : line;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
        dest.writeString(door);
        dest.writeString(flight);
        dest.writeString(type);
        dest.writeString(comingfrom);
    }
}
