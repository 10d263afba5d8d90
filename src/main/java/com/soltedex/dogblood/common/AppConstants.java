/*
 * Collects numeric codes named after their own values, string keys, and fully qualified class
 * names kept as text. The code constants carry no meaning here beyond their numbers, so callers
 * compare them against values that come from elsewhere.
 */
package com.soltedex.dogblood.common;

public class AppConstants {

    public static final int CODE_11005 = 11005;
    public static final int CODE_11006 = 11006;

    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1004 = 1004;
    public static final int CODE_1005 = 1005;
    public static final int CODE_1006 = 1006;
    public static final int CODE_1007 = 1007;

    public static final int CODE_2002 = 2002;
    public static final int CODE_2003 = 2003;
    public static final int CODE_2004 = 2004;
    /**
     * Same value as CODE_2004, so the two cannot both be case labels in one switch; the compiler
     * rejects the duplicate.
     */
    public static final int CODE_2004_ALT = 2004;
    public static final int CODE_2005 = 2005;
    public static final int CODE_2006 = 2006;
    public static final int CODE_2007 = 2007;
    public static final int CODE_2008 = 2008;
    public static final int CODE_2009 = 2009;
    public static final int CODE_2010 = 2010;
    public static final int CODE_2011 = 2011;
    public static final int CODE_2012 = 2012;
    public static final int CODE_2013 = 2013;
    public static final int CODE_2014 = 2014;
    public static final int CODE_3001 = 3001;
    public static final int CODE_3003 = 3003;
    public static final int CODE_3004 = 3004;
    public static final int CODE_4008 = 4008;
    public static final int CODE_9000 = 9000;


    /**
     * Only the string value is matched, so renaming a constant changes nothing at run time, but
     * changing its text makes it differ from any key written under the old text.
     */
    public static final String SYSTEM_IS_DB_INIT = "SYSTEM_ISDBINIT";
    public static final String SYSTEM_DOWNLOAD_CACHE_TIME = "SYSTEM_DOWNLOADCACHETIME";
    /**
     * These hold class names as plain strings, so moving or renaming those classes is not caught
     * by the compiler and the text must be updated by hand.
     */
    public static final String BOOKSHELF_CHAT_FRAGMENT = "com.soltedex.reader.module.tabmodule.bookshelf.Fragment_Discussion_Chat";
    public static final String BOOKSHELF_FORUM_FRAGMENT = "com.soltedex.reader.module.tabmodule.bookshelf.frament_taolun";
    public static final String PERSONAL_VIEW_SPLASH = "PERSONAL_VIEW_SPLASH";
    public static final String WALLET_RECHARGE_ACTIVITY = "com.soltedex.reader.module.person.Activity_Wallet_Recharge";
    public static final String DISCUSSION_SEND_ACTIVITY = "com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send";
    public static final String LOGIN_MAIN_ACTIVITY = "com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main";
    /**
     * The negative codes run from -1000 down to -1005 in steps of one.
     */
    public static final int CODE_NEG1000 = -1000;
    public static final int CODE_NEG1001 = -1001;
    public static final int CODE_NEG1002 = -1002;
    public static final int CODE_NEG1003 = -1003;
    public static final int CODE_NEG1004 = -1004;
    public static final int CODE_NEG1005 = -1005;

    public static final String SYS_LOGIN_USER_ENTITY = "SYS_SP_LOGIN_USER_ENTITY";

    public static final String IS_NOTIFY = "IS_NOTIFY";
    public static final String TXZ_XIEYI_TYPE = "TXZ_XIEYI_TYPE";
}
