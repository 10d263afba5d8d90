/*
 * Holds the app-specific permission name used for JPush messages.
 */
package com.soltedex.dogblood;

public final class Permissions {
    public static final class JPushPermissions {
        public static final String JPUSH_MESSAGE_PERMISSION = "com.soltedex.dogblood.permission.JPUSH_MESSAGE";
    }
}
