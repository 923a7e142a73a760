/*
 * Carries one favourite address so Android can pass it between components as a Parcel.
 * writeToParcel writes twelve strings and one int in a fixed order, and the Parcel constructor
 * reads them back in that same order. A Parcel stores no field names, so the two lists must always
 * change together. CREATOR is the entry point the framework uses to rebuild single instances and
 * arrays.
 */
package data.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One favourite. FavoriteAddressManager's JSON keys say what each field holds: name latitude,
 * address longitude, city nickname, state locality, zip sublocality, country feature (place) name,
 * type postal code, phone thoroughfare, landmark sub-thoroughfare, latitude admin area, longitude
 * sub-admin area, alias country name, note country code.
 */
public class FavAddressDetails implements Parcelable {
    private String name, address, city, state, zip, country;
    /**
     * sortOrder can only be set. It is neither written to nor read from the Parcel, so a copy
     * rebuilt from a Parcel always has sortOrder zero.
     */
    private int type, sortOrder;
    private String phone;
    private String landmark;
    private String latitude;
    private String longitude;
    private String alias;
    private String note;

    /**
     * Leaves every string null and both ints zero. Callers fill the fields through the setters.
     */
    public FavAddressDetails() {
    }

    /**
     * Reads values strictly in the order writeToParcel writes them. Swapping two reads, or adding
     * a field on one side only, shifts every later value into the wrong field. A null written with
     * writeString comes back as null.
     */
    public FavAddressDetails(Parcel in) {
        name = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        country = in.readString();
        // The single int sits between country and phone on both sides. Reading it as a string here
        // would misalign every field after it.
        type = in.readInt();
        phone = in.readString();
        landmark = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        alias = in.readString();
        note = in.readString();

    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcelled data holds no file descriptors.
        return 0;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getType() {
        return type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The getters are used in the constructor's read order. Any field added here needs a
        // matching read at the same position in FavAddressDetails(Parcel).
        dest.writeString(getName());
        dest.writeString(getAddress());
        dest.writeString(getCity());
        dest.writeString(getState());
        dest.writeString(getZip());
        dest.writeString(getCountry());
        dest.writeInt(getType());
        dest.writeString(getPhone());
        dest.writeString(getLandmark());
        dest.writeString(getLatitude());
        dest.writeString(getLongitude());
        dest.writeString(getAlias());
        dest.writeString(getNote());

    }

    /**
     * Creator is used in raw form, so the two framework-facing methods return Object. They
     * delegate to the typed helpers, which do the real work.
     */
    public static final Creator<FavAddressDetails> CREATOR = new Creator() {

        public FavAddressDetails createTyped(Parcel source) {
            return new FavAddressDetails(source);
        }

        // Returns an array of the given size with every slot null. The framework fills it
        // afterwards.
        public FavAddressDetails[] newTypedArray(int size) {
            return new FavAddressDetails[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createTyped(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }
    };

}
