package com.solvenia.wynapp;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
