/*
 * Sets up Unity Ads with a game id and registers for pause and resume so the SDK follows the
 * current activity. showAd plays an ad only when isAdReady holds, optionally choosing a zone and
 * passing a custom "sid" option. When a video ends, onAdCompleted reports the reward id and skip
 * flag to native code.
 */
package com.raltevik.unityads;

import android.app.Activity;
import android.util.Log;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.crt.ext.AppPauseResumeHandler;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsManager implements AppPauseResumeHandler, IUnityAdsListener {
    private final AppGlue _activity;

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStarted() {
    }

    public UnityAdsManager(Activity activity, String gameId, boolean debug) {
        this._activity = (AppGlue) activity;
        if (debug) {
            // Debug builds turn on both debug and test mode together.
            UnityAds.setDebugMode(true);
            UnityAds.setTestMode(true);
        }
        UnityAds.init(this._activity, gameId, this);
        Log.d("VERSION", UnityAds.getSDKVersion());
        this._activity.registerPauseResumeHandler(this);
    }

    /**
     * Returns false without showing anything when no ad is ready; a null placementId keeps the
     * current zone, and a null customParameter shows with no options.
     */
    public boolean showAd(String customParameter, String placementId) {
        if (!isAdReady()) {
            return false;
        }
        if (placementId != null) {
            UnityAds.setZone(placementId);
        }
        if (customParameter != null) {
            Map<String, Object> options = new HashMap<>(1);
            options.put("sid", customParameter);
            UnityAds.show(options);
            return true;
        }
        UnityAds.show();
        return true;
    }

    public boolean isAdReady() {
        boolean zone = UnityAds.canShow();
        boolean show = UnityAds.canShowAds();
        // Both SDK checks must pass; either one false means not ready.
        return zone && show;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Hands the activity back to the SDK on each resume.
        UnityAds.changeActivity(this._activity);
    }

    @Override
    public void onVideoCompleted(String rewardId, boolean skipped) {
        // The native method takes skipped first, so the arguments are swapped here.
        onAdCompleted(skipped, rewardId);
    }

    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
    }

    public static native void onAdCompleted(boolean skipped, String rewardId);
}
