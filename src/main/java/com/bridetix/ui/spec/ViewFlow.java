/*
 * Lays every adapter page out one view width apart and shows one page by scrolling the group
 * itself; mCurrentScreen is the page the scroll settles on. Touches are taken from the children
 * only for a clear sideways drag that no banner has claimed. The drag moves by hand within the
 * span of the pages, then the Scroller settles it by a quarter-width rule. setFlowIndicator links
 * the indicator both ways, and it then hears every scroll and every page change.
 */
package com.bridetix.ui.spec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.bridetix.unit.consts.global;

/**
 * Horizontal pager over an Adapter. All pages are added at once, side by side; a swipe moves one
 * page, and the indicator hears of every scroll and page change. A swipe that starts on a banner
 * (global.___isbesil) is left to the banner.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private FlowIndicator mIndicator;
	private Scroller mScroller;
	private int mCurrentScreen = 0;
	private int mTouchSlop;
	private float mDownX, mDownY, mLastMotionX;
	private boolean mDragging = false;

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		// A new adapter goes back to the first page, so the indicator is told about page 0.
		mCurrentScreen = 0;
		scrollTo(0, 0);
		notifySwitched();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// Registers this view with the indicator and tells it the current page at once, so it is
		// right before any switch happens.
		mIndicator.setViewFlow(this);
		notifySwitched();
	}

	public void setSelection(int position) {
		snapToScreen(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every page gets exactly the size of the group.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i spans i*width to (i+1)*width; for example, with width 1080, page 2 starts at
			// 2160.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a relayout, jumps to the current page only while no settle is running, so a size
		// change keeps the page without cutting an animation short.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// a new gesture: a banner under the finger claims it again on its own touch down
			global.___isbesil = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// A drag must pass the touch slop and move more sideways than up or down, so vertical
			// scrolling inside a page stays with the page.
			if (!global.___isbesil && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		default:
			// Up and cancel end any interception.
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = x;
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Used when no child took the down: the drag starts here once the finger passes the
			// slop.
			if (!mDragging && !global.___isbesil && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				int max = (getChildCount() - 1) * getWidth();
				// Kept between the first and last page; three pages at width 1080 allow 0..2160.
				int to = Math.max(0, Math.min(max, getScrollX() + (int) (mLastMotionX - x)));
				scrollTo(to, 0);
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				float moved = x - mDownX;
				// More than a quarter width to the left goes to the next page, to the right to the
				// previous one, and otherwise back. At width 1080 the limit is 270 px, so a 300 px
				// move to the left turns the page.
				if (moved < -getWidth() / 4) {
					snapToScreen(mCurrentScreen + 1);
				} else if (moved > getWidth() / 4) {
					snapToScreen(mCurrentScreen - 1);
				} else {
					snapToScreen(mCurrentScreen);
				}
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(mCurrentScreen);
			mDragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		// Any index is clamped to a real page; the animation lasts one ms per pixel, at most 500
		// ms.
		screen = Math.max(0, Math.min(getChildCount() - 1, screen));
		int dx = screen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(500, Math.abs(dx)));
		boolean changed = screen != mCurrentScreen;
		mCurrentScreen = screen;
		invalidate();
		// The indicator hears only real page changes.
		if (changed) {
			notifySwitched();
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's position and asks for another frame until the settle
		// is finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void notifySwitched() {
		// Skipped while the requested page does not exist yet.
		if (mIndicator != null && getChildCount() > mCurrentScreen) {
			mIndicator.onSwitched(getChildAt(mCurrentScreen), mCurrentScreen);
		}
	}
}
