package com.brineria.paintings;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
