package com.drasatra.famousbackgroundchanger;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
