package com.calvidor.tcm.member;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
