/*
 * Connects the VK SDK to native code for login, friend and user lists, app requests and group
 * membership. Most API calls build VKParameters and go through _vkApiCall, which runs the request
 * on the UI thread and decides whether an error is final, repeated, or a forced logout. Completed
 * results go back through the native runOnMainThread and then to a static native callback. JSON
 * item arrays become Lua tables, whose pointer is passed to native code and then released. Login
 * is reported through onLogin, either at once from login or later from handleActivityResult after
 * the VK login screen.
 */
package com.raltevik.vk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.lua.Table;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkManager implements AppGlue.ActivityResultHandler {
    /**
     * VK API error code treated as a lost authorization; on it the code logs out and reports
     * onLogin(null).
     */
    private static final int VK_ERROR_AUTH_FAILED = 5;
    private AppGlue _activity;

    /**
     * The id argument is ignored; this just forwards to the one-argument constructor.
     */
    @Deprecated
    public VkManager(Activity activity, String id) {
        this(activity);
    }

    public VkManager(Activity activity) {
        this._activity = (AppGlue) activity;
        // Registering here is what routes the login screen's result to handleActivityResult.
        this._activity.addActivityResultHandler(this);
        VKSdk.initialize(this._activity);
    }

    public void login(boolean needDialog) {
        // A restored session reports the current token's user id at once, with no login screen.
        boolean success = VKSdk.wakeUpSession(this._activity);
        if (success) {
            VKAccessToken token = VKAccessToken.currentToken();
            onLogin(token.userId);
            return;
        }
        if (!needDialog) {
            // With no session and no dialog allowed, a null user id tells native code the user is
            // not logged in.
            onLogin(null);
            return;
        }
        String[] scope = {"friends", "offline", "groups"};
        // The outcome arrives later through handleActivityResult, which calls onLogin.
        VKSdk.login(this._activity, scope);
    }

    public void logout() {
        VKSdk.logout();
    }

    /**
     * listener may be null, as in deleteRequests; the wrapper below checks it before each call.
     */
    private void _vkApiCall(String method, VKParameters parameters, final VKRequest.VKRequestListener listener) {
        // The request is built on the caller's thread but executed on the UI thread.
        final VKRequest request = new VKRequest(method, parameters);
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        if (listener != null) {
                            listener.onComplete(response);
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        // VK_API_ERROR, or an error with no request attached, is final. The
                        // listener hears of it, and API error VK_ERROR_AUTH_FAILED also logs
                        // out and reports onLogin(null). Any other error repeats the same request
                        // and the listener is not called.
                        if (error.errorCode == VKError.VK_API_ERROR || error.request == null) {
                            if (listener != null) {
                                listener.onError(error);
                            }
                            if (error.apiError != null && error.apiError.errorCode == VK_ERROR_AUTH_FAILED) {
                                VKSdk.logout();
                                VkManager.onLogin(null);
                                return;
                            }
                            return;
                        }
                        error.request.repeat();
                    }
                });
            }
        });
    }

    /**
     * Builds a Lua table with items.length() array slots, holding item i at index i + 1. Each item
     * becomes a hash table in which every value is read with getString, so numbers arrive as text.
     * For example, [{"id":5,"first_name":"A"}] becomes {[1] = {id = "5", first_name = "A"}}.
     * first_name and last_name are stored with the flag true, every other key with false. The
     * caller owns the returned table and must release it.
     */
    private static Table _createLuaTableFromJsonItemsArray(JSONArray items) throws JSONException {
        Table returnTable = Table.createTable(items.length(), 0);
        for (int i = 0; i < items.length(); i++) {
            JSONObject objEntity = items.getJSONObject(i);
            Table itemTable = Table.createTable(0, objEntity.length());
            Iterator<String> itr = objEntity.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                String val = objEntity.getString(key);
                if (key.equals("first_name") || key.equals("last_name")) {
                    itemTable.setField(key, val, true);
                } else {
                    itemTable.setField(key, val, false);
                }
            }
            returnTable.setField(i + 1, itemTable);
            // The item table is released once it has been stored in the returned table.
            itemTable.release();
        }
        return returnTable;
    }

    /**
     * Pages through friends with offset and numFriends. withAppOnly picks type "request",
     * otherwise "invite", and each entry asks for the photo_100 field.
     */
    public void getFriends(boolean withAppOnly, int offset, int numFriends) {
        VKParameters params = new VKParameters();
        params.put("extended", "1");
        params.put("count", Integer.toString(numFriends));
        params.put("offset", Integer.toString(offset));
        params.put("type", withAppOnly ? "request" : "invite");
        params.put("fields", "photo_100");
        _vkApiCall("apps.getFriendsList", params, new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {
                // The result is handed to native code on its main thread; 0 stands for a failed
                // parse or a failed request.
                VkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Friends come nested as response.items, unlike users.get, whose
                            // response is the array itself.
                            JSONObject responseObject = response.json.getJSONObject("response");
                            JSONArray items = responseObject.getJSONArray("items");
                            Table returnTable = VkManager._createLuaTableFromJsonItemsArray(items);
                            VkManager.onFriendsReceived(returnTable.getPointer());
                            // Released as soon as onFriendsReceived returns, so native code cannot
                            // keep the pointer after the callback.
                            returnTable.release();
                        } catch (JSONException e) {
                            VkManager.onFriendsReceived(0L);
                        }
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                VkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VkManager.onFriendsReceived(0L);
                    }
                });
            }
        });
    }

    public void getUsers(String[] userIds) {
        VKParameters params = new VKParameters();
        // Ids are sent as one comma-separated string, for example {"1","2"} becomes "1,2".
        params.put("user_ids", TextUtils.join(",", userIds));
        params.put("fields", "photo_100");
        _vkApiCall("users.get", params, new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {
                VkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray items = response.json.getJSONArray("response");
                            Table returnTable = VkManager._createLuaTableFromJsonItemsArray(items);
                            VkManager.onUsersReceived(returnTable.getPointer());
                            returnTable.release();
                        } catch (JSONException e) {
                            VkManager.onUsersReceived(0L);
                        }
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                VkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VkManager.onUsersReceived(0L);
                    }
                });
            }
        });
    }

    /**
     * Sends one apps.sendRequest per user id as a single batch. name and requestKey are added only
     * when non-null. onSendRequestFinished(true) fires once for the whole batch, not once per user.
     */
    public void sendRequest(String[] usersIds, boolean sendAppNotification, String text, String name, String requestKey) {
        // Fields shared by every request in the batch; each request adds its own user_id below.
        Map<String, Object> requestParams = new HashMap<>(4);
        requestParams.put("text", text);
        requestParams.put("type", sendAppNotification ? "request" : "invite");
        if (name != null) {
            requestParams.put("name", name);
        }
        if (requestKey != null) {
            requestParams.put("key", requestKey);
        }
        VKRequest[] vkrequests = new VKRequest[usersIds.length];
        for (int i = 0; i < usersIds.length; i++) {
            // Each request gets its own VKParameters built from the shared map, so one user_id
            // does not overwrite another.
            VKParameters params = new VKParameters(requestParams);
            params.put("user_id", usersIds[i]);
            VKRequest req = new VKRequest("apps.sendRequest", params);
            vkrequests[i] = req;
        }
        final VKBatchRequest batchRequest = new VKBatchRequest(vkrequests);
        // The batch, like single calls, runs on the UI thread.
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                batchRequest.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
                    @Override
                    public void onComplete(VKResponse[] responses) {
                        VkManager.onSendRequestFinished(true);
                    }

                    @Override
                    public void onError(VKError error) {
                        // Same rule as in _vkApiCall. VK_API_ERROR or no attached request ends
                        // the batch with false, and VK_ERROR_AUTH_FAILED also logs out. Other
                        // errors repeat the failed request.
                        if (error.errorCode == VKError.VK_API_ERROR || error.request == null) {
                            // False is reported before the auth check, so on VK_ERROR_AUTH_FAILED
                            // native code gets both this false and onLogin(null).
                            VkManager.onSendRequestFinished(false);
                            if (error.apiError != null && error.apiError.errorCode == VK_ERROR_AUTH_FAILED) {
                                VKSdk.logout();
                                VkManager.onLogin(null);
                                return;
                            }
                            return;
                        }
                        error.request.repeat();
                    }
                });
            }
        });
    }

    public void deleteRequests() {
        // No parameters and no listener, so a final error is not reported to native code, though
        // auth failure still logs out and other errors are still repeated.
        _vkApiCall("apps.deleteAppRequests", null, null);
    }

    /**
     * extended "0" makes the response a bare integer, which is passed on as is; -1 marks a parse
     * failure or request error.
     */
    public void isUserMemberOfGroup(String uid, String gid) {
        VKParameters params = new VKParameters();
        params.put("extended", "0");
        params.put("user_id", uid);
        params.put("group_id", gid);
        _vkApiCall("groups.isMember", params, new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {
                VkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int member = response.json.getInt("response");
                            VkManager.onIsUserMemberOfGroupFinished(member);
                        } catch (JSONException e) {
                            VkManager.onIsUserMemberOfGroupFinished(-1);
                        }
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                VkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VkManager.onIsUserMemberOfGroupFinished(-1);
                    }
                });
            }
        });
    }

    public void joinGroup(String gid) {
        VKParameters params = new VKParameters();
        params.put("group_id", gid);
        // The integer in response is passed on unchanged; -1 marks a parse failure or request
        // error.
        _vkApiCall("groups.join", params, new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {
                VkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int member = response.json.getInt("response");
                            VkManager.onJoinGroupFinished(member);
                        } catch (JSONException e) {
                            VkManager.onJoinGroupFinished(-1);
                        }
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                VkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VkManager.onJoinGroupFinished(-1);
                    }
                });
            }
        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                VkManager.onLogin(res.userId);
            }

            @Override
            public void onError(VKError error) {
                VkManager.onLogin(null);
            }
        });
        return false;
    }

    /**
     * tablePointer is 0 on failure; otherwise it points to a table that is released once this call
     * returns.
     */
    public static native void onFriendsReceived(long tablePointer);

    public static native void onIsUserMemberOfGroupFinished(int result);

    public static native void onJoinGroupFinished(int result);

    public static native void onLogin(String userId);

    public static native void onSendRequestFinished(boolean success);

    public static native void onUsersReceived(long tablePointer);

    /**
     * Provided by native code, and used to deliver every API result above on its main thread.
     */
    public static native void runOnMainThread(Runnable action);
}
