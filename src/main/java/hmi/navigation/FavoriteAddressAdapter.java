/*
 * Binds a list of favourite addresses to rows showing a title and a formatted address, with a
 * remove control that appears only in edit mode. Tapping a row outside edit mode opens
 * AddressSearchFragment with the address in its arguments. Tapping remove deletes the entry from
 * the list, reports it to FavoriteAddressManager and rebinds every row. The list passed in is held
 * by reference, so removals here change the caller's list object too.
 */
package hmi.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import formatting.AddressFormatter;

import data.navigation.FavAddressDetails;

import device.ui.TabHolderActivity;

import utils.FavoriteAddressManager;

import java.util.List;

public class FavoriteAddressAdapter extends RecyclerView.Adapter {

    private final transient TabHolderActivity activity;
    private final transient List<FavAddressDetails> favourites;
    private boolean editMode;
    private FavoriteAddressManager favStore;

    public FavoriteAddressAdapter(Activity activity, List<FavAddressDetails> favourites) {
        // The activity must be a TabHolderActivity, since the cast fails otherwise and navigation
        // goes through its showRoutedFragment.
        this.activity = (TabHolderActivity) activity;
        this.favourites = favourites;
        favStore = FavoriteAddressManager.getInstance(activity);
    }

    @Override
    public int getItemCount() {
        return favourites.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((FavoriteViewHolder) holder, position);
    }

    @SuppressLint("RecyclerView")
    public void bindItem(final FavoriteViewHolder holder, final int position) {
        final FavAddressDetails favAddressDetails = favourites.get(position);
        final String address = AddressFormatter.formatAddress(favAddressDetails);
        String name;

        // The title is the country unless it is null or the literal text "null"; in that case the
        // city is shown, which NicknameFragment fills with the chosen nickname through setCity.
        if (favAddressDetails.getCountry() != null && !favAddressDetails.getCountry().equals("null")) {
            name = favAddressDetails.getCountry();
        }else{
        name = favAddressDetails.getCity();}

        holder.titleView.setText(name);
        holder.addressView.setText(address);

        // Visibility is set on every bind because a recycled holder keeps the state of the row it
        // showed before.
        if (editMode){
            holder.removeButton.setVisibility(View.VISIBLE);
        }else{
            holder.removeButton.setVisibility(View.GONE );
        }

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; notifyDataSetChanged rebinds all
                // rows, so after a removal each listener gets the new positions.
                favourites.remove(position);
                // Called with true and the row index when removing; NicknameFragment calls it with
                // false and -1 when saving.
                favStore.modifyFavorite(favAddressDetails,true,position);
                notifyDataSetChanged();
            }
        });

        holder.textContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode taps on the text do nothing, so removal is the only action then.
                if (!editMode){
                    navigateToAddress(address, favAddressDetails.getName(), favAddressDetails.getAddress());
                }
            }
        });
    }

    private void navigateToAddress(String address, String lat, String longi) {
        // An empty formatted address opens nothing. The favourite's name and address values go
        // into the "Latitude" and "Longitude" entries, and IS_CONTACT is always true here.
        if (!address.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("ADDRESS", address);
            bundle.putBoolean("IS_CONTACT", true);
            bundle.putString("Latitude", lat);
            bundle.putString("Longitude", longi);
            activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi, new AddressSearchFragment(), "navi", bundle);
        }
    }

    /**
     * Takes effect only when rows are next bound; the caller has to refresh the adapter to show or
     * hide the remove controls.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    public FavoriteViewHolder createItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_favlist_adapter, parent, false);
        return new FavoriteViewHolder(view);
    }

    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {

        private transient TextView titleView;
        private TextView addressView;
        private RelativeLayout textContainer;
        private LinearLayout removeButton;

        public FavoriteViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvfree_search);
            addressView = view.findViewById(R.id.tvFreeAddress);
            textContainer = view.findViewById(R.id.lay_text_search);
            removeButton = view.findViewById(R.id.img_remove);
        }
    }
}
