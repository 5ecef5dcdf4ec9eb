/*
 * Horizontal scroller used as a side menu: the menu pane gets the screen width minus 80dp and the
 * content pane the full screen width. So scrollX 0 shows the menu and scrollX menuWidth shows only
 * content. On release it snaps to the nearer side. Every state change from openMenu, closeMenu or
 * toggle, plus the first layout, is reported to the listener.
 */
package com.pelredex.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：唯一的子View是水平的LinearLayout，依次放菜单和内容。
 * 关闭时滚动到菜单宽度处，打开时滚动到0。
 */
public class SlidingMenu extends HorizontalScrollView {

	public interface OnMenuStateChanged {
		// true 表示菜单打开
		void onChanged(boolean state);
	}

	private int screenWidth;
	private int menuWidth;
	private boolean isOpen = false;
	private boolean laidOut = false;
	private OnMenuStateChanged mListener;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// E.g. 1080px wide at density 3 gives 1080 - 240 = 840px, leaving an 80dp strip of content
		// visible when open.
		menuWidth = screenWidth - (int) (80 * getResources().getDisplayMetrics().density);
		setHorizontalScrollBarEnabled(false);
	}

	public void setMenuListener(OnMenuStateChanged listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Widths are forced on the wrapper's first two children before measuring, so the wrapper
		// must have at least two.
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only the first layout applies the initial position and reports it; later layouts keep
		// the current scroll.
		if (!laidOut) {
			laidOut = true;
			scrollTo(isOpen ? 0 : menuWidth, 0);
			notifyState();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// With menuWidth 840, a release at scrollX under 420 opens the menu and 420 or more
			// closes it.
			boolean open = getScrollX() < menuWidth / 2;
			// If the state is unchanged, it only snaps back and does not notify the listener.
			if (open == isOpen) {
				scrollTo(open ? 0 : menuWidth, 0);
			} else if (open) {
				openMenu();
			} else {
				closeMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		isOpen = true;
		scrollTo(0, 0);
		notifyState();
	}

	public void closeMenu() {
		isOpen = false;
		scrollTo(menuWidth, 0);
		notifyState();
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private void notifyState() {
		if (mListener != null) {
			mListener.onChanged(isOpen);
		}
	}
}
