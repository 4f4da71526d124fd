package com.brasavik.smart;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
