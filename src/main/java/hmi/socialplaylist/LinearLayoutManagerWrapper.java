/*
 * Extends LinearLayoutManager so that an exception thrown while laying out children is caught and
 * logged instead of leaving the layout pass. A successful layout returns at once and logs nothing.
 */
package hmi.socialplaylist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {
    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        String message = "";
        try {
            super.onLayoutChildren(recycler, state);
            // Returning here skips the log call, so only failures are logged.
            return;
        } catch (IndexOutOfBoundsException e) {
            message = e.getMessage();
        } catch (Exception e) {
            message = e.getMessage();
        }
        // String.valueOf turns a null exception message into the text "null", so Log.e always
        // receives a string.
        Log.e("LinearLayoutManager", String.valueOf(message));
    }
}
