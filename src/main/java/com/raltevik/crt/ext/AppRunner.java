/*
 * Decides whether the app may run, reporting through onAllow or onVeto.
 */
package com.raltevik.crt.ext;

public interface AppRunner {
    public interface Handler {
        public void onAllow();
        public void onVeto();
    }

    public void start(final Handler handler);
}
