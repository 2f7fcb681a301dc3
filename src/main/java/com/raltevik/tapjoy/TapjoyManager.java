/*
 * Connects the Tapjoy SDK when constructed and, only once the connection succeeds, registers
 * itself so activity start and stop reach Tapjoy. showOfferWall sets the user id and gets a
 * placement for the given id. It shows the content at once if it is already available, and
 * otherwise requests it and shows it in onContentReady. A load failure and a dismissal both go
 * through _onOfferWallClosed, which calls the native onOfferWallClosed on the UI thread.
 */
package com.raltevik.tapjoy;

import android.app.Activity;
import android.util.Log;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.crt.ext.AppStartStopHandler;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

class TapjoyManager implements AppStartStopHandler {
    private final AppGlue _activity;

    public TapjoyManager(Activity activity, String appId, boolean debug) {
        // The activity must implement AppGlue; any other Activity fails this cast with a
        // ClassCastException.
        this._activity = (AppGlue) activity;
        Tapjoy.setDebugEnabled(debug);
        Hashtable<String, Object> tapjoyConnectFlags = new Hashtable<>();
        if (debug) {
            // Without debug the flag table stays empty and Tapjoy connects with no extra options.
            tapjoyConnectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }
        Tapjoy.connect(activity, appId, tapjoyConnectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                Log.i("TapjoyManager", "Connected.");
                // Start and stop forwarding begins only here, so a failed connection leaves Tapjoy
                // without lifecycle calls.
                TapjoyManager.this._activity.registerStartStopHandler(TapjoyManager.this);
                // Called once by hand because the handler was not registered for any onStart that
                // came before this point.
                Tapjoy.onActivityStart(TapjoyManager.this._activity);
            }

            @Override
            public void onConnectFailure() {
                Log.e("TapjoyManager", "Failed to connect!");
            }
        });
    }

    @Override
    public void onStart() {
        Tapjoy.onActivityStart(this._activity);
    }

    @Override
    public void onStop() {
        Tapjoy.onActivityStop(this._activity);
    }

    public void showOfferWall(String placementId, String userId) {
        Log.d("TapjoyManager", "Showing OfferWall with placementId " + placementId);
        Tapjoy.setUserID(userId);
        TJPlacement tapjoyPlacement = Tapjoy.getPlacement(placementId, new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
            }

            // A wall that cannot load is reported to native code as closed.
            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError error) {
                TapjoyManager.this._onOfferWallClosed();
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                tjPlacement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                TapjoyManager.this._onOfferWallClosed();
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
            }
        });
        // Content already loaded is shown now; otherwise requestContent loads it and
        // onContentReady shows it.
        if (tapjoyPlacement.isContentAvailable()) {
            tapjoyPlacement.showContent();
        } else {
            tapjoyPlacement.requestContent();
        }
    }

    private void _onOfferWallClosed() {
        Log.d("TapjoyManager", "OfferWall closed.");
        // The native close callback is always posted to the UI thread, whichever thread the Tapjoy
        // listener ran on.
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapjoyManager.onOfferWallClosed();
            }
        });
    }

    private static native void onOfferWallClosed();
}
