package com.selbero.oreilly;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
