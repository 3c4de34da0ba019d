package com.bratedex.syberia2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
