/*
 * Stand-in for the listener of Unity Ads' old API (com.unity3d.ads.android).
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onHide();
	void onShow();
	void onVideoStarted();
	void onVideoCompleted(String rewardItemKey, boolean skipped);
	void onFetchCompleted();
	void onFetchFailed();
}
