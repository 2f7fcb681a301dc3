/*
 * Stand-in for the VK SDK's VKRequest (com.vk.sdk, not served here): a call of a VK API method.
 * The API lives in memory: a method answers the JSON that setReply (a test's call) set for it, as
 * its listener hears on the main looper; a reply with an "error" object, or no reply at all (API
 * error 1), ends in VKError.VK_API_ERROR with the API's error in apiError. Executed requests are
 * kept in sent().
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
	public static abstract class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}
	}

	private static final Map<String, JSONObject> _replies = new HashMap<String, JSONObject>();
	private static final List<VKRequest> _sent = new ArrayList<VKRequest>();

	public final String methodName;
	public final VKParameters parameters;
	private VKRequestListener _listener;

	public VKRequest(String methodName, VKParameters parameters) {
		this.methodName = methodName;
		this.parameters = (parameters == null) ? new VKParameters() : parameters;
	}

	/**
	 * Sets the API's reply to a method (null: none); clear() drops every reply and sent request.
	 */
	public static void setReply(String methodName, String json) throws JSONException {
		_replies.put(methodName, (json == null) ? null : new JSONObject(json));
	}

	public static void clear() {
		_replies.clear();
		_sent.clear();
	}

	public static List<VKRequest> sent() {
		return _sent;
	}

	public void executeWithListener(VKRequestListener listener) {
		_listener = listener;
		_sent.add(this);
		final JSONObject reply = _replies.get(methodName);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject apiError = (reply == null) ? null : reply.optJSONObject("error");
				if (reply != null && apiError == null) {
					_listener.onComplete(new VKResponse(reply));
					return;
				}
				VKError error = new VKError(VKError.VK_API_ERROR);
				error.request = VKRequest.this;
				error.apiError = new VKError((apiError == null) ? 1 : apiError.optInt("error_code", 1));
				_listener.onError(error);
			}
		});
	}

	public void repeat() {
		executeWithListener(_listener);
	}
}
