package hmi.navigation;

import velvevik.ContactDetails;

import java.util.List;

/**
 * This interface is used to receive loaded contact details.
 */
public interface ContactsListener {

    /**
     * This method will be invoked after contacts are loaded.
     * @param contactList list of contacts
     */
    void onContactsLoaded(List<ContactDetails> contactList);
}
