/*
 * User profile entity. Counts and status are carried as strings, alongside the openids of the
 * three social logins and a list of third-party accounts.
 */
package com.soltedex.dogblood.module.common.Entity;

import android.text.TextUtils;

import java.util.List;

public class User_Entity extends BaseEntity {
	private static final long	serialVersionUID	= 1L;

	/**
	 * 用户ID
	 */
	public String				UserId;

	/**
	 * 昵称
	 */
	public String				NickName;

	/**
	 * 昵称拼音
	 */
	public String				NickNamePy;

	/**
	 * 生日
	 */
	public String				Birthday;

	/**
	 * 电子邮件
	 */
	public String				Email;

	/**
	 * 手机
	 */
	public String				Mobile;

	/**
	 * 状态
	 */
	public String				Status;

	/**
	 * 设备号
	 */
	public String				DeviceNo;

	/**
	 * 最后更新时间
	 */
	public String				LastUpdateTime;

	/**
	 * 最后登录日期时间
	 */
	public String				LastLoginTime;

	/**
	 * 会员模型ID
	 */
	public String				ModelId;

	/**
	 * 用户组ID
	 */
	public String				UserGroup;

	/**
	 * 真实姓名
	 */
	public String				RealName;

	/**
	 * 性别
	 */
	public String				Sex;

	/**
	 * 头像
	 */
	public String				Avatar;

	/**
	 * QQ
	 */
	public String				QQ;

	/**
	 * 简介
	 */
	public String				Profile;

	/**
	 * VIP
	 */
	public String				IsVip;

	/**
	 * 评论数
	 */
	public String				CountComment;

	/**
	 * 回复数
	 */
	public String				CountReply;

	/**
	 * 分享数
	 */
	public String				CountShare;

	/**
	 * 爱好
	 */
	public String				Hobby;

	/**
	 * 锁定时间
	 */
	public String				LockTime;

	/**
	 * 来源
	 */
	public String				FromProduct;

	/** 腾讯openid */
	public String				QQOpenId			= "";

	/** 新浪微博openid */
	public String				SinaWeiBoOpenId		= "";

	/** 微信openid */
	public String				WeChatOpenId		= "";

	/** 三方登录账号 */
	public List<ThirdPart_Entity>		OpenInfo;

	/**
	 * True when at least one of the QQ, Sina Weibo or WeChat openids is non-empty.
	 * TextUtils.isEmpty treats null and "" alike, so a user with the default "" values and only
	 * WeChatOpenId set still counts as bound. OpenInfo is not consulted.
	 */
	public boolean isBindSocialAcount() {
		return !TextUtils.isEmpty(QQOpenId) || !TextUtils.isEmpty(SinaWeiBoOpenId) || !TextUtils.isEmpty(WeChatOpenId);
	}
}
