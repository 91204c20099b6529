package com.zl.cover;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
