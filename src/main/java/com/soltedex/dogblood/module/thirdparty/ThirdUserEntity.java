/*
 * Plain holder that ThirdPartyLoginHelper fills and sends as the obj of message 5003.
 */
package com.soltedex.dogblood.module.thirdparty;

import com.soltedex.dogblood.common.enums.LoginTypeEnum;

/**
 * 第三方平台登录后得到的账号信息
 */
public class ThirdUserEntity {

    public String OpenId;

    public String Token;

    public String NickName;

    public LoginTypeEnum loginType;
}
