/*
 * Gathers static navigation helpers that build explicit or view intents and start app screens, the
 * browser, the app market or an image picker, passing arguments as named extras. jumpToLogin and
 * openImagePicker start activities for a result, and the toast fallbacks cast the context as well,
 * so those paths need an Activity context.
 */
package com.soltedex.dogblood.common.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.base.util.ToastUtil;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.common.Entity.Recommend_Attribute_Entity;
import com.soltedex.dogblood.module.common.Entity.Topic_Discussion_Entity;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Category;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Comment_Detail;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_detail;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_More_HotReply;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_Its_Center;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_UserAgreement;
import com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishComment;

import java.io.Serializable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class JumpLogic {

    /**
     * Opens the login screen under request code 11005, which the calling activity's
     * onActivityResult receives when that screen finishes.
     */
    public static void jumpToLogin(Context context){
        Intent intent = new Intent();
        intent.setClass(context, Activity_Login_Main.class);
        ((Activity)context).startActivityForResult(intent, 11005);
    }

    public static void jumpToUserAgreement(Context context, UseAgreementType type) {
        Intent intent = new Intent();
        intent.setClass(context, Activity_UserAgreement.class);
        // The agreement type travels as its int value: 0 for user terms or 1 for the disclaimer.
        intent.putExtra("TXZ_XIEYI_TYPE", type.getValue());
        context.startActivity(intent);
    }

    /**
     * Agreement kinds sent to the agreement screen as int codes through getValue.
     */
    public enum UseAgreementType implements Serializable {
        USER_TERMS(0), DISCLAIMER(1);

        private UseAgreementType(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }

        private int value;
    }

    public static void jumpToLink(Context context, String link, boolean jumpToLogin) {

    }

    /**
     * Starts the picker for a single image with the camera option shown; the selection returns to
     * onActivityResult with request code 9000.
     */
    public static void openImagePicker(Context context){
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置选择模式
        intent.putExtra("select_count_mode", 0);
        ((Activity) context).startActivityForResult(intent, 9000);
    }

    public static void jumpToRecommend(Context context, Recommend_Attribute_Entity data) {
        // Type 1 opens the link in an external browser, type 2 hands it to jumpToLink without a
        // login jump, and any other type does nothing.
        if(data.RecommendType == 1){
            String url = data.RecommendLink;
            if(!url.contains("http://") && !url.contains("https://")) {
                url = "http://" + url;
            }
            Intent it  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try{
                // If no app handles the view intent, startActivity throws and a toast says no
                // browser is available.
                context.startActivity(it);
            }catch (Exception e){
                ToastUtil.show((Activity)context, R.string.no_browser_available);
            }
        }else if(data.RecommendType == 2){
            jumpToLink(context, data.RecommendLink, false);
        }
    }

    public static void jumpToCategory(Context context, String categoryId){
        Intent intent = new Intent();
        intent.setClass(context, Activity_Category.class);
        intent.putExtra("Activity_Category_ID", categoryId);
        context.startActivity(intent);
    }

    public static void jumpToCommentDetail(Context context, String commentId){
        Intent it = new Intent(context , Activity_Comment_Detail.class);
        it.putExtra("CommentId" , commentId);
        context.startActivity(it);
    }

    public static void jumpToDiscussionSend(Context context, String commentId, String replyId){
        Intent it = new Intent(context , Activity_Discussion_send.class);
        it.putExtra("CommentId" , commentId);
        // replyId is sent under the ParentId key, next to the same CommentId key used by the other
        // comment screens.
        it.putExtra("ParentId" , replyId);
        context.startActivity(it);
    }

    public static void jumpToPublishComment(Context context, String commentId, boolean isAdd){
        Intent it = new Intent(context, Activity_PublishComment.class);
        it.putExtra("IsAdd", isAdd);
        it.putExtra("CommentId", commentId);
        context.startActivity(it);
    }

    public static void jumpToDiscussionDetail(Context context, Topic_Discussion_Entity data){
        Intent intent = new Intent(context, Activity_Discussion_detail.class);
        // Passing the entity whole requires its type to be Serializable or Parcelable for this
        // putExtra overload.
        intent.putExtra("Discussion", data);
        context.startActivity(intent);
    }

    public static void jumpToMoreHotReply(Context context, String commentId, String authorId, String replyNum) {
        Intent intent = new Intent(context, Activity_More_HotReply.class);
        intent.putExtra("CommentId", commentId);
        intent.putExtra("OwnerId", authorId);
        intent.putExtra("ReplyNum", replyNum);
        context.startActivity(intent);
    }

    public static void openMarketForApp(Context context) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // The market URI names this app's own package. Without a store app, startActivity
            // throws and the toast appears instead.
            marketIntent.setData(Uri.parse("market://details?id="+context.getPackageName()));
            context.startActivity(marketIntent);
        } catch (Exception e) {
            ToastUtil.show((Activity) context, "未安装相关应用市场！");
        }

    }

    /**
     * userId is the receiver of equals, so a null userId throws NullPointerException; a null
     * stored id just lets any other id navigate.
     */
    public static void jumpToUserCenter(Context context, String userId){
        // 自己的主页不跳转
        if(!userId.equals(AppPreferences.getInstance(context).getUserId())){
            Intent intent = new Intent(context, Activity_Its_Center.class);
            intent.putExtra("UserId" , userId);
            context.startActivity(intent);
        }
    }
}
