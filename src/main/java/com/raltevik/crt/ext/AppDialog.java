package com.raltevik.crt.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Dialogs and named string resources of the activity given to init.
 */
public class AppDialog {
	private static String TAG = "java.AppDialog";

	private static Activity _activity;

	public static void init(Activity activity) {
		_activity = activity;
	}

	public static AlertDialog.Builder createAlertDialogBuilder() {
		return new AlertDialog.Builder(_activity);
	}

	/**
	 * Null when the app has no string resource of that name.
	 */
	public static String getResourceString(String name) {
		int id = _activity.getResources().getIdentifier(name, "string", _activity.getPackageName());
		return (id != 0) ? _activity.getString(id) : null;
	}

	/**
	 * The named string's text as it stands.
	 */
	public static String getPrintableResourceString(String name) {
		return getResourceString(name);
	}

	public static void showErrorDialog(String msg) {
		Log.e(TAG, msg);
		createAlertDialogBuilder()
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.show();
	}
}
