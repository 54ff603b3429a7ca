package com.evrotix.FishingJoyExpandTV;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
