package com.raltevik.crt.ext;

/**
 * Told by AppGlue of each onStart and onStop, in registration order.
 */
public interface AppStartStopHandler {
    public void onStart();
    public void onStop();
}
