package com.veltavia.taxigo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
