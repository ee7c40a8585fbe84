package com.pridavio.rrhl;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
