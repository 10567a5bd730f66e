/*
 * Names for dex handling: the dex extension and classes.dex file name, folder names for stored and
 * temporarily unzipped dex files, and BaseDexClassLoader with its pathList and dexElements field
 * names.
 */
package com.dorvolin.release.dex;

public class DexConstants {
    public static final String DEX_EXTENSION = ".dex";
    public static final String CLASSES_DEX_FILE_NAME ="classes.dex";
    public static final String DEX_FOLDER_NAME = "dex_folder";
    public static final String TEMP_UNZIP_FOLDER_NAME = "temp_unzip_folder";
    public static final String DEX_ELEMENTS_FIELD = "dexElements";
    public static final String PATH_LIST_FIELD = "pathList";
    public static final String BASE_DEX_CLASS_LOADER_NAME = "dalvik.system.BaseDexClassLoader";
}
