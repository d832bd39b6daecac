/*
 * A WebView whose three constructors all pass their context through fixContext first. On API
 * levels 21 and 22 the view is built with a context from createConfigurationContext and a new,
 * empty Configuration; on any other level the given context is used unchanged.
 */
package com.ZenveLix.Game2048.items;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {
	public LollipopFixedWebView(Context context) {
		super(fixContext(context));
	}

	private static Context fixContext(Context context) {
		final int sdk = Build.VERSION. SDK_INT;
		if (sdk == Build.VERSION_CODES.LOLLIPOP || sdk == Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				return context.createConfigurationContext(new Configuration());
			}
		}
		return context;
	}

	public LollipopFixedWebView(Context context, AttributeSet attrs) {
		super(fixContext(context), attrs);
	}

	public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(fixContext(context), attrs, defStyleAttr);
	}
}
