package com.ixvino.android.utils.ui;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells a horizontal swipe: a press and release at least MIN_DISTANCE pixels
 * apart, more across than down. Subclasses override the swipe they act on.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {

	static final int MIN_DISTANCE = 100;
	protected Activity activity;
	private float downX, downY;

	public ActivitySwipeDetector(Activity activity) {
		this.activity = activity;
	}

	public void onRightToLeftSwipe() {
		Log.i(getClass().getName(), "Right to left swipe");
	}

	public void onLeftToRightSwipe() {
		Log.i(getClass().getName(), "Left to right swipe");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			if (Math.abs(deltaX) < MIN_DISTANCE || Math.abs(deltaX) <= Math.abs(event.getY() - downY))
				return false;
			if (deltaX < 0)
				onRightToLeftSwipe();
			else
				onLeftToRightSwipe();
			return true;
		}
		return false;
	}
}
