/*
 * Reads the device's contacts that have a postal address, using the Android contacts provider. One
 * query over structured postal rows, sorted by display name, yields an AddressDetails per row, and
 * rows are grouped by contact id in a LinkedHashMap. For each row, the nickname and phone numbers
 * are also queried by contact id. Only the first row of a contact sets its name, nickname and
 * phone list, and later rows of the same contact just add an address. Contacts with no postal
 * address do not appear in the result.
 */
package velvevik;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VelveVik {

    /**
     * Returns null when the provider returns no cursor. Otherwise it returns one PhoneNumber per
     * phone row, in cursor order. Example: a contact with a mobile row and a work row yields two
     * objects, the first with only mobileNumber set and the second with only workNumber set.
     */
    private List<PhoneNumber> queryPhoneNumbers(final Context applicationContext, final String contactId) {

        Cursor phoneCursor = applicationContext.getContentResolver().query(Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

        List<PhoneNumber> numbers = null;

        if (phoneCursor != null) {
            // Sized to the row count, since each row adds exactly one entry.
            numbers = new ArrayList<PhoneNumber>(phoneCursor.getCount());
            while (phoneCursor.moveToNext()) {

                final PhoneNumber number = new PhoneNumber();

                final int type = phoneCursor.getInt(phoneCursor.getColumnIndexOrThrow(Phone.TYPE));

                final String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.NUMBER));

                switch (type) {
                case Phone.TYPE_HOME:
                    number.setHomeNumber(phoneNumber);
                    break;
                case Phone.TYPE_MOBILE:
                    number.setMobileNumber(phoneNumber);
                    break;
                // Numbers of type OTHER are stored as mobile numbers.
                case Phone.TYPE_OTHER:
                    number.setMobileNumber(phoneNumber);
                    break;
                case Phone.TYPE_WORK:
                    number.setWorkNumber(phoneNumber);
                    break;
                default:
                    break;
                }

                // Added even for types outside the four cases, leaving all three fields null.
                numbers.add(number);
            }
            phoneCursor.close();
        }
        return numbers;
    }

    /**
     * Takes only the first nickname row for the contact. Returns null when there is no row or no
     * cursor, and ContactDetails.setNickname then stores "".
     */
    private String queryNickname(final Context applicationContext, final String contactId) {
        Cursor nicknameCursor = applicationContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { CommonDataKinds.Nickname.NAME },
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { contactId, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE }, null);
        String nickname = null;
        if (nicknameCursor != null) {
            if (nicknameCursor.moveToFirst()) {
                nickname = nicknameCursor.getString(0);
            }
            nicknameCursor.close();
        }
        return nickname;
    }

    public List<ContactDetails> readContacts(final Context applicationContext) {

        // Keyed by contact id; insertion order is kept, so the result follows the cursor's
        // display-name order.
        final Map<String, ContactDetails> addressMap = new LinkedHashMap<String, ContactDetails>();

        Uri postAddresses = CommonDataKinds.StructuredPostal.CONTENT_URI;

        Cursor c = applicationContext.getContentResolver().query(
                postAddresses,
                new String[] { CommonDataKinds.StructuredPostal.CONTACT_ID, CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                        CommonDataKinds.StructuredPostal.CITY, CommonDataKinds.StructuredPostal.POSTCODE,
                        CommonDataKinds.StructuredPostal.REGION, CommonDataKinds.StructuredPostal.COUNTRY,
                        CommonDataKinds.StructuredPostal.DISPLAY_NAME, CommonDataKinds.StructuredPostal.TYPE,
                        CommonDataKinds.StructuredPostal.NEIGHBORHOOD }, null, null,
                CommonDataKinds.StructuredPostal.DISPLAY_NAME + " ASC");

        List<ContactDetails> contactDetails = null;
        if (c != null) {

            contactDetails = new ArrayList<ContactDetails>(c.getCount());
            while (c.moveToNext()) {

                // getColumnIndex finds every column because each one is listed in the projection
                // above.
                String contactId = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.CONTACT_ID));
                String formattedAddress = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                String city = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
                String postcode = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE));
                String region = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
                String country = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY));
                String neighborhood = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.NEIGHBORHOOD));

                String displayName = c.getString(c.getColumnIndex(CommonDataKinds.StructuredPostal.DISPLAY_NAME));
                // Both lookups run for every postal row, but their results are kept only for the
                // first row of each contact.
                String nickname = queryNickname(applicationContext, contactId);

                List<PhoneNumber> phoneNumbers = queryPhoneNumbers(applicationContext, contactId);

                final AddressDetails addressDetails = new AddressDetails();
                addressDetails.setCity(city);
                addressDetails.setDistrict(neighborhood);
                addressDetails.setPostcode(postcode);
                addressDetails.setCountry(country);
                // street receives the provider's full formatted address, not a separate street
                // field.
                addressDetails.setStreet(formattedAddress);
                addressDetails.setRegion(region);

                // Example: rows with contact ids 5, 5, 7 give contact 5 with two addresses and
                // contact 7 with one, returned in that order.
                final ContactDetails contact = addressMap.get(contactId);
                if (contact != null) {
                    contact.getAddresses().add(addressDetails);
                } else {
                    final ContactDetails contactDetail = new ContactDetails();
                    contactDetail.setDisplayName(displayName);
                    contactDetail.setNickname(nickname);
                    List<AddressDetails> randomAddresses = new ArrayList<AddressDetails>();
                    randomAddresses.add(addressDetails);
                    contactDetail.setPhoneNumbers(phoneNumbers);
                    contactDetail.setAddresses(randomAddresses);
                    contactDetails.add(contactDetail);
                    addressMap.put(contactId, contactDetail);
                }
            }
            c.close();
        }
        // Built from the map, so a missing cursor yields an empty list rather than null.
        return new ArrayList<ContactDetails>(addressMap.values());
    }
}
