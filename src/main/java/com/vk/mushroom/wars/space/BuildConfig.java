package com.vk.mushroom.wars.space;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
