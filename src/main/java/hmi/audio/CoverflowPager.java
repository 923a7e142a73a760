/*
 * ViewPager that also serves as its own PageTransformer: it shrinks each page and shifts it by the
 * page's distance from the pager's center to give a cover-flow look, and it declines touches while
 * it has no pages.
 */
package hmi.audio;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

public class CoverflowPager extends ViewPager implements ViewPager.PageTransformer {

	private int translationFactor;
	private ViewPager parentPager;

	public CoverflowPager(Context context, int translationFactor) {
		super(context);
		// The constructor argument is in dp; dpToPx converts it and rounds to pixels, e.g. 20 dp
		// at density 2.75 gives 55.
		this.translationFactor = dpToPx(context, translationFactor);
	}

	@Override
	public void transformPage(View page, float position) {


		if (parentPager == null) {
			parentPager = (ViewPager) page.getParent();
		}

		// Distance of the page center from the pager center, in pager widths, times 0.28. With a
		// 1000 px pager, a page one full width to the right gives 0.28, so it scales to 0.72 and
		// shifts left by 0.28 of translationFactor.
		float relActivePos = 0.28f *
				(page.getLeft()
						- parentPager.getScrollX()
						+ page.getMeasuredWidth() / 2
						- parentPager.getMeasuredWidth() / 2)
				/ parentPager.getMeasuredWidth();

		float scale = 1 - Math.abs(relActivePos);
		if (scale > 0) {
			page.setScaleX(scale);
			page.setScaleY(scale);
			page.setTranslationX(-translationFactor * relActivePos);
		}

		// Elevation follows scale, so the centered page is drawn on top of its neighbours.
		ViewCompat.setElevation(page, scale);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Current item 0 with no child views means an empty pager, which then lets touches pass
		// through.
		return (getCurrentItem() == 0 && getChildCount() == 0) ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (getCurrentItem() == 0 && getChildCount() == 0) ? false : super.onTouchEvent(ev);
	}

	private int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
