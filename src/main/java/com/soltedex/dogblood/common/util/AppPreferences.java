/*
 * Wraps one PreferencesHelper store named "DogBlood" behind a lazily created singleton, with typed
 * getters and setters for flags, launch times and cached objects. Object values (login user,
 * system and added content, patch and update info) are saved as fastjson strings and mirrored in
 * instance fields. Each such getter returns the field when it is set, and otherwise parses the
 * stored string and keeps the result. A parse failure prints the stack trace and yields null.
 * Setters write the field and the store together, and the clear methods null the field before
 * removing the key so no stale object survives.
 */
package com.soltedex.dogblood.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.base.util.PreferencesHelper;
import com.soltedex.dogblood.MyApp;
import com.soltedex.dogblood.module.common.Entity.Patch_Attribute_Entity;
import com.soltedex.dogblood.module.common.Entity.Update_Attribute_Entity;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.ContentEntity;

public class AppPreferences {

    /**
     * Created on the first getInstance call that passes a non-null context.
     */
    private static AppPreferences instance  = null;
    /**
     * Static, so every instance shares one store, and the constructor opens it only once.
     */
    private static PreferencesHelper preferences = null;

    /**
     * Cache of the parsed login user; null means "read the store again on the next get".
     */
    private User_Entity loginUser;

    //临时变量
    private ContentEntity sysContent = null;
    /**
     * The three fields below cache parsed JSON values in the same way as loginUser.
     */
    private ContentEntity addContent = null;
    private Update_Attribute_Entity updateEntity;
    private Patch_Attribute_Entity patchEntity;

    //常量
    public static final String KEY_IS_FIRST_USED        = "is_first_used";
    public static final String KEY_LOGIN_USER           = "login_user_entity";
    public static final String KEY_USER_CHANGE_AVATAR   = "sp_user_change_avatar";
    private static final String KEY_LOGOUT_MANUAL       = "IS_LOGOUT_MANUAL";
    private static final String KEY_NEW_PUBLISH         = "IS_NEW_PUBLISH";
    private static final String KEY_SHOW_MARGET_TIME    = "SHOW_MARGET_TIME";     //上次显示行情时间
    private static final String KEY_SYSTEM_UPDATE_INFO  = "SYSTEM_UPDATE_INFO";   //检查更新数据

    private AppPreferences(Context context) {
        if (preferences == null) {
            preferences = PreferencesHelper.getInstance(context, "DogBlood");
        }
    }

    /**
     * Returns null if no instance exists yet and context is null, so the first call must pass a
     * context; later calls may pass null. No locking guards the lazy creation.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * 是否第一次使用软件
     *
     * @return true - 是， false - 否
     */
    public boolean isFirstUsed() {
        // The default is true, so a fresh install counts as first use until setFirstUsed(false) is
        // called.
        return preferences.getBoolean(KEY_IS_FIRST_USED, true);
    }

    public void setFirstUsed(boolean isFirstUsed) {
        preferences.putBoolean(KEY_IS_FIRST_USED, isFirstUsed);
    }

    public User_Entity getLoginUser() {
        if (loginUser != null) {
            return loginUser;
        }

        // A missing or empty string returns null without caching, so every later call reads the
        // store again until a user is saved.
        String userString = preferences.getString(KEY_LOGIN_USER);
        try {
            if (!TextUtils.isEmpty(userString)) {
                loginUser = JSON.parseObject(userString, User_Entity.class);
                return loginUser;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    public boolean isBindSocial(){
        if (getLoginUser() == null){
            return false;
        }

        // Calls getLoginUser twice; the second call hits the cached field set by the first.
        return getLoginUser().isBindSocialAcount();
    }

    /** 保存就用户数据  */
    public void setLoginUser(User_Entity entity) {
        // Saving a user means someone is logged in, so the manual-logout flag is reset here.
        setLogoutManual(false);
        loginUser = entity;
        String content = JSON.toJSONString(loginUser);
        preferences.putString(KEY_LOGIN_USER, content);

        //同步更新极光推送的别名
        MyApp.instance.updateJPushAlias();
    }

    /** 是否登陆  */
    public boolean isLogin(){
        User_Entity checkEntity = getLoginUser();
        // A stored user whose UserId is empty counts as logged out.
        return checkEntity != null && !TextUtils.isEmpty(checkEntity.UserId);
    }

    /** 清除数据  */
    public boolean clearLoginUser() {
        loginUser = null;
        // Leaves the manual-logout flag untouched; callers set it separately. Returns the helper's
        // remove result.
        return preferences.remove(KEY_LOGIN_USER);
    }

    public String getUserId(){
        User_Entity entity = getLoginUser();
        // Gives "" instead of null when nobody is logged in, so callers can concatenate or compare
        // without a null check.
        return (entity == null) ? "" : entity.UserId;
    }

    public void setLogoutManual(boolean isManual) {
        preferences.putBoolean(KEY_LOGOUT_MANUAL, isManual);
    }

    public boolean isLogoutManual() {
        return preferences.getBoolean(KEY_LOGOUT_MANUAL, false);
    }

    /**
     * 是否通知
     */
    public void setNotify(boolean isNotify){
        preferences.putBoolean("IS_NOTIFY", isNotify);
    }

    public boolean isNotify(){
        // Notifications are on by default until setNotify(false) is stored.
        return preferences.getBoolean("IS_NOTIFY", true);
    }


    /**
     * 软件启动时间记录
     */
    //上次启动时间
    public void setPreLaunchTime(long preLaunchTime){
        preferences.putLong("PreLaunchTime", preLaunchTime);
    }

    //现在启动时间
    public void setCurrentLaunchTime(long currentLaunchTime){
        preferences.putLong("CurrentLaunchTime", currentLaunchTime);
    }

    public long getPreLaunchTime(){
        return preferences.getLong("PreLaunchTime");
    }

    public long getCurrentLaunchTime(){
        return preferences.getLong("CurrentLaunchTime");
    }

    //数据库是否完成初始化
    public boolean isDbInit() {
        // False until setDbInit(true) has been stored once.
        return preferences.getBoolean("SYSTEM_ISDBINIT", false);
    }

    public void setDbInit(boolean isDbInit) {
        preferences.putBoolean("SYSTEM_ISDBINIT", isDbInit);
    }

    //文件下载缓冲时间
    public int getDownloadCacheTime(){
        return preferences.getInt("SYSTEM_DOWNLOADCACHETIME", 0);
    }

    public void setDownloadCacheTime(int downloadCacheTime){
        preferences.putInt("SYSTEM_DOWNLOADCACHETIME", downloadCacheTime);
    }

    //本地更换的头像文件路径
    public String getChangeAvatar(){
        // An empty string means no locally changed avatar file is recorded.
        return preferences.getString(KEY_USER_CHANGE_AVATAR, "");
    }

    public void setChangeAvatar(String filePath){
        preferences.putString(KEY_USER_CHANGE_AVATAR, filePath);
    }

    public ContentEntity getSysContent(){
        if(sysContent != null) {
            return sysContent;
        }

        // Unlike getLoginUser, only a null string skips parsing here; an empty stored value is
        // handed to the parser.
        String content = preferences.getString("SYS_CONTENT_ENTITY");
        try {
            if (content != null) {
                sysContent = JSON.parseObject(content, ContentEntity.class);
                return sysContent;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    public void setSysContent(ContentEntity entity){
        sysContent = entity;
        String content = JSON.toJSONString(entity);
        preferences.putString("SYS_CONTENT_ENTITY", content);
    }

    /**
     * Nulls the cache first so getSysContent cannot return the removed value.
     */
    public boolean clearSysContent(){
        sysContent = null;
        return preferences.remove("SYS_CONTENT_ENTITY");
    }


    public ContentEntity getAddContent(){
        if(addContent != null) {
            return addContent;
        }

        // Same read-through pattern as getSysContent, under its own key.
        String content = preferences.getString("SYS_ADDCONTENT_ENTITY");
        try {
            if (content != null) {
                addContent = JSON.parseObject(content, ContentEntity.class);
                return addContent;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    public void setAddContent(ContentEntity entity){
        addContent = entity;
        String content = JSON.toJSONString(entity);
        preferences.putString("SYS_ADDCONTENT_ENTITY", content);
    }

    public boolean clearAddContent(){
        addContent = null;
        return preferences.remove("SYS_ADDCONTENT_ENTITY");
    }

    public Patch_Attribute_Entity getPatchEntity(){
        if (patchEntity != null){
            return patchEntity;
        }

        // The patch entity is stored under the key named SYS_PATCH_MD5.
        String content = preferences.getString("SYS_PATCH_MD5");
        try {
            if (content != null) {
                patchEntity = JSON.parseObject(content, Patch_Attribute_Entity.class);
                return patchEntity;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    public void setPatchEntity(Patch_Attribute_Entity entity){
        patchEntity = entity;
        String content = JSON.toJSONString(entity);
        // There is no matching clear method, so the value stays until it is overwritten.
        preferences.putString("SYS_PATCH_MD5", content);
    }

    /*****************************************保存是否显示新发布会************************************************************/
    public boolean isNewPublish() {
        // False by default until setNewPublish(true) is stored.
        return preferences.getBoolean(KEY_NEW_PUBLISH, false);
    }

    public void setNewPublish(boolean isNew) {
        preferences.putBoolean(KEY_NEW_PUBLISH, isNew);
    }


    /*****************************************保存上次显示行情时间************************************************************/
    public int getShowMargetTime(){
        // Returns 0 when no time has been saved yet.
        return preferences.getInt(KEY_SHOW_MARGET_TIME, 0);
    }
    public void setShowMargetTime(int showTime){
        preferences.putInt(KEY_SHOW_MARGET_TIME, showTime);
    }

    /**************************************软件升级参数************************************************************************/
    public Update_Attribute_Entity getUpdateEntity(){
        if(updateEntity != null) {
            return updateEntity;
        }

        // Parsed once, then served from updateEntity until setUpdateEntity replaces it.
        String content = preferences.getString(KEY_SYSTEM_UPDATE_INFO);
        try {
            if (content != null) {
                updateEntity = JSON.parseObject(content, Update_Attribute_Entity.class);
                return updateEntity;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    public void setUpdateEntity(Update_Attribute_Entity entity){
        updateEntity = entity;
        String content = JSON.toJSONString(entity);
        preferences.putString(KEY_SYSTEM_UPDATE_INFO, content);
    }
}
