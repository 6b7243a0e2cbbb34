package com.velvarix.girlvoicechanger;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
