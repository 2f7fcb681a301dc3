/*
 * Stand-in for the VK SDK's VKAccessToken (com.vk.sdk, not served here): the session of a signed-in
 * VK user, kept in memory. There is none until setCurrentToken (a test's call, or a completed login)
 * stores one.
 */
package com.vk.sdk;

public class VKAccessToken {
	private static VKAccessToken _current;

	public final String userId;

	public VKAccessToken(String userId) {
		this.userId = userId;
	}

	public static VKAccessToken currentToken() {
		return _current;
	}

	/**
	 * Stores the session; null ends it.
	 */
	public static void setCurrentToken(VKAccessToken token) {
		_current = token;
	}
}
