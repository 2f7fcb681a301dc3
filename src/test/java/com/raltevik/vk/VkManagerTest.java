/*
 * Tests VkManager's login and its VK API calls against VKAccessToken and VKRequest. VKRequest
 * serves replies set per method name and records every request sent. calls() runs the queued GL
 * work, gathers the engine callbacks prefixed "VkManager.on", and asserts them in order. sent()
 * checks the method name of the n-th request and returns its parameters.
 */
package com.raltevik.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.robolectric.AppStart;
import com.raltevik.robolectric.ShadowGLSurfaceView;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class VkManagerTest {
	private AppGlue _activity;
	private VkManager _manager;

	@Before
	public void setUp() {
		// Token, replies and sent requests are static, so all are reset before each test.
		VKAccessToken.setCurrentToken(null);
		VKRequest.clear();
		_activity = AppStart.launch().get();
		_manager = new VkManager(_activity);
	}

	/** The callbacks that reached the engine, e.g. "onLogin(7)". */
	private static List<String> calls(String... expected) {
		ShadowGLSurfaceView.idle();
		List<String> calls = new ArrayList<String>();
		for (String msg : AppStart.engineLog()) {
			// Strips the "VkManager." prefix, so expected entries read like "onLogin(7)".
			if (msg.startsWith("VkManager.on")) {
				calls.add(msg.substring("VkManager.".length()));
			}
		}
		assertEquals(Arrays.asList(expected), calls);
		return calls;
	}

	private static VKParameters sent(int index, String method) {
		assertEquals(method, VKRequest.sent().get(index).methodName);
		// The index counts every request sent in the test, across all manager calls.
		return VKRequest.sent().get(index).parameters;
	}

	@Test
	public void login() {
		_manager.login(false);
		ShadowGLSurfaceView.idle();
		// A silent login with no token starts no login screen and reports onLogin(null).
		assertNull(shadowOf(_activity).getNextStartedActivityForResult());
		VKAccessToken.setCurrentToken(new VKAccessToken("42"));
		_manager.login(false);
		// The logout and the cancelled login below together yield one onLogin(null) between
		// onLogin(42) and onLogin(7).
		_manager.logout();
		_manager.login(true);
		IntentForResult started = shadowOf(_activity).getNextStartedActivityForResult();
		assertEquals(VKSdk.ACTION_LOGIN, started.intent.getAction());
		shadowOf(_activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		_manager.login(true);
		started = shadowOf(_activity).getNextStartedActivityForResult();
		// The user id in the result data becomes the current token's user id and the reported
		// login.
		shadowOf(_activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(VKSdk.EXTRA_USER_ID, "7"));
		calls("onLogin(null)", "onLogin(42)", "onLogin(null)", "onLogin(7)");
		assertEquals("7", VKAccessToken.currentToken().userId);
	}

	@Test
	public void friendsAndUsersAsTables() throws Exception {
		VKRequest.setReply("apps.getFriendsList",
				"{\"response\":{\"count\":2,\"items\":[{\"id\":1,\"first_name\":\"Ann\"},{\"id\":2,\"last_name\":\"Lee\"}]}}");
		VKRequest.setReply("users.get", "{\"response\":[{\"id\":3,\"first_name\":\"Bo\",\"photo_100\":\"p.jpg\"}]}");
		// The first argument true sends type "request"; offset 10 and count 2 pass through.
		_manager.getFriends(true, 10, 2);
		_manager.getUsers(new String[] { "3", "4" });
		// Items become a table keyed from 1, ids are quoted as strings, and name fields are tagged
		// "(name)".
		calls("onFriendsReceived({1={id=\"1\", first_name(name)=\"Ann\"}, 2={id=\"2\", last_name(name)=\"Lee\"}})",
				"onUsersReceived({1={id=\"3\", first_name(name)=\"Bo\", photo_100=\"p.jpg\"}})");
		VKParameters friends = sent(0, "apps.getFriendsList");
		assertEquals(Arrays.asList("request", "10", "2"), Arrays.asList(friends.get("type"), friends.get("offset"), friends.get("count")));
		// The user ids are joined with commas into one users.get request.
		assertEquals("3,4", sent(1, "users.get").get("user_ids"));
	}

	@Test
	public void repliesOfWrongShapeOrNone() throws Exception {
		// A friends response that is an array rather than an object yields 0, and so does a users
		// array holding no objects.
		VKRequest.setReply("apps.getFriendsList", "{\"response\":[]}");
		VKRequest.setReply("users.get", "{\"response\":[1]}");
		VKRequest.setReply("groups.isMember", "{\"response\":\"yes\"}");
		_manager.getFriends(false, 0, 1);
		_manager.getUsers(new String[] { "1" });
		_manager.isUserMemberOfGroup("1", "2");
		// A non-numeric membership response and a join with no reply set both report -1.
		_manager.joinGroup("2");
		calls("onFriendsReceived(0)", "onUsersReceived(0)", "onIsUserMemberOfGroupFinished(-1)", "onJoinGroupFinished(-1)");
	}

	@Test
	public void sendRequests() throws Exception {
		VKRequest.setReply("apps.sendRequest", "{\"response\":1}");
		_manager.sendRequest(new String[] { "1", "2" }, true, "Hi", null, "k");
		calls("onSendRequestFinished(true)");
		// One apps.sendRequest is sent per recipient, so index 1 is for user 2; true gives type
		// "request" and the null name is not set.
		VKParameters second = sent(1, "apps.sendRequest");
		assertEquals(Arrays.asList("2", "Hi", "request", "k", null),
				Arrays.asList(second.get("user_id"), second.get("text"), second.get("type"), second.get("key"), second.get("name")));
	}

	@Test
	public void groupMembershipAndJoin() throws Exception {
		VKRequest.setReply("groups.isMember", "{\"response\":1}");
		VKRequest.setReply("groups.join", "{\"response\":1}");
		_manager.isUserMemberOfGroup("5", "9");
		_manager.joinGroup("9");
		// A reply of 1 is passed through as 1 for both the membership check and the join.
		calls("onIsUserMemberOfGroupFinished(1)", "onJoinGroupFinished(1)");
		assertEquals("5", sent(0, "groups.isMember").get("user_id"));
		assertEquals("9", sent(1, "groups.join").get("group_id"));
	}

	@Test
	public void apiError5LogsOut() throws Exception {
		// Error code 5 clears the token and reports onLogin(null) after the failed call's own
		// callback.
		VKRequest.setReply("groups.join", "{\"error\":{\"error_code\":5}}");
		VKRequest.setReply("apps.sendRequest", "{\"error\":{\"error_code\":5}}");
		VKAccessToken.setCurrentToken(new VKAccessToken("42"));
		_manager.joinGroup("9");
		ShadowGLSurfaceView.idle();
		assertNull(VKAccessToken.currentToken());
		// The token is set again so the second failure is seen to log out once more.
		VKAccessToken.setCurrentToken(new VKAccessToken("42"));
		_manager.sendRequest(new String[] { "1", "2" }, false, "Hi", "n", null);
		// Only one onSendRequestFinished(false) is reported, although two recipients were given.
		calls("onJoinGroupFinished(-1)", "onLogin(null)", "onSendRequestFinished(false)", "onLogin(null)");
		assertNull(VKAccessToken.currentToken());
	}
}
