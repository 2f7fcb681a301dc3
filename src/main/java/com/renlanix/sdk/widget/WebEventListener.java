package com.renlanix.sdk.widget;

/**
 * What a widget's page did, as told by its WebClient.
 */
public interface WebEventListener {
	void onNoAdAvailable();

	void onFinishedLoading();

	void onError();

	void onDone();

	void onForwarded();
}
