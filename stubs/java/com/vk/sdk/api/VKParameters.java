/*
 * Stand-in for the VK SDK's VKParameters (com.vk.sdk, not served here): the parameters of an API
 * call.
 */
package com.vk.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class VKParameters extends HashMap<String, Object> {
	public VKParameters() {
	}

	public VKParameters(Map<String, Object> parameters) {
		super(parameters);
	}
}
