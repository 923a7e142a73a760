/*
 * Holds a contact's display name, nickname, and lists of AddressDetails and PhoneNumber, and
 * carries them across a Parcel in the order name, addresses, phone numbers, nickname. The list
 * setters store the caller's list itself, so later changes to that list show through the getters.
 * String setters turn null into "".
 */
package velvevik;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContactDetails implements Parcelable {
    private String displayName;
    private List<PhoneNumber> phoneNumbers;
    private String nickname;
    /**
     * Public and also returned by getAddresses, so callers can add to the stored list directly;
     * VelveVik does this for a contact's later addresses.
     */
    public List<AddressDetails> addresses;

    public static final Creator<ContactDetails> CREATOR = new Creator<ContactDetails>() {
        @Override
        public ContactDetails[] newArray(final int size) {
            return create(size);
        }

        public ContactDetails[] create(final int size) {
            return new ContactDetails[size];
        }

        @Override
        public ContactDetails createFromParcel(final Parcel source) {
            return create(source);
        }

        public ContactDetails create(final Parcel source) {
            return new ContactDetails(source);
        }
    };

    public ContactDetails() {
        super();
    }

    /**
     * Both lists are created first because readTypedList fills an existing list rather than
     * returning a new one. A null list written by writeToParcel comes back here as an empty list.
     */
    private ContactDetails(final Parcel parcel) {
        addresses = new ArrayList<AddressDetails>();
        phoneNumbers = new ArrayList<PhoneNumber>();
        setDisplayName(parcel.readString());
        parcel.readTypedList(addresses, AddressDetails.CREATOR);
        parcel.readTypedList(phoneNumbers, PhoneNumber.CREATOR);
        setNickname(parcel.readString());
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = (displayName == null) ? "" : displayName;
    }

    /**
     * Keeps the given reference; null stays null until the object passes through a parcel.
     */
    public void setPhoneNumbers(final List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(final String nickname) {

        this.nickname = (nickname == null) ? "" : nickname;

    }

    public void setAddresses(final List<AddressDetails> addresses) {
        this.addresses = addresses;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<AddressDetails> getAddresses() {
        return addresses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each list is written with its element's own writeToParcel, so AddressDetails and PhoneNumber
     * must keep their field order stable.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getDisplayName());
        dest.writeTypedList(getAddresses());
        dest.writeTypedList(getPhoneNumbers());
        dest.writeString(getNickname());
    }

}
