// Stand-in for the Umeng social platforms (a service not rebuilt).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
