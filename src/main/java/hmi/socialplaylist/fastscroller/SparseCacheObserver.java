package hmi.socialplaylist.fastscroller;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

/**
 * Empties the cache given to the constructor whenever a() is called.
 */
class SparseCacheObserver extends RecyclerView.c_2 {
    private SparseIntArray cache;
    SparseCacheObserver(SparseIntArray cache) {
        this.cache = cache;
    }

    @Override
    public void a() {
        clearCache();
    }

    private void clearCache() {
        cache.clear();
    }
}
