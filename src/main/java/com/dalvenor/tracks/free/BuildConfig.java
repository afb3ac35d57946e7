package com.dalvenor.tracks.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
