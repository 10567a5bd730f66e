/*
 * Compile-time build settings: debugging off, the package name and a release build type.
 */
package com.dorvolin.release.channel;

public final class ChannelConstants {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.dorvolin.release.channel";
    public static final String BUILD_TYPE = "release";

}
