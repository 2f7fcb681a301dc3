package com.renlanix.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the SDK's widgets show their pages in.
 */
public class WebEngine extends WebView {
	public WebEngine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
