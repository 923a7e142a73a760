/*
 * RecyclerView adapter listing songs shared to the social playlist, each with its name and the
 * identifier of the sharer. A row is highlighted with a color and an indicator only when it is at
 * selectedPosition, is enabled, and the navigation state's selected service has the social
 * playlist service name. Disabled rows are dimmed to 40% alpha. The remove control is shown only
 * on rows whose token equals this device's id, and tapping it reports the row's adapter position
 * to ActionListener.onSelect.
 */
package hmi.socialplaylist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import com.quaterio.konnect.server.UpnpPrefs;
import data.model.DeviceInfo;
import hmi.audio.NaviStateHolder;

import java.util.List;

public class SocialPlaylistSongAdapter extends RecyclerView.Adapter {

     /**
      * This device's id from UpnpPrefs; it is compared with each item's token to decide whether
      * the row can be removed.
      */
     private String currentUser;
     private Context context;
     private Resources resources;
     private List<DeviceInfo> songs;
     private LinearLayout removeLayout;
     private int selectedPosition;
     private ActionListener listener;
    /**
     * Only ever set to true in this class, once any bound row belongs to this device; nothing here
     * resets it.
     */
    boolean hasOwnSong=false;
    public SocialPlaylistSongAdapter(Context context, List<DeviceInfo> songs, ActionListener listener) {
        this.context = context;
        this.currentUser = UpnpPrefs.getDeviceId(context);
        this.songs = songs;
        this.listener = listener;
        resources = context.getResources();

    }

    /**
     * Enabled rows use full opacity and disabled rows 0.4, for both the song name and the sharer
     * line.
     */
    private void setRowAlpha(boolean isEnable, SongViewHolder viewHolder) {
        final float alpha = isEnable ? 1.0f : 0.4f;
        viewHolder.songName.setAlpha(alpha);
        viewHolder.shareName.setAlpha(alpha);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SongViewHolder) holder, position);
    }

    public void bindViewHolder(SongViewHolder holder, int position) {
        final DeviceInfo item = songs.get(position);
        holder.songName.setText(item.getName());
        holder.shareName.setText(resources.getString(R.string.shared_by)+ " " + item.getIdentifier());
        // All conditions must hold for the highlight: a selected service exists, its name matches
        // the social playlist service, context is set, and this row is the enabled row at
        // selectedPosition. Otherwise the row falls back to white text with the indicator hidden.
        if ((NaviStateHolder.getInstance().getSelected() != null)
                && (NaviStateHolder.getInstance().getSelected().getServiceName() != null)
                && (NaviStateHolder.getInstance().getSelected().getServiceName().equals("com.honda.socialplaylist.SocialPlayListService")) && context != null && selectedPosition == position && position >= 0 && item.isEnabled()) {
            holder.songName.setTextColor(context.getResources().getColor(R.color.selected_social_playlist_song));
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.songName.setTextColor(Color.WHITE);
            holder.indicator.setVisibility(View.INVISIBLE);
        }
        setRowAlpha(item.isEnabled(), holder);

        // Only the sharer sees the remove control, because the item's token must equal the stored
        // device id.
        if (item.getToken().equals(currentUser)) {
            holder.removeRow.setVisibility(View.VISIBLE);
            hasOwnSong=true;

        } else
            holder.removeRow.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the contents in place, so the list passed to the constructor changes too. A notify
     * call is still needed before the rows redraw.
     */
    public void setSongs(List<DeviceInfo> socialPlaylistDevices) {
        songs.clear();
        songs.addAll(socialPlaylistDevices);
    }

    public SongViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_playlist_list, parent, false);
        return new SongViewHolder(view);
    }

    /**
     * Only stores the index; the highlight changes once the rows are rebound.
     */
    public void setSelectedPosition(int selection) {
        selectedPosition = selection;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

        private ImageView indicator;
        private TextView songName;
        private TextView shareName;
        private ImageView removeImage;
        private RelativeLayout removeRow;
        public SongViewHolder(View itemView) {
            super(itemView);

            indicator = (ImageView) itemView.findViewById(R.id.indicator);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            shareName = (TextView) itemView.findViewById(R.id.share_name);
            removeImage = (ImageView) itemView.findViewById(R.id.img_remove);
            // removeLayout is an adapter field, so it holds the view from the most recently
            // created holder.
            removeLayout = (LinearLayout) itemView.findViewById(R.id.rl_removesong);
            removeRow = (RelativeLayout) itemView.findViewById(R.id.removesong);


            removeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row that is
                    // being removed, and that value is passed to the listener unchanged.
                    final int position = getAdapterPosition();
                    listener.onSelect(position);
                }
            });
        }
    }
}
