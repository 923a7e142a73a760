package hmi.socialplaylist.fastscroller;

import android.support.v7.widget.RecyclerView;

/**
 * Provides an offset for a RecyclerView view holder.
 *
 * @param <VH> RecyclerView view holder type
 */
public interface ViewHolderOffsetProvider<VH extends RecyclerView.ViewHolder> {

    /**
     * Specify the offset for a view holder.
     *
     * @param recyclerView the RecyclerView
     * @param viewHolder   the view holder
     * @param scrollY      the current scroll position
     * @return the offset for VH
     */
    int getOffset(RecyclerView recyclerView, VH viewHolder, int scrollY);
}
