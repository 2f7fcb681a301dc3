/*
 * Stand-in for Tapjoy's placement (com.tapjoy): requestContent readies the content when Tapjoy is
 * connected (a failure otherwise); showContent shows it and closes it at once.
 */
package com.tapjoy;

public class TJPlacement {
	private final TJPlacementListener _listener;
	private boolean _contentAvailable;

	TJPlacement(TJPlacementListener listener) {
		_listener = listener;
	}

	public boolean isContentAvailable() {
		return _contentAvailable;
	}

	public void requestContent() {
		if (!Tapjoy.isConnected()) {
			_listener.onRequestFailure(this, new TJError(0, "Tapjoy is not connected"));
			return;
		}
		_listener.onRequestSuccess(this);
		_contentAvailable = true;
		_listener.onContentReady(this);
	}

	public void showContent() {
		if (!_contentAvailable) {
			return;
		}
		_contentAvailable = false;
		_listener.onContentShow(this);
		_listener.onContentDismiss(this);
	}
}
