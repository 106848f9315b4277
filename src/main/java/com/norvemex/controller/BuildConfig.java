package com.norvemex.controller;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
