package com.lordalia.analysis;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
