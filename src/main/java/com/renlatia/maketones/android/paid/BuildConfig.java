package com.renlatia.maketones.android.paid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
