/*
 * Stand-in for the VK SDK's VKCallback (com.vk.sdk, not served here).
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
	void onResult(T result);
	void onError(VKError error);
}
