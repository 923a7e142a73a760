package hmi.socialplaylist.fastscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.simplecityapps.recyclerview_fastscroll.utils.Utils;

/**
 * Vertical list with a draggable scroll handle (FastScroller). While the handle is dragged the
 * list jumps to the same fraction of its length and the popup shows the adapter's
 * PopupTextProvider text for that row. Rows are taken to be of one height, and the layout
 * manager is a LinearLayoutManager.
 */
public class FastScrollRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {

    private final FastScroller scroller;
    private final ScrollMetrics metrics = new ScrollMetrics();
    private int downX;
    private int downY;
    private int lastY;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new FastScroller(context, this, attrs);
        addOnItemTouchListener(this);
    }

    public int getScrollBarWidth() {
        return scroller.getHandleWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent ev) {
        handleTouch(ev);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Hands the touch to the scroller with the down position and the last Y; the list keeps the
     * touch unless the handle is being dragged.
     */
    private boolean handleTouch(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = y;
                break;
        }
        scroller.onTouchEvent(ev, downX, downY, lastY, null);
        return scroller.isDragging();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        updateHandle();
        scroller.draw(canvas);
    }

    /**
     * Reads the first shown row into metrics: its position, its top and the row height. False
     * when nothing is shown.
     */
    private boolean readMetrics() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0 || getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(0);
        metrics.first = getChildAdapterPosition(child);
        metrics.second = getLayoutManager().getDecoratedTop(child);
        metrics.third = getLayoutManager().getDecoratedBottom(child) - metrics.second;
        return metrics.first != NO_POSITION && metrics.third > 0;
    }

    /**
     * Rows beyond one screen, in pixels; 0 or less when all rows fit.
     */
    private int getScrollableHeight() {
        return getAdapter().getItemCount() * metrics.third - (getHeight() - getPaddingTop() - getPaddingBottom());
    }

    /**
     * Puts the handle at the same fraction of the track as the list is scrolled, at the right
     * edge (left in right-to-left layouts). A list that fits on one screen shows no handle.
     */
    private void updateHandle() {
        if (!readMetrics() || getScrollableHeight() <= 0) {
            scroller.setHandlePosition(-1, -1);
            return;
        }
        int scrolled = metrics.first * metrics.third + getPaddingTop() - metrics.second;
        int track = getHeight() - scroller.getHandleHeight();
        int y = (int) ((long) Math.min(scrolled, getScrollableHeight()) * track / getScrollableHeight());
        int x = Utils.isRtl(getResources()) ? 0 : getWidth() - scroller.getHandleWidth();
        scroller.setHandlePosition(x, y);
    }

    /**
     * Scrolls to the given fraction (0 to 1) of the list and returns the popup text of the row
     * there, or "" when the adapter gives none.
     */
    public String getSectionName(float fraction) {
        if (!readMetrics()) {
            return "";
        }
        int offset = (int) (fraction * Math.max(0, getScrollableHeight()));
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(offset / metrics.third, -(offset % metrics.third));
        int position = Math.min(getAdapter().getItemCount() - 1, (int) (fraction * getAdapter().getItemCount()));
        return getAdapter() instanceof PopupTextProvider ? ((PopupTextProvider) getAdapter()).getText(position) : "";
    }
}
