/*
 * Holds home, work and mobile number strings and carries them across a Parcel in that order. The
 * private parcel constructor reads them back in the same order through the setters.
 */
package velvevik;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone entry. VelveVik sets at most one of the three numbers. The others stay null until
 * unparcelled, when the setters turn them into "".
 */
public class PhoneNumber implements Parcelable {
    private String homeNumber;
    private String workNumber;
    private String mobileNumber;

    /**
     * Required by Parcelable; both interface methods delegate to the create overloads.
     */
    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber[] newArray(final int size) {
            return create(size);
        }

        public PhoneNumber[] create(final int size) {
            return new PhoneNumber[size];
        }

        @Override
        public PhoneNumber createFromParcel(final Parcel source) {
            return create(source);
        }

        public PhoneNumber create(final Parcel source) {
            return new PhoneNumber(source);
        }
    };

    public PhoneNumber() {
        super();
    }

    /**
     * Reading in home, work, mobile order mirrors writeToParcel. Any change to one side must be
     * made on the other.
     */
    private PhoneNumber(final Parcel parcel) {
        setHomeNumber(parcel.readString());
        setWorkNumber(parcel.readString());
        setMobileNumber(parcel.readString());
    }

    public String getHomeNumber() {
        return homeNumber;
    }

    public void setHomeNumber(final String homeNumber) {
        // Null becomes "", so only fields set through a setter are guaranteed non-null.
        this.homeNumber = (homeNumber == null) ? "" : homeNumber;
    }

    public String getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(final String workNumber) {
        this.workNumber = (workNumber == null) ? "" : workNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(final String mobileNumber) {
        this.mobileNumber = (mobileNumber == null) ? "" : mobileNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A null field is written as a null string, which the setters turn into "" when the object
        // is rebuilt.
        dest.writeString(getHomeNumber());
        dest.writeString(getWorkNumber());
        dest.writeString(getMobileNumber());
    }
}
