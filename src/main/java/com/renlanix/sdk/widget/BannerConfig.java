package com.renlanix.sdk.widget;

/**
 * What a banner asks the ad server for.
 */
public class BannerConfig {
	private int _adUnitId;

	public int getAdUnitId() {
		return _adUnitId;
	}

	public void setAdUnitId(int adUnitId) {
		_adUnitId = adUnitId;
	}
}
