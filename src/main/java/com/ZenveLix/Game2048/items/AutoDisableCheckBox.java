package com.ZenveLix.Game2048.items;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Each time the box is made visible it hides itself again 5000 ms later; showing it again starts
 * the 5000 ms anew. The delayed GONE call does not start another timer, because only VISIBLE does.
 */
public class AutoDisableCheckBox extends AppCompatCheckBox {
	private final Handler hideHandler = new Handler();

	public AutoDisableCheckBox(Context context) {
		super(context);
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			hideHandler.removeCallbacksAndMessages(null);
			hideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.GONE);
				}

			}, 5000);
		}
		super.setVisibility(visibility);
	}

	public AutoDisableCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoDisableCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
