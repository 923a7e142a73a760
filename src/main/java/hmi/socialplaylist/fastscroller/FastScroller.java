package hmi.socialplaylist.fastscroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.simplecityapps.recyclerview_fastscroll.R;
import com.simplecityapps.recyclerview_fastscroll.utils.Utils;

/**
 * A drawer class that handles drawing/interaction with the scroll handle
 */
public class FastScroller {

    // Width of the scroll handle in pixels
    private int handleWidth;

    // Height of the scroll handle in pixels
    private int handleHeight;

    // Local handle bounding rectangle, not including inset
    private Rect handleRect = new Rect();

    // Rectangles used to compute the invalidated region without temporary allocations
    private Rect dirtyRect = new Rect();

    /**
     * Scratch rectangle for the new position, so the dirty region can be unioned without
     * allocating during scroll.
     */
    private Rect tempRect = new Rect();

    // Reference to the recycler view we will be interfacing with
    private FastScrollRecyclerView recyclerView;

    // Fast scroll handle paint, draws rect
    private Paint handlePaint;

    // Track paint, draws track rect
    private Paint trackPaint;

    // Offset of the handle due to animation, padding and inset effects
    private Point offset = new Point(0, 0);

    // Inset of the scroll handle
    private int handleInset;

    // Position of the scroll handle, in parent view coordinates
    private Point handlePosition = new Point(-1, -1);

    // The fastscroll popup
    private FastScrollPopup popup;

    // The relative Y position of the scroll by drag, used to adjust the handle to the touch position
    private int dragStartY;

    // Flag indicating whether we are dragging the scrollbar
    private boolean dragging;

    // Flag indicating the scroller should hide if not used
    private boolean autoHide = true;

    // Flag indicating status of hiding animation
    private boolean hideAnimating;

    // Flag indicating whether the handle switches color while dragging
    private boolean useActiveColor;

    // Colors used for active and inactive states
    private int activeColor = 0x79000000;

    /**
     * Default 0 until read from attributes. With useActiveColor, activeColor shows while idle and
     * inactiveColor while dragging.
     */
    private int inactiveColor;

    // Duration of autohide delay
    private int hideDelay = 1500;

    // Handle reference to hides fastscrollbar once autoHide delay has been reached
    private final Runnable hideRunnable;

    // Temporary offset animator
    private Animator offsetAnimator;

    /**
     * Reads styled attributes, then schedules the first auto-hide, so the handle slides out after
     * hideDelay unless a scroll shows it again.
     */
    public FastScroller(Context context, FastScrollRecyclerView rv, AttributeSet attrs) {
        Resources res = context.getResources();
        this.recyclerView = rv;

        popup = new FastScrollPopup(res, rv);

        // Initialize default dimensions
        handleHeight = Utils.toPixels(res, 48f);
        handleWidth = Utils.toPixels(res, 8f);
        // A negative inset grows the touch area. With a 48x8dp handle it becomes 96x56dp, which
        // makes the thin bar easier to grab.
        handleInset = Utils.toPixels(res, -24f);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Look for custom values in attrs
        Resources.Theme theme = context.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(
                attrs, R.styleable.FastScrollRecyclerView, 0, 0);

        // Each getter reads, by name, the attribute its index named in the library's earlier
        // array (the served version adds one, which shifts the indexes). Unset attributes fall
        // back to the defaults shown.
        try {
            autoHide = ta.getBoolean(R.styleable.FastScrollRecyclerView_fastScrollAutoHide, true);
            hideDelay = ta.getInteger(R.styleable.FastScrollRecyclerView_fastScrollAutoHideDelay, 1500);

            useActiveColor = ta.getBoolean(R.styleable.FastScrollRecyclerView_fastScrollEnableThumbInactiveColor, true);

            inactiveColor =
                    ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollThumbColor, 0x79000000);
            activeColor =
                    ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollThumbInactiveColor, 0x79000000);

            int trackColor =
                    ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollTrackColor, 0x28000000);

            int popupBackgroundColor =
                    ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollPopupBgColor, 0xFF000000);

            int popupTextColor =
                    ta.getColor(R.styleable.FastScrollRecyclerView_fastScrollPopupTextColor, 0xFFFFFFFF);

            int popupTextSize = ta.getDimensionPixelSize(R.styleable.FastScrollRecyclerView_fastScrollPopupTextSize,
                    Utils.toScreenPixels(res, 44f));

            int popupMinWidth = ta.getDimensionPixelSize(R.styleable.FastScrollRecyclerView_fastScrollPopupBackgroundSize,
                    Utils.toPixels(res, 88f));

            int popupRadius = ta.getInteger(R.styleable.FastScrollRecyclerView_fastScrollPopupPosition, 0);

            trackPaint.setColor(trackColor);
            handlePaint.setColor(useActiveColor ? activeColor : inactiveColor);

            popup.setBackgroundColor(popupBackgroundColor);
            popup.setTextColor(popupTextColor);
            popup.setTextSize(popupTextSize);
            popup.setMinWidth(popupMinWidth);
            popup.setBackgroundRadius(popupRadius);
        } finally {
            // The TypedArray is recycled even if a getter throws.
            ta.recycle();
        }

        // Slides the bar off by its own width: right in left-to-right layouts, left in
        // right-to-left ones. Skipped while dragging, so a held handle never hides.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!dragging) {
                    // Hide the scroll handler
                    if (offsetAnimator != null) {
                        offsetAnimator.cancel();
                    }

                    offsetAnimator = ObjectAnimator.ofInt(FastScroller.this, "offsetX",
                            (Utils.isRtl(recyclerView.getResources()) ? -1 : 1) * handleWidth);
                    offsetAnimator.setInterpolator(new android.support.v4.view.animation.FastOutLinearInInterpolator());
                    offsetAnimator.setDuration(200);
                    offsetAnimator.start();
                }
            }
        };

        // Every call of this override brings the scroller back, except in the layout editor.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!FastScroller.this.recyclerView.isInEditMode()) {
                    show();
                }
            }
        });

        // Try to hide FastScroller immediately
        if (autoHide) {
            scheduleHide();
        }
    }

    /**
     * Rebuilds handleRect from the current position each call. The grown inset lets touches just
     * beside the handle count.
     */
    private boolean isInHandle(int x, int y) {
        handleRect.set(handlePosition.x, handlePosition.y,
                handlePosition.x + handleWidth, handlePosition.y + handleHeight);
        handleRect.inset(handleInset, handleInset);

        return handleRect.contains(x, y);
    }

    public int getHandleHeight() {
        return handleHeight;
    }

    /**
     * Set the handle color
     *
     * @param color Color int
     */
    public void setHandleColor(int color) {
        handlePaint.setColor(color);
        // Repaints only the region last marked in dirtyRect.
        recyclerView.invalidate(dirtyRect);
    }

    /**
     * Set the position of the handle, in parent view coordinates
     */
    public void setHandlePosition(int x, int y) {
        // An unchanged position returns early so no redundant invalidate is posted.
        if (handlePosition.x == x && handlePosition.y == y) {
            return;
        }

        // Mark the previous handle position as dirty
        dirtyRect.set(handlePosition.x + offset.x, offset.y,
                handlePosition.x + offset.x + handleWidth, recyclerView.getHeight() + offset.y);

        handlePosition.set(x, y);

        // Mark the new handle position as dirty
        tempRect.set(handlePosition.x + offset.x, offset.y,
                handlePosition.x + offset.x + handleWidth, recyclerView.getHeight() + offset.y);
        dirtyRect.union(tempRect);

        recyclerView.invalidate(dirtyRect);
    }

    /**
     * Draw the fastscroll handle
     */
    public void draw(Canvas canvas) {
        // The position starts at (-1, -1), so nothing is drawn until a real position has been set.
        if (handlePosition.x >= 0 && handlePosition.y >= 0) {
            // Draw scroll track
            canvas.drawRect(handlePosition.x + offset.x, offset.y,
                    handlePosition.x + offset.x + handleWidth, recyclerView.getHeight() + offset.y, trackPaint);
            // Draw  scroll handle
            canvas.drawRect(handlePosition.x + offset.x, handlePosition.y + offset.y,
                    handlePosition.x + offset.x + handleWidth, handlePosition.y + offset.y + handleHeight, handlePaint);

            // Delegate the popup view
            popup.draw(canvas);
        }
    }

    /**
     * Set the typeface relative to this drawer
     *
     * @param tf Typeface object
     */
    public void setTypeface(Typeface tf) {
        popup.setTypeface(tf);
    }

    /**
     * Handles MotionEvent for FastScrollRecyclerView move events
     *
     * @param event   the touch event
     * @param x       Absolute X position of the move event
     * @param y       Absolute Y position of the move event
     * @param yOffset Current Y offset of scroller
     */
    public void onTouchEvent(MotionEvent event, int x, int y, int yOffset, ScrollDragListener listener) {
        // The touch slop comes from the platform, so the drag threshold scales with screen
        // density.
        ViewConfiguration config = ViewConfiguration.get(recyclerView.getContext());

        int action = event.getAction();
        int lastY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Keep track of the down positions
                if (isInHandle(x, y)) {
                    // Distance from the handle top to the finger, so the handle does not jump to
                    // the touch point.
                    dragStartY = y - handlePosition.y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragStartY = 0;

                // onDragEnd and popup hiding happen only if a drag actually started. A plain tap
                // resets just dragStartY and the color.
                if (dragging) {
                    dragging = false;
                    popup.setVisible(false);

                    if (listener != null) {
                        listener.onDragEnd();
                    }
                }

                if (useActiveColor) {
                    handlePaint.setColor(activeColor);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only inside the grown handle area and after the event Y has moved
                // past the touch slop from y.
                if (!dragging && isInHandle(x, y) &&
                        Math.abs(lastY - y) > config.getScaledTouchSlop()) {
                    // Keep the parent from intercepting touch events
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);

                    dragging = true;
                    dragStartY += yOffset - y;

                    // Show popup
                    popup.setVisible(true);

                    if (listener != null) {
                        listener.onDragStart();
                    }

                    if (useActiveColor) {
                        handlePaint.setColor(inactiveColor);
                    }
                }

                if (dragging) {
                    // Update the fastscroller section name at this touch position
                    int top = 0;
                    int bottom = recyclerView.getHeight() - handleHeight;
                    // Clamped to [0, height - handleHeight]. For a 1000px view and a 48px handle,
                    // a value of 476 gives 476/952 = 0.5 as the fraction passed to getSectionName.
                    float boundedY = (float) Math.max(top, Math.min(bottom, lastY - dragStartY));
                    String sectionName =
                            recyclerView.getSectionName((boundedY - top) / (bottom - top));
                    popup.setSectionName(sectionName);
                    // The popup stays hidden while the section name is empty.
                    popup.setVisible(!sectionName.isEmpty());
                    recyclerView.invalidate(
                            popup.updateBounds(recyclerView, handlePosition.y));
                }
                break;
        }
    }

    /**
     * Show the scroller
     */
    public void show() {
        // The flag is true while the 150ms show animation runs, so repeated scroll events do not
        // restart it. Both cancel and end clear it.
        if (!hideAnimating) {
            // Stop other animations
            if (offsetAnimator != null) {
                offsetAnimator.cancel();
            }

            offsetAnimator = ObjectAnimator.ofInt(this, "offsetX", 0);
            offsetAnimator.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
            offsetAnimator.setDuration(150);
            offsetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    hideAnimating = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideAnimating = false;
                }
            });

            hideAnimating = true;
            offsetAnimator.start();
        }

        // Each show pushes the hide deadline back by hideDelay.
        if (autoHide) {
            scheduleHide();
        } else {
            cancelHide();
        }
    }

    /**
     * Schedule the scroller to hide
     */
    protected void scheduleHide() {
        if (recyclerView != null) {
            // Only one hide is ever pending, because any earlier one is removed before posting.
            cancelHide();
            recyclerView.postDelayed(hideRunnable, hideDelay);
        }
    }

    /**
     * Cancel timed hide
     */
    protected void cancelHide() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(hideRunnable);
        }
    }

    public int getHandleWidth() {
        return handleWidth;
    }

    /**
     * ObjectAnimator finds the "offsetX" property by name through reflection, so these accessors
     * must keep their names and not be stripped.
     */
    @Keep
    public int getOffsetX() {
        return offset.x;
    }

    @Keep
    public void setOffsetX(int offsetX) {
        setOffset(offsetX, offset.y);
    }

    ////////////////////// PUBLIC API //////////////////////////////////////////////////////////////////////////////////

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;

        if (autoHide) {
            scheduleHide();
        } else {
            cancelHide();
        }
    }

    public void setTrackColor(int trackColor) {
        trackPaint.setColor(trackColor);
        recyclerView.invalidate(dirtyRect);
    }

    public void setOffset(int x, int y) {
        if (offset.x == x && offset.y == y) {
            return;
        }

        // Marks the old and the new track column so the slide animation leaves no stale pixels.
        dirtyRect.set(handlePosition.x + offset.x, offset.y,
                handlePosition.x + offset.x + handleWidth, recyclerView.getHeight() + offset.y);

        offset.set(x, y);

        tempRect.set(handlePosition.x + offset.x, offset.y,
                handlePosition.x + offset.x + handleWidth, recyclerView.getHeight() + offset.y);
        dirtyRect.union(tempRect);

        recyclerView.invalidate(dirtyRect);
    }

    /**
     * Sets whether the handle switches color while dragging
     * <p/>
     * If set true, the handle uses the active color while not dragging,
     * otherwise it uses the inactive color
     */
    public void setUseActiveColor(boolean useActiveColor) {
        this.useActiveColor = useActiveColor;
        // Applies the idle color immediately.
        handlePaint.setColor(this.useActiveColor ? activeColor : inactiveColor);
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setHideDelay(int hideDelay) {
        // A new delay restarts the countdown from now.
        this.hideDelay = hideDelay;
        if (autoHide) {
            scheduleHide();
        }
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        // Setting an active color also turns on color switching.
        setUseActiveColor(true);
    }

    public void setPopupBackgroundColor(int backgroundColor) {
        popup.setBackgroundColor(backgroundColor);
    }

    public void setPopupTextColor(int textColor) {
        popup.setTextColor(textColor);
    }

    public void setPopupTextSize(int textSize) {
        popup.setTextSize(textSize);
    }

    public void setPopupBackgroundRadius(int backgroundRadius) {
        popup.setBackgroundRadius(backgroundRadius);
    }
}
