package com.soltedex.dogblood.module.common.Entity;

/**
 * 讨论话题主体实体类
 */
public class Topic_Attribute_Entity extends BaseEntity {

	/**
	 * ID
	 */
	public String CommentId;

	/**
	 * 用户ID
	 */
	public String UserId;

	/**
	 * 讨论标题
	 */
	public String Title;

	/**
	 * 讨论用户内容
	 */
	public String Content;

	/**
	 * 评论总数
	 */
	public int NumReplies;

	/**
	 * 顶
	 */
	public int NumUp;

	/**
	 * 踩
	 */
	public int NumDown;

	/**
	 * 分享数
	 */
	public int NumShare;

	/**
	 * 收藏数
	 */
	public int NumFavorite;

	/**
	 * 展示排序
	 */
	public int DisplayOrder;

	/**
	 * 标签
	 */
	public String TagId;

	/**
	 * 点击人数
	 */
	public String NumViews;

	/**
	 * 是否锁定
	 */
	public int Locked;

	/**
	 * 创建时间
	 */
	public String CreateTime;

	/**
	 * 最后评论时间
	 */
	public String LastReplyTime;

	/**
	 * 审核时间
	 */
	public String ApproveTime;

	/**
	 * 状态
	 */
	public int Status;

	/**
	 * 是否隐藏
	 */
	public int IsHidden;

	/**
	 * 来源类型
	 */
	public int FromProduct;

	/**
	 * 用户昵称
	 */
	public String NickName;

	/**
	 * 用户头像
	 */
	public String UserAvatar;

	/**
	 * 分类ID
	 */
	public int Class;

	/**
	 * 图片集合
	 */
	public String Pictures;

	/**
	 * 内容url
	 */
	public String ContentUrl;

	/**
	 * 最后一次编辑时间
	 */
	public String LastModifyTime;

	/**
	 * 是否收藏过
	 */
	public boolean IsFavorited;

	/**
	 * 跟帖号
	 */
	public int FloorNo;

	/**
	 * 推荐
	 */
	public int Recommend;

}
