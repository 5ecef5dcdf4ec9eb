/*
 * Pull-to-refresh container: a zero-height header TextView sits above the wrapped list, and
 * touches from both go through handleTouch. Dragging down with the list at its top grows the
 * header through pull and release states. Lifting past the threshold starts a refresh and calls
 * the listener, and touches are ignored until the caller calls finishRefreshing. That call
 * collapses the header and records the refresh time per id in SharedPreferences.
 */
package com.pelredex.component;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件：在XML中包住一个ListView，头部在代码中加在列表之上。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * Pull means the header is shown but shorter than headerHeight; release means it is at least
	 * headerHeight, so lifting starts a refresh.
	 */
	private static final int STATUS_NONE = 0;
	private static final int STATUS_PULL = 1;
	private static final int STATUS_RELEASE = 2;
	private static final int STATUS_REFRESHING = 3;

	private TextView header;
	private AbsListView list;
	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	/**
	 * Suffix of the preference key, so lists with different ids keep separate last-update times;
	 * -1 until setOnRefreshListener.
	 */
	private int mId = -1;
	private int headerHeight;
	private int status = STATUS_NONE;
	private float yDown = -1;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Refresh threshold and header height while refreshing: 60dp, e.g. 120px at density 2.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		updateHeaderView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header took index 0 in the constructor, so the list inflated from XML is child 1 and
		// must be an AbsListView.
		list = (AbsListView) getChildAt(1);
		list.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(event);
			}
		});
	}

	// 列表自身不接收的触摸（例如列表还没有尺寸时）由这里处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming ACTION_DOWN makes this layout receive the rest of the gesture.
		return handleTouch(event) || event.getAction() == MotionEvent.ACTION_DOWN;
	}

	private boolean isAtTop() {
		// An empty list, or no list yet, counts as at the top, so pulling still works.
		View first = list == null ? null : list.getChildAt(0);
		return first == null || (list.getFirstVisiblePosition() == 0
				&& first.getTop() >= list.getPaddingTop());
	}

	private boolean handleTouch(MotionEvent event) {
		if (status == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// While idle and scrolled down, keep moving the start point so the pull distance
			// counts from where the list reaches its top.
			if (yDown < 0 || (status == STATUS_NONE && !isAtTop())) {
				yDown = event.getRawY();
				return false;
			}
			int distance = (int) (event.getRawY() - yDown);
			// Upward drags before any pull are left to the list for normal scrolling.
			if (distance <= 0 && status == STATUS_NONE) {
				return false;
			}
			if (status == STATUS_NONE && list != null) {
				// 取消列表自身的按下和长按
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				list.onTouchEvent(cancel);
				cancel.recycle();
			}
			// With headerHeight 120, dragging 150px gives release and a 150px header, and 80px
			// gives pull; dragging back above the start keeps pull with height 0.
			status = distance >= headerHeight ? STATUS_RELEASE : STATUS_PULL;
			setHeaderHeight(Math.max(distance, 0));
			updateHeaderView();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			yDown = -1;
			// CANCEL in the release state does not refresh; it falls through and resets.
			if (status == STATUS_RELEASE && event.getAction() == MotionEvent.ACTION_UP) {
				status = STATUS_REFRESHING;
				setHeaderHeight(headerHeight);
				updateHeaderView();
				if (mListener != null) {
					mListener.onRefresh();
				}
				return true;
			}
			if (status != STATUS_NONE) {
				finishRefreshing();
				return true;
			}
			return false;
		}
		return false;
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		updateHeaderView();
	}

	public void updateHeaderView() {
		String text;
		if (status == STATUS_REFRESHING) {
			text = "正在刷新…";
		} else if (status == STATUS_RELEASE) {
			text = "释放立即刷新";
		} else {
			text = "下拉可以刷新";
		}
		long time = preferences.getLong("updated_at" + mId, -1);
		header.setText(text + "\n" + (time < 0 ? "暂未更新过" : "上次更新于 "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time))));
	}

	public void finishRefreshing() {
		// Only a refresh that actually ran stores a time; cancelled pulls just collapse the
		// header.
		if (status == STATUS_REFRESHING) {
			preferences.edit().putLong("updated_at" + mId, System.currentTimeMillis()).commit();
		}
		status = STATUS_NONE;
		setHeaderHeight(0);
		updateHeaderView();
	}

	public boolean isRefresh() {
		return status == STATUS_REFRESHING;
	}
}
