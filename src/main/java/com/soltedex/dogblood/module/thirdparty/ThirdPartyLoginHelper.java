/*
 * Runs an OAuth check against the chosen platform and turns the answer into a message on the given
 * handler. An empty openId sends 5001 with nothing attached. Otherwise the id, token and nickname
 * go into a ThirdUserEntity together with the matching LoginTypeEnum, which is sent as 5003.
 */
package com.soltedex.dogblood.module.thirdparty;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.soltedex.dogblood.common.enums.LoginTypeEnum;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 第三方登录：成功发送 5003（obj 为 ThirdUserEntity），失败发送 5001
 */
public class ThirdPartyLoginHelper {

    private final Context context;
    private final Handler handler;
    private final UMSocialService socialService = new UMSocialService();

    public ThirdPartyLoginHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public UMSocialService getSocialService() {
        return socialService;
    }

    public void login(SHARE_MEDIA platform) {
        socialService.doOauthVerify(context, platform, new UMSocialService.UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, String openId, String token, String nickName) {
                // TextUtils.isEmpty treats both null and "" as no id.
                if (TextUtils.isEmpty(openId)) {
                    handler.sendEmptyMessage(5001);
                    return;
                }
                ThirdUserEntity user = new ThirdUserEntity();
                user.OpenId = openId;
                user.Token = token;
                user.NickName = nickName;
                user.loginType = toLoginType(media);
                // obtainMessage binds the message to handler, so sendToTarget delivers it there.
                handler.obtainMessage(5003, user).sendToTarget();
            }
        });
    }

    private static LoginTypeEnum toLoginType(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return LoginTypeEnum.WeChat;
            case SINA:
                return LoginTypeEnum.SinaWeiBo;
            // Every platform other than WeChat and Sina, QQ included, maps to QQ.
            default:
                return LoginTypeEnum.QQ;
        }
    }
}
