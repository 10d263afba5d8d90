/*
 * Holds the web and API addresses the app calls. The two base URLs and the mobile download links
 * are fixed text, while each API URL is MyApp.serverHost plus a path, computed once when this
 * class first loads. So this class must not be touched before MyApp.initHost sets serverHost, or
 * every API constant starts with "null", as in "nulloperate/login". It then stays that way for the
 * life of the process, since later changes to serverHost are not picked up.
 */
package com.soltedex.dogblood.common;

import com.soltedex.dogblood.MyApp;

public class ApiUrls {

    /**
     * Fixed addresses that do not depend on serverHost, so their values are right even if this
     * class loads before initHost runs.
     */
    public static final String WEB_BASE_URL = "http://www.newsapp.example/";//WEB. Base URL;
    public static final String MOBILE_BASE_URL = "http://m.newsapp.example/"; //Mobile. Base URL;

    /**
     * Both rule-download constants resolve to the same address, MOBILE_BASE_URL +
     * "download/rule/1".
     */
    public static final String RULE_DOWNLOAD_URL = MOBILE_BASE_URL + "download/rule/1";
    public static final String RULE_DOWNLOAD_URL_ALT = MOBILE_BASE_URL + "download/rule/1";
    /**
     * Same path as DOWNLOAD_INDEX_API_URL, but on the fixed mobile site rather than the configured
     * API host.
     */
    public static final String DOWNLOAD_INDEX_URL = MOBILE_BASE_URL + "download/index";

    public static final String LIKE_OR_HATE_URL = MyApp.serverHost + "androidsys/likeorhateaction";

    /**
     * This and every constant below is derived from serverHost; two of them, COMMENT_FOR_REPLY_URL
     * and USER_COMMENT_FOR_REPLY_URL, resolve to the same user/commentforreply address.
     */
    public static final String DOWNLOAD_INDEX_API_URL = MyApp.serverHost + "download/index";
    //Boot Up Log
    public static final String BOOT_UP_LOG_URL = MyApp.serverHost + "log/bootuplog";
    // Patch upgrade
    public static final String PATCH_UPGRADE_URL = MyApp.serverHost + "patch/upgrade";
    // Android patch
    public static final String PATCH_ANDROID_URL = MyApp.serverHost + "patch/android";

    //Publish Comment
    public static final String PUBLISH_COMMENT_URL = MyApp.serverHost + "operate/publishcomment";
    //Update Comment
    public static final String UPDATE_COMMENT_URL = MyApp.serverHost + "operate/updatecomment";
    //Note Comment
    public static final String NOTE_COMMENT_URL = MyApp.serverHost + "operate/notecomment";

    //All Class
    public static final String ALL_CLASS_URL = MyApp.serverHost + "baseinfo/allclass";
    //Random User
    public static final String RANDOM_USER_URL = MyApp.serverHost + "operate/randuser";
    //Update Avatar
    public static final String UPDATE_AVATAR_URL = MyApp.serverHost + "operate/updateavatar";
    //Update Nickname
    public static final String UPDATE_NICKNAME_URL = MyApp.serverHost + "operate/updatenickname";
    //Send Code
    public static final String SEND_CODE_URL = MyApp.serverHost + "operate/sendcode";
    public static final String BIND_MOBILE_URL = MyApp.serverHost + "operate/bindmobile";
    //User Open
    public static final String USER_OPEN_URL = MyApp.serverHost + "operate/useropen";

    //User Login
    public static final String LOGIN_URL = MyApp.serverHost + "operate/login";
    //User Information
    public static final String USER_INFO_URL = MyApp.serverHost + "baseinfo/user";
    //Feedback
    public static final String FEEDBACK_URL = MyApp.serverHost + "operate/feedback";
    //Hot Comment List
    public static final String HOT_COMMENT_LIST_URL = MyApp.serverHost + "list/hotcomment";
    //New Comment List
    public static final String NEW_COMMENT_LIST_URL = MyApp.serverHost + "list/newcomment";
    //Class Comment List
    public static final String CLASS_COMMENT_LIST_URL = MyApp.serverHost + "list/classcomment";
    //Headline News
    public static final String HEADLINE_NEWS_URL = MyApp.serverHost + "list/headlinenews";
    //Search
    public static final String SEARCH_URL = MyApp.serverHost + "list/search";
    //User Comments For Reply
    public static final String COMMENT_FOR_REPLY_URL = MyApp.serverHost + "user/commentforreply";
    //Comment Information
    public static final String COMMENT_INFO_URL = MyApp.serverHost + "baseinfo/comment";
    //Reply List
    public static final String REPLY_LIST_URL = MyApp.serverHost + "list/replylist";
    //Hot Reply List
    public static final String HOT_REPLY_LIST_URL = MyApp.serverHost + "list/hotreplylist";
    //Post Replies
    public static final String PUBLISH_REPLY_URL = MyApp.serverHost + "operate/publishreply";
    //Collection
    public static final String FAVORITE_URL = MyApp.serverHost + "operate/favorite";
    //Cancel Collection
    public static final String DEL_FAVORITE_URL = MyApp.serverHost + "operate/delfavorite";
    //Blacklist
    public static final String ADD_BLACK_URL = MyApp.serverHost + "operate/addblack";
    //Share
    public static final String SHARE_URL = MyApp.serverHost + "operate/share";
    //Topic Log
    public static final String TOPIC_LOG_URL = MyApp.serverHost + "operate/topiclog";
    //Other Comment List
    public static final String OTHER_COMMENT_URL = MyApp.serverHost + "list/othercomment";
    //User Comment List
    public static final String USER_COMMENT_URL = MyApp.serverHost + "user/comment";
    //User Collection List
    public static final String USER_FAVORITE_URL = MyApp.serverHost + "user/favorite";
    //Replied Items
    public static final String USER_COMMENT_FOR_REPLY_URL = MyApp.serverHost + "user/commentforreply";
}
