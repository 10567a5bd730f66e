package com.dorvolin.release;

/**
 * These are compile-time constants that Java inlines into callers, so any code reading them must
 * be recompiled after a change.
 */
public final class SdkBuildInfo {
    /**
     * Whether we are in debug mode
     */
    public static final boolean debug = false;

    /**
     * The current package name
     */
    public static final String packageName = "com.dorvolin.release";

    /**
     * The build type identifier
     */
    public static final String buildType = "release";

    /**
     * The version code
     */
    public static final int versionCode = 2;
    
    /**
     * The version name
     */
    public static final String versionName = "v4.0.7";
}
