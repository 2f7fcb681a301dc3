/*
 * Stand-in for the VK SDK's VKResponse (com.vk.sdk, not served here): the API's JSON reply.
 */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	public final JSONObject json;

	public VKResponse(JSONObject json) {
		this.json = json;
	}
}
