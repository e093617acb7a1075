/*
 * Maps an int position in [min, max] to the x of a knob drawn across the view's width and back,
 * and redraws whenever the position or a drawable changes. Touches drive moveTo, which updates pos
 * and tells the listener; a drag is bracketed by onPositionChangeStart on press and
 * onPositionChangeCompleted on release or cancel.
 */
package com.renlatia.maketones.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider over whole seconds: the bar, the part of it up to the knob, and the knob,
 * which is dragged between min and max.
 */
public class Slider extends View {

	public interface OnPositionChangedListener {
		void onPositionChanged(Slider slider, int oldPos, int newPos);
		void onPositionChangeStart();
		void onPositionChangeCompleted(int pos);
	}

	/**
	 * Public fields: setting them directly skips the clamping of setPosition, and no redraw is
	 * requested.
	 */
	public int min = 0;
	public int max = 100;
	public int pos = 0;

	private Drawable background;
	private Drawable backgroundProgress;
	private Drawable knob;
	private OnPositionChangedListener listener;

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		// Clamped, e.g. min 0, max 100 and position 150 give 100; unlike a touch, this does not
		// notify the listener.
		pos = Math.max(min, Math.min(max, position));
		invalidate();
	}

	public void setBackground(Drawable background) {
		this.background = background;
		invalidate();
	}

	public void setBackgroundProgress(Drawable backgroundProgress) {
		this.backgroundProgress = backgroundProgress;
		invalidate();
	}

	public void setKnob(Drawable knob) {
		this.knob = knob;
		invalidate();
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		this.listener = listener;
	}

	private int knobWidth() {
		// The knob's own width, or the view's height for a knob without one, never wider than the
		// view; 0 when there is no knob.
		return knob == null ? 0 : Math.min(knob.getIntrinsicWidth() > 0 ? knob.getIntrinsicWidth() : getHeight(), getWidth());
	}

	/** The x of the knob's left edge for a position. */
	private int positionToX(int position) {
		int range = max - min;
		// The knob travels over the width minus its own width, e.g. width 300, knob 20, range 0 to
		// 100 and position 50 give 50 * 280 / 100 = 140; the long keeps the product from
		// overflowing, and an empty range pins the knob at 0.
		return range <= 0 ? 0 : (int) ((long) (position - min) * (getWidth() - knobWidth()) / range);
	}

	private int xToPosition(float x) {
		int track = getWidth() - knobWidth();
		if (track <= 0) return min;
		// Subtracting half the knob makes the touch point the knob's centre, e.g. with the sizes
		// above x = 150 gives (150 - 10) * 100 / 280 = 50.
		int position = min + Math.round((x - knobWidth() / 2f) * (max - min) / track);
		return Math.max(min, Math.min(max, position));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		int knobX = positionToX(pos);
		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		}
		if (backgroundProgress != null) {
			// The progress part runs to the knob's centre.
			backgroundProgress.setBounds(0, 0, knobX + knobWidth() / 2, height);
			backgroundProgress.draw(canvas);
		}
		if (knob != null) {
			knob.setState(isPressed() ? new int[] {android.R.attr.state_pressed} : new int[0]);
			knob.setBounds(knobX, 0, knobX + knobWidth(), height);
			knob.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (listener != null) listener.onPositionChangeStart();
			// A tap jumps the knob to the touched point; a drag is not required.
			moveTo(xToPosition(event.getX()));
			return true;
		case MotionEvent.ACTION_MOVE:
			moveTo(xToPosition(event.getX()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pressed is cleared before the final move so the knob is drawn in its normal state,
			// and the completed callback gets the position after that move.
			setPressed(false);
			moveTo(xToPosition(event.getX()));
			if (listener != null) listener.onPositionChangeCompleted(pos);
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveTo(int newPos) {
		int oldPos = pos;
		// An unchanged position sends no callback, so listeners hear only real moves.
		if (newPos == oldPos) return;
		pos = newPos;
		invalidate();
		if (listener != null) listener.onPositionChanged(this, oldPos, newPos);
	}
}
