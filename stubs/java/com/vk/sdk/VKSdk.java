/*
 * Stand-in for the VK SDK's VKSdk (com.vk.sdk, not served here). A session wakes up only when one
 * is stored (VKAccessToken.setCurrentToken); login starts the login activity (ACTION_LOGIN) for
 * result, and only that result, which a test's call makes, signs a user in: RESULT_OK with the user
 * id in EXTRA_USER_ID stores the session, anything else is a cancel (VKError.VK_CANCELED).
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
	public static final int LOGIN_REQUEST_CODE = 0x564b;
	public static final String ACTION_LOGIN = "com.vk.sdk.LOGIN";
	public static final String EXTRA_SCOPE = "scope";
	public static final String EXTRA_USER_ID = "user_id";

	private static Context _context;

	public static void initialize(Context context) {
		_context = context.getApplicationContext();
	}

	public static boolean wakeUpSession(Context context) {
		return _context != null && VKAccessToken.currentToken() != null;
	}

	public static void login(Activity activity, String... scope) {
		activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra(EXTRA_SCOPE, scope), LOGIN_REQUEST_CODE);
	}

	public static void logout() {
		VKAccessToken.setCurrentToken(null);
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
		if (requestCode != LOGIN_REQUEST_CODE) {
			return false;
		}
		String userId = (data == null) ? null : data.getStringExtra(EXTRA_USER_ID);
		if (resultCode == Activity.RESULT_OK && userId != null) {
			VKAccessToken token = new VKAccessToken(userId);
			VKAccessToken.setCurrentToken(token);
			callback.onResult(token);
		}
		else {
			callback.onError(new VKError(VKError.VK_CANCELED));
		}
		return true;
	}
}
