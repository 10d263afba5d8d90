/*
 * Fixed app paths, user-facing messages and a timeout; each directory ends in "/" so file names
 * can be appended directly, and the patch and cache folders sit under ROOT_DIR.
 */
package com.soltedex.dogblood.common;

import com.base.util.AppInfo;

public class AppPaths {
    public static final int TIMEOUT_MILLIS = 10*60*1000;// 10minutes

    public static final String APP_NAME = "DogBlood";
    /**
     * Built from AppInfo.rootDir once, when this class loads.
     */
    public static final String ROOT_DIR = AppInfo.rootDir + APP_NAME + "/";
    public static final String NETWORK_ERROR_MESSAGE = "网络连接异常或超时，请稍后再试！";
    public static final String NO_MORE_DATA_MESSAGE = "没有更多了~";
    public static final String ANDROID_VERSION_PREFIX = "android_dogblood_V";

    public static final String PICTURES_DIR = AppInfo.rootDir + "Pictures/";
    public static final String PATCH_DIR = ROOT_DIR + "patch/";
    public static final String IMAGE_CACHE_DIR = ROOT_DIR + "cache/img/";
    public static final String HTML_CACHE_DIR = ROOT_DIR + "cache/html/";
}
