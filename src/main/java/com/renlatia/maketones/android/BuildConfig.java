package com.renlatia.maketones.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
