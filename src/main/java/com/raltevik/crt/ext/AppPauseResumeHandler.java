package com.raltevik.crt.ext;

/**
 * Told by AppGlue of each onPause and onResume, in registration order.
 */
public interface AppPauseResumeHandler {
    public void onPause();
    public void onResume();
}
