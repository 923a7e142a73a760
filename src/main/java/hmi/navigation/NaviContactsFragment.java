/*
 * Shows either the contact list or the details of one contact, depending on whether the arguments
 * carry a CONTACT parcel. In list mode, a ContactLoadTask is started and onContactsLoaded fills
 * contacts. Selecting a row opens a new instance of this fragment in detail mode with that
 * contact. Detail mode shows the contact's addresses as text and its phone numbers, and choosing
 * an address hands it to AddressSearchFragment.
 */
package hmi.navigation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import velvevik.AddressDetails;
import velvevik.ContactDetails;
import velvevik.PhoneNumber;
import device.ui.BaseLoadingFragment;
import device.ui.StateListener;

import java.util.ArrayList;
import java.util.List;

public class NaviContactsFragment extends BaseLoadingFragment implements ItemActionListener, ContactsListener, StateListener {

    private ContactsAdapter adapter;

    private List<ContactDetails> contacts;

    private List<String> addresses;

    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_navi_contacts, container, false);
        activity.addObserver(this);
        return view;
    }

    /**
     * The spinner is closed both here and in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        activity.removeObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_navi_contact_list);
        RecyclerView address = (RecyclerView) view.findViewById(R.id.rv_address_list);
        RecyclerView mobileNo = (RecyclerView) view.findViewById(R.id.rv_mobile_no);
        TextView title = (TextView) view.findViewById(R.id.tv_contacts);
        emptyView = (TextView) view.findViewById(R.id.tvNoContactsFound);
        RelativeLayout contactDetails = (RelativeLayout) view.findViewById(R.id.lay_contact_details);
        // A bundle without CONTACT (the menu passes an empty one) selects list mode. onItemSelected
        // always passes a contact, so the detail screen never reloads the contact list.
        if (bundle == null || !bundle.containsKey("CONTACT")) {
            showLoading();
            contactDetails.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            contacts = new ArrayList<>();
            adapter = new ContactsAdapter(contacts, this);
            recyclerView.setAdapter(adapter);

            // The task is given this fragment as its listener; onContactsLoaded closes the spinner
            // started above.
            ContactLoadTask task = new ContactLoadTask(activity, this);
            task.execute();
        } else {
            contactDetails.setVisibility(View.VISIBLE);
            ContactDetails contact = getArguments().getParcelable("CONTACT");
            recyclerView.setVisibility(View.GONE);
            title.setText(contact.getDisplayName());
            LinearLayoutManager addrLayout = new LinearLayoutManager(getContext());
            LinearLayoutManager mobLayout = new LinearLayoutManager(getContext());
            address.setLayoutManager(addrLayout);
            mobileNo.setLayoutManager(mobLayout);

            // An existing addresses list is emptied and reused rather than replaced, so refilling
            // it does not repeat entries.
            if (addresses == null) {
                addresses = new ArrayList<>();
            } else {
                addresses.clear();
            }
            TextListAdapter textListAdapter = new TextListAdapter(addresses, this, true);
            address.setAdapter(textListAdapter);

            for (AddressDetails addr : contact.getAddresses()) {
                // Joins street, city and district with single spaces, a missing part becoming
                // empty text; for example, street 1 Main St, no city and district North give "1
                // Main St  North" with two spaces.
                String addresstext = String.format("%s %s %s", addr.getStreet() != null ? addr.getStreet() : "",
                        addr.getCity() != null ? addr.getCity() : "",
                        addr.getDistrict() != null ? addr.getDistrict() : "");
                addresses.add(addresstext);
            }

            List<PhoneNumber> mobileNumber = contact.getPhoneNumbers();
            PhoneNumberAdapter adapter = new PhoneNumberAdapter(mobileNumber);
            mobileNo.setAdapter(adapter);
        }
    }

    /**
     * When the link is ready but the feature flag at index 64 is false, the spinner is closed and
     * the music player is shown.
     */
    @Override
    public void onStateChangedByIndex(int index, boolean value) {
        if (activity.isConnectionReady()) {
            if (!activity.getFeatureStatus().get(64)) {
                hideLoading();
                activity.showMusicPlayer();
            }
        }
    }

    @Override
    public void onStateChangedByFlag(boolean bolVar, int intVar) {

    }

    /**
     * Reads from contacts, which onViewCreated creates only in list mode. The new instance
     * receives the chosen contact and so opens in detail mode.
     */
    @Override
    public void onItemSelected(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CONTACT", contacts.get(position));
        activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi, new NaviContactsFragment(), "navicontacts", bundle);
    }

    /**
     * pos indexes addresses; that address text is passed with IS_CONTACT false to
     * AddressSearchFragment. An empty address list makes this do nothing.
     */
    @Override
    public void onItemRemoved(int pos) {
        if (!addresses.isEmpty()) {
            String address = addresses.get(pos);
            Bundle bundle = new Bundle();
            bundle.putString("ADDRESS", address);
            bundle.putBoolean("IS_CONTACT", false);
            activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi , new AddressSearchFragment(), "navi", bundle);
        }
    }


    /**
     * Replaces the list contents, treating a null result as empty, then redraws. The empty message
     * appears when nothing came back, while the list view itself stays visible.
     */
    @Override
    public void onContactsLoaded(List<ContactDetails> contactsList) {
        hideLoading();
        if (!contacts.isEmpty()) {
            contacts.clear();
        }
        if (contactsList != null) {
            contacts.addAll(contactsList);
        }
        adapter.notifyDataSetChanged();
        if (contactsList == null || contactsList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Each connection loss closes the spinner and switches to the music player.
     */
    @Override
    public void onConnectionTimedOut() {
        hideLoading();
        activity.showMusicPlayer();
    }

    @Override
    public void onReconnecting() {
        hideLoading();
        activity.showMusicPlayer();
    }

    @Override
    public void onLinkLost() {
        hideLoading();
        activity.showMusicPlayer();

    }

    @Override
    public void onDeviceDeleted() {
        hideLoading();
        activity.showMusicPlayer();

    }
}
