/*
 * A runnable re-posts itself every 300 ms while the stop flag is clear, advancing the lit dot and
 * asking for a redraw; onDraw reads the same flag and index. startAnimation and clearAnimation
 * change the flag and the posted runnable together. Detaching from the window removes the chain,
 * and reattaching resumes it.
 */
package com.telraria.magicbox.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Working" indicator of a product tile: three dots, lit one after another while animating.
 */
public class AnimatedDotsView extends View {

	private static final int DOTS = 3;
	private static final long STEP_MS = 300;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int litDot;
	private boolean stop = true;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// A step that runs after stop is set ends the chain here rather than posting again.
			if (stop) {
				return;
			}
			litDot = (litDot + 1) % DOTS;
			invalidate();
			postDelayed(this, STEP_MS);
		}
	};

	public AnimatedDotsView(Context context) {
		super(context);
	}

	public AnimatedDotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts (or restarts) lighting the dots in turn. */
	public void startAnimation() {
		// Removing any pending step first keeps a restart from running two chains at twice the
		// speed.
		removeCallbacks(step);
		stop = false;
		litDot = 0;
		invalidate();
		postDelayed(step, STEP_MS);
	}

	/** Stops the dots. */
	@Override
	public void clearAnimation() {
		super.clearAnimation();
		stop = true;
		removeCallbacks(step);
		invalidate();
	}

	/** True while the dots are not animating. */
	public boolean isStop() {
		return stop;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!stop) {
			removeCallbacks(step);
			postDelayed(step, STEP_MS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With width 90 and height 20: cell 30, radius min(30, 20)/4 = 5, centres at x 15, 45 and
		// 75.
		float cell = getWidth() / (float) DOTS;
		float radius = Math.min(cell, getHeight()) / 4f;
		for (int i = 0; i < DOTS; i++) {
			paint.setColor(!stop && i == litDot ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
