package com.velnonor.cbt;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(/*buildConfigValue*/"true");
}
