package com.wellarel.hotel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
