/*
 * Shows a list dialog of three share platforms, and tapping entry n uses PLATFORMS[n], so
 * PLATFORM_NAMES and PLATFORMS must keep the same order and length. The chosen platform gets the
 * content through one UMSocialService that lives as long as the helper and is exposed by
 * getSocialService. A successful share shows a toast and reports commentId under the topic
 * RefItem. A failed share only shows a toast.
 */
package com.soltedex.dogblood.module.thirdparty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import com.soltedex.dogblood.module.common.base.CommonLogic;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享话题：选择平台后分享，成功后向服务端记录一次分享
 */
public class ShareHelper {

    /** The RefItem the server uses for a topic. */
    private static final String REF_ITEM_TOPIC = "1";

    private static final String[] PLATFORM_NAMES = {"QQ", "微信", "新浪微博"};
    /**
     * Index-matched with PLATFORM_NAMES: 0 is QQ, 1 is WeChat, 2 is Sina Weibo.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA};

    private final Context context;
    private final UMSocialService socialService = new UMSocialService();

    public ShareHelper(Context context) {
        this.context = context;
    }

    public UMSocialService getSocialService() {
        return socialService;
    }

    /**
     * Offers the platforms; the chosen one shares the content and, on success, the share of commentId
     * is recorded. fromTopicPage is true on the topic page and false after a reply; both share
     * the same way.
     */
    public void share(String title, final String content, final String commentId, ListView anchor,
                      boolean fromTopicPage, String shareTitle) {
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The content is set on the shared service right before each post, so it
                        // is always this call's content argument.
                        socialService.setShareContent(content);
                        // which is the tapped item's position; tapping 微信 gives 1 and so
                        // SHARE_MEDIA.WEIXIN.
                        socialService.postShare(context, PLATFORMS[which], new UMSocialService.SnsPostListener() {
                            @Override
                            public void onComplete(SHARE_MEDIA platform, boolean success) {
                                if (success) {
                                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                                    // Only a successful share is reported, and CommonLogic gets a
                                    // null handler here.
                                    new CommonLogic(context, null).reportReference(REF_ITEM_TOPIC, commentId);
                                } else {
                                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                })
                .show();
    }
}
