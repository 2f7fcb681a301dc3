package com.raltevik.crt.ext;

/**
 * Told by AppGlue of onDestroy, even when the native module never loaded.
 */
public interface AppDestroyHandler {
    public void onDestroy();
}
