/*
 * Shows a list of saved-address search results passed in through the fragment arguments, with the
 * title hidden. The search fragment in this package creates it, stores an ArrayList of results
 * under the key "List" and places it in its result container. onCreateView reads that list and
 * hands it to a RecentTripsAdapter in a vertical RecyclerView. The connection and state callbacks
 * take no action here.
 */
package hmi.navigation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import data.navigation.SavedAddress;

import device.ui.BaseLoadingFragment;

import java.util.List;

/**
 * Displays navigation destination or land mark search results
 */

public class NaviFreeTextResultFragment extends BaseLoadingFragment {

    @Override
    public void onStateChangedByIndex(int index, boolean state) {
    }

    @Override
    public void onStateChangedByFlag(boolean state, int flag) {
    }

    @Override
    public void onConnectionTimedOut() {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onLinkLost() {
    }

    @Override
    public void onDeviceDeleted() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_navi_free_text_result, container, false);
        Bundle bundle = getArguments();

        // Unchecked cast: the arguments must hold a List of SavedAddress under "List".
        // getArguments returns null when no arguments were set, so this fragment must be created
        // with them.
        List<SavedAddress> savedAddress = (List<SavedAddress>) bundle.getSerializable("List");


        RecentTripsAdapter recentTripAdapter = new RecentTripsAdapter(getActivity(), savedAddress);
        RecyclerView rvResult = (RecyclerView) view.findViewById(R.id.rvfreetext);
        rvResult.setAdapter(recentTripAdapter);
        rvResult.setLayoutManager(new LinearLayoutManager(activity));
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        // The layout's title view is hidden, leaving only the result list.
        tvTitle.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
