/*
 * A floating action button that the user can drag inside its parent and still tap. Each
 * constructor registers the button as its own touch listener. On down it records the raw touch
 * point and the offset from there to the view's position. On move it places the view at the raw
 * point plus that offset, kept inside the parent. On up it fades to 40% opacity and counts the
 * gesture as a click only if the finger moved less than 10 pixels on both axes.
 */
package com.ZenveLix.Game2048.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class NewsMovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {


	/**
	 * The view's position minus the touch point at down, so the button keeps its place under the
	 * finger instead of jumping to it.
	 */
	private float offsetX;
	private float offsetY;

	/**
	 * Raw screen position at down, used on up to tell a tap from a drag.
	 */
	private float downRawX;
	private float downRawY;
	public NewsMovableFloatingActionButton(Context context) {
		super(context);
		initTouchListener();
	}

	private void initTouchListener() {
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float dX;
		float dY;
		float newX;
		float newY;

		final int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			view.setAlpha(1f);
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			dX = view.getX() - downRawX;
			dY = view.getY() - downRawY;
			offsetX = dX;
			offsetY = dY;
			return true;

		} else if (action == MotionEvent.ACTION_MOVE) {
			view.setAlpha(1f);
			int viewWidth = view.getWidth();
			int viewHeight = view.getHeight();

			View viewParent = (View) view.getParent();
			int parentWidth = viewParent.getWidth();
			int parentHeight = viewParent.getHeight();

			newX = event.getRawX() + offsetX;
			newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
			newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

			newY = event.getRawY() + offsetY;
			newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
			newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

			// A zero duration moves the view straight to the new position on each move event.
			view.animate()
				.x(newX)
				.y(newY)
				.setDuration(0)
				.start();

			return true;
		} else if (action == MotionEvent.ACTION_UP) {
			view.setAlpha(.4f);
			float upRawX = event.getRawX();
			float upRawY = event.getRawY();

			float upDX = upRawX - downRawX;
			float upDY = upRawY - downRawY;

			// For example, down at x 100 and up at x 108 differ by 8, under 10, so it is a click;
			// up at x 112 is a drag and is consumed.
			if (Math.abs(upDX) < 10 && Math.abs(upDY) < 10) {
				return performClick();
			} else {
				return true;
			}
		}

		// Any other action, such as cancel, goes to the button's own touch handling.
		return super.onTouchEvent(event);
	}

	public NewsMovableFloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchListener();

	}

	public NewsMovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTouchListener();

	}
}
