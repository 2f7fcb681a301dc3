package com.renlanix.sdk.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlanix.sdk.Log;

/**
 * Tells its listener what the page did: finished loading, failed to load, or had a link opened
 * outside the widget.
 */
public class WebClient extends WebViewClient {
	protected static final String TAG = WebClient.class.getSimpleName();

	private final WebEventListener _listener;
	private boolean _failed;

	public WebClient(WebEventListener listener) {
		_listener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		_failed = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// A WebView reports a failed page as finished too; its error was told already.
		if (!_failed) {
			_listener.onFinishedLoading();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e(TAG, errorCode + " " + description + " " + failingUrl);
		_failed = true;
		_listener.onError();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		_listener.onForwarded();
		return true;
	}
}
