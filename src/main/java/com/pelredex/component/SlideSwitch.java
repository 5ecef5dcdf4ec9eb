/*
 * Clickable two-state switch drawn as a rounded track with a white knob; a click flips the state,
 * redraws and tells the listener, while setState changes the state silently.
 */
package com.pelredex.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 两态开关：点击切换，打开为绿色，关闭为灰色。
 */
public class SlideSwitch extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	private boolean isOpen = false;
	private SlideListener mListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setSlideListener(SlideListener listener) {
		mListener = listener;
	}

	/**
	 * Does not call the listener, so restoring a state triggers neither open nor close.
	 */
	public void setState(boolean open) {
		isOpen = open;
		invalidate();
	}

	@Override
	public boolean performClick() {
		isOpen = !isOpen;
		invalidate();
		if (mListener != null) {
			if (isOpen) {
				mListener.open();
			} else {
				mListener.close();
			}
		}
		// super.performClick still runs any OnClickListener and reports whether one handled the
		// click.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size is 52x30dp, e.g. 156x90px at density 3, unless the measure specs force
		// otherwise.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		paint.setColor(isOpen ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob sits at the right end when open; with h=90, r=45 and the knob radius is 42,
		// centred at x=45 or w-45.
		canvas.drawCircle(isOpen ? w - r : r, r, r - 3, paint);
	}
}
