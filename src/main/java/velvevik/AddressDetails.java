/*
 * Holds six address strings and carries them across a Parcel. Every setter turns null into an
 * empty string, so fields read back from a parcel are never null. Fields of a default-constructed
 * object stay null until set. writeToParcel and the private parcel constructor use the same order:
 * street, region, city, country, district, postcode.
 */
package velvevik;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressDetails implements Parcelable {
    private String street;
    private String region;
    private String city;
    private String postcode;
    private String country;
    private String district;

    /**
     * Parcelable requires this static CREATOR; both interface methods delegate to the create
     * overloads.
     */
    public static final Creator<AddressDetails> CREATOR = new Creator<AddressDetails>() {
        @Override
        public AddressDetails[] newArray(final int size) {
            return create(size);
        }

        public AddressDetails[] create(final int size) {
            return new AddressDetails[size];
        }

        @Override
        public AddressDetails createFromParcel(final Parcel source) {
            return create(source);
        }

        public AddressDetails create(final Parcel source) {
            return new AddressDetails(source);
        }
    };

    public AddressDetails() {
        super();
    }

    /**
     * Reads must match the write order in writeToParcel. Swapping two reads would, for example,
     * put the country text into city.
     */
    private AddressDetails(final Parcel parcel) {
        setStreet(parcel.readString());
        setRegion(parcel.readString());
        setCity(parcel.readString());
        setCountry(parcel.readString());
        setDistrict(parcel.readString());
        setPostcode(parcel.readString());
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(final String street) {
        // Mapping null to "" means any field set through its setter is non-null, including every
        // field rebuilt from a parcel.
        this.street = (street == null) ? "" : street;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String region) {
        this.region = (region == null) ? "" : region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = (city == null) ? "" : city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(final String postcode) {
        this.postcode = (postcode == null) ? "" : postcode;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getStreet());
        dest.writeString(getRegion());
        dest.writeString(getCity());
        dest.writeString(getCountry());
        dest.writeString(getDistrict());
        dest.writeString(getPostcode());
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = (country == null) ? "" : country;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(final String district) {
        this.district = (district == null) ? "" : district;
    }
}
