package hmi.navigation;

import android.view.View;

/**
 * This interface is used for handling onItemClick interaction
 */
public interface ItemClickListener {

    /**
     * This method is invoked when item is clicked.
     * @param view view of list item.
     * @param position of list item.
     */
    void onItemClick(View view, int position);
}
