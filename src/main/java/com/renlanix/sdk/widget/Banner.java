/*
 * Shows an ad inside this web view for the ad unit read from the layout attribute, and requests it
 * as soon as the view is built. Each request for that unit's ad URL first adds a "loading..." text
 * over the view. The WebClient callbacks remove that text when loading finishes, when no ad is
 * available, or on error. An error while online triggers a retry ten seconds later, with at most
 * two retries until a successful load resets the count. An error while offline waits for a
 * connectivity broadcast instead.
 */
package com.renlanix.sdk.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlanix.sdk.Log;
import com.renlanix.sdk.R;

public class Banner extends WebEngine {

	protected static final String TAG = Banner.class.getSimpleName();

	private BannerConfig config = new BannerConfig();
	private WebClient webClient;
	private View loadIndicator;
	/**
	 * Counts consecutive errors seen while a connection exists, and onFinishedLoading sets it back
	 * to zero.
	 */
	private int errorCounter = 0;
	
	@SuppressLint("SetJavaScriptEnabled")
	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "creating banner...check load");
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Banner, 0, 0);
		try {
			// Uses 407379 when the attribute is absent. The finally block recycles the TypedArray
			// even if reading it throws.
			config.setAdUnitId(a.getInteger(R.styleable.Banner_adUnitId1, 407379));
		} finally {
			a.recycle();
		}
		getSettings().setJavaScriptEnabled(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setLoadsImagesAutomatically(true);
		webClient = new WebClient(new WebEventListener() {
			
			@Override
			public void onNoAdAvailable() {
				Log.d(TAG, "no ad available");
				removeLoadIndicator();
			}
			
			@Override
			public void onFinishedLoading() {
				errorCounter = 0;
				removeLoadIndicator();
			}
			
			@Override
			public void onError() {
				resolveError();
			}
			
			@Override
			public void onDone() {
			}

			@Override
			public void onForwarded() {
			}
		});
		setWebViewClient(webClient);
		// The first ad request goes out during construction, so inflating the view is enough to
		// start loading.
		startLoading();
	}

	public void startLoading() {
		loadUrl("https://ad.adserver.example/ma/1.0/arh?auid=" + config.getAdUnitId());
	}

	private void removeLoadIndicator() {
		if (loadIndicator != null) {
			Log.d(TAG, "removeLoadIndicator");
			loadIndicator.setVisibility(View.GONE);
			removeView(loadIndicator);
			loadIndicator = null;
		}
	}

	@Override
	public void loadUrl(String url) {
		Log.d(TAG, "load url is called " + url);
		// show a placeholder text while the initial ad request is loading
		if (url.equals("https://ad.adserver.example/ma/1.0/arh?auid=" + config.getAdUnitId())) {
			// The URL must match exactly, so only this unit's ad request adds the indicator, and
			// other URLs load without it.
			TextView txt = new TextView(getContext());
			txt.setText("loading...");
			txt.setGravity(Gravity.CENTER);
			txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			loadIndicator = txt;
			loadIndicator.setPadding(0, 0, 0, 0);
			addView(loadIndicator);
		}
		super.loadUrl(url);
	}

	@Override
	public void onPause() {
		super.onPause();
	}	
	
	private void resolveError() {
		Log.e(TAG, "onError");
		removeLoadIndicator();
		if (UtilConn.hasConnection(getContext())) {
			errorCounter++;
			// Example: the first and second errors raise the count to 1 and 2, and each schedules
			// a retry. The third raises it to 3 and schedules nothing.
			if (errorCounter < 3)
				startLoadingDelayed();	
		}
		else registerForConnUpdate();
	}
	
	private void startLoadingDelayed() {
		// Runs on this view's message queue after 10000 ms.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "start loading after error");
				Banner.this.startLoading();
			}
		}, 10000);
	}
	
	private void registerForConnUpdate() {
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (UtilConn.hasConnection(context)) {
					Banner.this.startLoading();
					// The receiver unregisters only once a broadcast reports a connection, so
					// updates that still show no connection keep it listening.
					context.unregisterReceiver(this);
				}
			}
		};
		getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
}
