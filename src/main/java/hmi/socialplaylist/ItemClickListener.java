/*
 * Receives the position of a tapped item from BrowseGridAdapter and PlaylistRecyclerAdapter.
 */
package hmi.socialplaylist;

public interface ItemClickListener {
    void onItemClick(int itemPosition);
}
