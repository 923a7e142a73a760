package hmi.socialplaylist.fastscroller;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.simplecityapps.recyclerview_fastscroll.utils.Utils;

/**
 * The bubble beside the scroll handle that names the section the drag has reached. FastScroller
 * sets its look, shows it while a drag is on and places it with updateBounds.
 */
public class FastScrollPopup {

    private final FastScrollRecyclerView recyclerView;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Space between the bubble and the handle
    private final int margin;
    private final Rect bounds = new Rect();
    private String sectionName = "";
    private int minWidth;
    private int backgroundRadius;
    private boolean visible;

    public FastScrollPopup(Resources res, FastScrollRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        margin = Utils.toPixels(res, 8f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        recyclerView.invalidate(bounds);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        recyclerView.invalidate(bounds);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        recyclerView.invalidate(bounds);
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        recyclerView.invalidate(bounds);
    }

    public void setBackgroundRadius(int backgroundRadius) {
        this.backgroundRadius = backgroundRadius;
        recyclerView.invalidate(bounds);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        recyclerView.invalidate(bounds);
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            recyclerView.invalidate(bounds);
        }
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    /**
     * Places the bubble level with the handle top, kept inside the view, on the side of the handle
     * facing the list. Returns the area to redraw: where the bubble was and where it is now.
     */
    public Rect updateBounds(FastScrollRecyclerView rv, int handleY) {
        Rect dirty = new Rect(bounds);
        int size = Math.max(minWidth, (int) textPaint.measureText(sectionName) + 2 * margin);
        int left = Utils.isRtl(rv.getResources()) ? rv.getScrollBarWidth() + margin
                : rv.getWidth() - rv.getScrollBarWidth() - margin - size;
        int top = Math.max(0, Math.min(handleY, rv.getHeight() - size));
        bounds.set(left, top, left + size, top + size);
        dirty.union(bounds);
        return dirty;
    }

    public void draw(Canvas canvas) {
        if (visible && !sectionName.isEmpty()) {
            canvas.drawRoundRect(new RectF(bounds), backgroundRadius, backgroundRadius, backgroundPaint);
            // Centres the text on the bubble: the baseline sits half the glyph height below centre
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(sectionName, bounds.exactCenterX(), baseline, textPaint);
        }
    }
}
