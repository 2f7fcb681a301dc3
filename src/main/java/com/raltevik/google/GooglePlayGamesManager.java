/*
 * Bridges Google Play Games sign-in and achievements to native code through a GoogleApiClient
 * built with the Plus and Games APIs. It hooks into the host activity's start/stop and
 * activity-result dispatch: onStart connects without sign-in UI, onStop disconnects, and
 * connect(true) lets a failed connection launch the sign-in resolution, whose result comes back in
 * handleActivityResult. Each connection state change is sent to the native
 * onConnectionStateChanged as an ordinal, plus the player id when connected. After each connect,
 * the achievement list is reloaded into a map that the query and unlock methods read.
 */
package com.raltevik.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.crt.ext.AppStartStopHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;

import java.util.HashMap;

public class GooglePlayGamesManager
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
					AppStartStopHandler, AppGlue.ActivityResultHandler {
	
    // Statics
	private static final String _lib = "GooglePlayGamesManager";
	/**
	 * These request codes route results back into handleActivityResult, which claims only these
	 * two.
	 */
	private static final int _requestCodeSignIn = 9001;
	private static final int _requestAchievements = 9002;
	
    // Types
    private enum ConnectionState {
    	/**
    	 * The native side receives ordinal(): Disconnected 0, Connecting 1, Connected 2, so
    	 * reordering the constants changes the values it sees.
    	 */
    	Disconnected,
    	Connecting,
    	Connected
    }
    
    /**
     * Copy of one achievement taken from the loaded buffer; only isUnlocked changes later, set by
     * unlockAchievement, and incrementalCounter stays 0 for non-incremental achievements.
     */
    private static class AchievementState {
    	public final String achievementId;
    	public boolean isUnlocked;
    	public final boolean isIncremental;
    	public int incrementalCounter;
    	
    	public AchievementState(String achievementId, boolean isUnlocked, boolean isIncremental, int incrementalCounter) {
    		this.achievementId = achievementId;
    		this.isUnlocked = isUnlocked;
    		this.isIncremental = isIncremental;
    		this.incrementalCounter = incrementalCounter;
    	}
    }
    
    // Members
    private AppGlue _activity;
	private GoogleApiClient _apiClient;
	/**
	 * Null until the first successful load, and until then every achievement reads as locked; each
	 * load replaces the whole map, and a failed load keeps the old one.
	 */
	private HashMap<String, AchievementState> _achievementStates;
	/**
	 * Read by onConnectionFailed to choose between showing the sign-in resolution and reporting
	 * Disconnected.
	 */
	private boolean _allowDialog;
	
    // Constructor
	public GooglePlayGamesManager(Activity activity) {
		Log.i(_lib, "Initializing GooglePlayGamesManager...");
		
		// The cast means the activity must implement AppGlue, otherwise construction throws
		// ClassCastException.
		_activity = (AppGlue)activity;
		_activity.registerStartStopHandler(this);
		_activity.addActivityResultHandler(this);
		
		_apiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.build();
		
		Log.i(_lib, "GooglePlayGamesManager initialized!");
	}
	
	// Methods
	
	public boolean isConnected() {
		return _apiClient.isConnected();
	}
	
	public String getPlayerId() {
		// Null whenever the client is not connected.
		return isConnected() ? Games.Players.getCurrentPlayerId(_apiClient) : null;
	}
	
	public void connect(boolean allowDialog) {
		// While connected the request is only logged; otherwise Connecting is reported before
		// connecting, and the outcome arrives in onConnected or onConnectionFailed.
		if (_apiClient.isConnected()) {
			Log.w(_lib, "Connect requested with allowDialog [" + allowDialog + "], while we are currently connected.");
		}
		else {
			Log.i(_lib, "Connect requested with allowDialog [" + allowDialog + "].");
	    	_allowDialog = allowDialog;
	    	_switchToConnectionState(ConnectionState.Connecting);
			_apiClient.connect();
		}
	}
	
	public void disconnect() {
		Log.i(_lib, "Disconnect requested");
		
		if (_apiClient.isConnected()) {
            // Signs out of Games and disconnects, so a later connect can sign in again.
            Games.signOut(_apiClient);
            _apiClient.disconnect();
            _switchToConnectionState(ConnectionState.Disconnected);
		}
	}
	
	public boolean isAchievementUnlocked(String achievementId) {
		if (_achievementStates != null) {
			AchievementState state = _achievementStates.get(achievementId);
			if (state != null) {
				return state.isUnlocked;
			}
		}
		return false;
	}

	/**
	 * Unlocks are not queued, so offline calls are only logged; the cached flag is updated only
	 * for achievements present in the loaded map.
	 */
	public void unlockAchievement(String achievementId) {
		if (isConnected()) {
			Games.Achievements.unlock(_apiClient, achievementId);
			
			// Mark as unlocked locally.
			if (_achievementStates != null) {
				AchievementState state = _achievementStates.get(achievementId);
				if (state != null) {
					state.isUnlocked = true;
				}
			}
			
			Log.i(_lib, "Unlocked achievement [" + achievementId + "].");
		}
		else {
			Log.w(_lib, "Cannot unlock achievement [" + achievementId + "] while offline.");
		}
	}
	
	public void showAchievementsDialog() {
		if (isConnected()) {
			// The result of the achievements UI returns under _requestAchievements.
			_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_apiClient), _requestAchievements);
		}
	}
	
	private void _switchToConnectionState(ConnectionState state) {
		// The player id is queried only for Connected, so native code gets null for the other two
		// states.
		String playerId = null;
		if (state == ConnectionState.Connected) {
			playerId = Games.Players.getCurrentPlayerId(_apiClient);
		}
    	onConnectionStateChanged(state.ordinal(), playerId);

    	Log.i(_lib, "Connection state changed to [" + state.name() + "] with playerId ["
        		+ ((playerId == null) ? "null" : playerId) + "].");
	}
	
	private void _loadAchievements(boolean ignoreCache) {
		Log.i(_lib, "Loading achievements...");
		// onConnected passes true, so each connection fetches fresh server data instead of a
		// cached copy; the callback fires asynchronously.
		PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(_apiClient, ignoreCache);
		result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
			@Override
			public void onResult(Achievements.LoadAchievementsResult result) {
				_onAchievementsLoaded(result);
			}
		});
	}
	
	private void _onAchievementsLoaded(Achievements.LoadAchievementsResult result) {
		int status = result.getStatus().getStatusCode();
		if (status != GamesStatusCodes.STATUS_OK) {
			Log.w(_lib, "Failed to load achievements with code: " + status);
			result.release();
		}
		else {
			// Values are copied into AchievementState before the buffer is closed and the result
			// released, since buffer entries are not usable after that.
			AchievementBuffer buffer = result.getAchievements();
			
			int bufferSize = buffer.getCount();
			HashMap<String, AchievementState> map = new HashMap<String, AchievementState>(bufferSize);
			for (int i = 0; i < bufferSize; i++) {
				Achievement ach = buffer.get(i);
				String achId = ach.getAchievementId();
				boolean isUnlocked = (ach.getState() == Achievement.STATE_UNLOCKED);
				boolean isIncremental = (ach.getType() == Achievement.TYPE_INCREMENTAL);
				
				int incrementalCounter = 0;
				if (isIncremental) {
					incrementalCounter = ach.getCurrentSteps();
				}

				AchievementState state = new AchievementState(achId, isUnlocked, isIncremental, incrementalCounter);
				map.put(achId, state);
			}
			
			buffer.close();
			result.release();
			
			_achievementStates = map;
			Log.i(_lib, "Loaded [" + map.size() + "] achievements!");
		}
	}
	
	// Native callbacks
	
	private static native void onConnectionStateChanged(int state, String playerId);
	
	// GoogleApiClient.ConnectionCallbacks implementation

	@Override
	public void onConnected(Bundle connectionHint) {
		_switchToConnectionState(ConnectionState.Connected);
		_loadAchievements(true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is retried at once, without reporting a state change.
		_apiClient.connect();
	}

	// GoogleApiClient.OnConnectionFailedListener implementation

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A silent connect, as from onStart, just reports Disconnected; with dialogs allowed and a
		// resolution available the sign-in UI starts, and if it cannot be launched the client
		// retries connecting.
		if (!_allowDialog) {
			_switchToConnectionState(ConnectionState.Disconnected);
		}
		else if (result.hasResolution()) {
            try {
                result.startResolutionForResult(_activity, _requestCodeSignIn);
            } catch (IntentSender.SendIntentException e) {
                _apiClient.connect();
            }
        }
        else {
        	_switchToConnectionState(ConnectionState.Disconnected);
        }
	}

	// AppStartStopHandler

	@Override
	public void onStart() {
		connect(false);
	}

	@Override
	public void onStop() {
		// Unlike disconnect(), this does not sign out of Games.
		if (_apiClient.isConnected()) {
			_apiClient.disconnect();
			_switchToConnectionState(ConnectionState.Disconnected);
		}
	}

	// ActivityResultHandler implementation
	
	@Override
	public boolean handleActivityResult(int request, int response, Intent data) {
    	// Both known request codes count as handled whatever the response; any other code returns
    	// false.
    	boolean handled = true;
    	if (request == _requestCodeSignIn) {
    		if (response == Activity.RESULT_OK) {
    			// After the user has resolved sign-in, connecting again should reach onConnected.
    			_apiClient.connect();
    		}
    		else {
    			_switchToConnectionState(ConnectionState.Disconnected);
    			
                String error;
                switch (response) {
	                case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
	                	error = "RESULT_APP_MISCONFIGURED";
	                	break;
	                case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
	                	error = "RESULT_LICENSE_FAILED";
	                	break;
	                case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
	                	error = "RESULT_SIGN_IN_FAILED";
	                	break;
	                default:
	                	error = Integer.toString(response);
	                	break;
	            }
                
                Log.i(_lib, "Login failed with error: " + error);
    		}
    	}
    	else if (request == _requestAchievements) {
    		// The achievements UI reports a stale connection this way; the client is dropped and
    		// Disconnected reported, with no reconnect attempted here.
    		if (response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
    			_apiClient.disconnect();
    			_switchToConnectionState(ConnectionState.Disconnected);
    		}
    	}
    	else {
    		handled = false;
    	}
    	return handled;
	}
	
}
