package com.zw.mushroom.wars.space;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
