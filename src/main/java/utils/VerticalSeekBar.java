/*
 * Turns the stock seek bar upright by swapping width and height in layout and rotating the canvas
 * when drawing. Touches are mapped so progress rises from bottom to top. Touch handling reports to
 * an optional SeekBarListener set through setListener.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Width and height are swapped so the bar is laid out vertically
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The base class measures with the specs swapped, then the result is swapped back so the
		// view takes its tall shape.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

	}

	protected void onDraw(Canvas canvas) {
		// Rotating by -90 degrees and shifting by the height places the horizontally drawn bar
		// inside the vertical bounds.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	SeekBarListener listener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(listener != null){
				handleTouch(event);
				listener.onStartTrackingTouch(this);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			handleTouch(event);
			break;

		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	// Progress grows from the bottom of the view towards the top
	public void handleTouch(MotionEvent event) {
		// With max 100 and height 400, a touch at y 100 gives 100 - 25 = 75. Touches above or
		// below the view give values outside 0..max; setProgress clamps its own value, but the
		// listener receives the unclamped figure.
		setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (listener != null) {
			listener.onProgressChanged(this, getMax() - (int) (getMax()* event.getY() / getHeight()), true);
		}
		
	}

	public void setListener(SeekBarListener listener) {
		this.listener = listener;
	}

	public static interface SeekBarListener {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser);

		public void onStartTrackingTouch(SeekBar seekBar);

		public void onStopTrackingTouch(SeekBar seekBar);
	}

	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Calling onSizeChanged again makes the base class recompute track and thumb placement in
		// the swapped dimensions, so progress set from code also moves the thumb.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

}
