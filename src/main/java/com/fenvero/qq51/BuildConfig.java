package com.fenvero.qq51;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
