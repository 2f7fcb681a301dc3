package com.raltevik.crt.ext;

import android.app.Activity;

/**
 * CreatAppRunner that asks with the custom_ask_inet_* strings.
 */
public class HerocraftAppRunner extends CreatAppRunner {

    public HerocraftAppRunner(Activity activity) {

        super(activity);
    }

    @Override
    protected void start() {

        showCustomAskInetDialog(_downloadRunnable);
    }
}
