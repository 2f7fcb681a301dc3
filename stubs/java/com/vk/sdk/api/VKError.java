/*
 * Stand-in for the VK SDK's VKError (com.vk.sdk, not served here): an SDK error, or with
 * VK_API_ERROR the API's own error in apiError.
 */
package com.vk.sdk.api;

public class VKError {
	public static final int VK_API_ERROR = -101;
	public static final int VK_CANCELED = -102;

	public final int errorCode;
	public VKRequest request;
	public VKError apiError;

	public VKError(int errorCode) {
		this.errorCode = errorCode;
	}
}
