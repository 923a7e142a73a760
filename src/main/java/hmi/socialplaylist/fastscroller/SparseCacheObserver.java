/*
 * Ties a caller-owned SparseIntArray to adapter notifications: each of the five overridden
 * callbacks funnels into one clear, so no entry survives any change, insert, remove, move or full
 * refresh, whatever its range.
 */
package hmi.socialplaylist.fastscroller;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

/**
 * Empties the cache given to the constructor whenever the adapter data changes.
 */
class SparseCacheObserver extends RecyclerView.AdapterDataObserver {
    private SparseIntArray cache;
    /**
     * Keeps the caller's array reference itself, so clearing here empties the same instance the
     * caller reads.
     */
    SparseCacheObserver(SparseIntArray cache) {
        this.cache = cache;
    }

    @Override
    public void onChanged() {
        clearCache();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        clearCache();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        clearCache();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        clearCache();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        clearCache();
    }

    private void clearCache() {
        cache.clear();
    }
}
