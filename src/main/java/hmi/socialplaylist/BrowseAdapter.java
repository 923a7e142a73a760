/*
 * Keeps two lists indexed by the same row position: items gives each row's title and subtitle, and
 * sourceItems holds the Song behind the row so its path can be looked up. A row's tick is never
 * stored; each bind asks AppServiceLocator's notification controller whether it has a peer for
 * that path. A tap goes to the SelectionListener by screen kind, and the row is then rebound so
 * its box shows what the lookup answers after the listener ran.
 */
package hmi.socialplaylist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import app.remote.AppServiceLocator;
import hmi.socialplaylist.fastscroller.PopupTextProvider;
import metadata.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one SocialPlaylistBrowseFragment screen. On song screens (1, 4, 5) a tap ticks the song
 * through isItemChecked, which may refuse at the cap, or unticks it through onItemToggled; a song
 * shows ticked while AudioManager holds its path. On playlist (2) and artist (3) screens a tap
 * goes to onItemSelected. The fast scroller shows each row's first letter.
 */
public class BrowseAdapter extends RecyclerView.Adapter<BrowseAdapter.RowHolder> implements PopupTextProvider {
    private final ArrayList<PlaylistInfo> items;
    /**
     * Only 2 and 3 mark non-song screens; every other value, not just 1, 4 and 5, is treated as a
     * song screen.
     */
    private final int browseId;
    /**
     * Starts empty rather than null so isPicked works before setSourceItems is called; it may be
     * shorter than items.
     */
    private List<Song> sourceItems = new ArrayList<>();
    private SelectionListener listener;

    public BrowseAdapter(ArrayList<PlaylistInfo> items, int browseId) {
        this.items = items;
        this.browseId = browseId;
    }

    public void setSourceItems(List<Song> sourceItems) {
        this.sourceItems = sourceItems;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    private boolean isSongScreen() {
        return browseId != 2 && browseId != 3;
    }

    /**
     * The size check covers a source list shorter than items: with 10 rows and 8 songs, position 9
     * counts as unpicked without a lookup.
     */
    private boolean isPicked(int position) {
        return position < sourceItems.size()
                && AppServiceLocator.getInstance().getNotificationController().hasPeer(sourceItems.get(position).getPath());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_browse_song_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        PlaylistInfo item = items.get(position);
        holder.title.setText(item.getTitle());
        // Song rows carry the artist in the url field
        holder.subtitle.setText(item.getUrl());
        holder.subtitle.setVisibility(isSongScreen() ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(isSongScreen() ? View.VISIBLE : View.GONE);
        // Recomputed on every bind, so a recycled holder never keeps the previous row's tick.
        holder.check.setChecked(isSongScreen() && isPicked(position));
        holder.next.setVisibility(isSongScreen() ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getText(int pos) {
        String title = items.get(pos).getTitle();
        // "hello" gives "H"; a null or empty title gives "", and FastScrollPopup draws no bubble
        // for that.
        return title == null || title.isEmpty() ? "" : title.substring(0, 1).toUpperCase();
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subtitle;
        CheckBox check;
        ImageView next;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_song_title);
            subtitle = view.findViewById(R.id.tv_song_artist);
            check = view.findViewById(R.id.cb_song);
            next = view.findViewById(R.id.img_next);
            // The row takes the tap, so the box only shows the state
            check.setClickable(false);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION can come back while the row is being removed or a layout is pending;
            // such taps, and any tap before a listener is set, are dropped.
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            if (!isSongScreen()) {
                listener.onItemSelected(position);
                return;
            }
            if (isPicked(position)) {
                listener.onItemToggled(position);
            } else {
                // The returned boolean is not used here; the rebind below reads the outcome back
                // from the lookup instead.
                listener.isItemChecked(position);
            }
            notifyItemChanged(position);
        }
    }
}
