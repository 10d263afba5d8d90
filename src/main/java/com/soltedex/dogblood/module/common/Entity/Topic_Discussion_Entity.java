package com.soltedex.dogblood.module.common.Entity;

/**
 * 讨论实体对象
 */
public class Topic_Discussion_Entity extends BaseEntity {

	/**
	 * 主键
	 */
	public String CommentId;

	/**
	 * 父id
	 */
	public String ParentId;

	/**
	 * 用户ID
	 */
	public String UserId;

	/**
	 * 用户头像
	 */
	public String UserAvatar;

	/**
	 * 用户昵称
	 */
	public String NickName;

	/**
	 * 楼主用户ID
	 */
	public String ToUserId;

	/**
	 * 楼主用户昵称
	 */
	public String ToUserNickName;

	/**
	 * 阅读时间
	 */
	public String ReadTime;

	/**
	 * 评论内容
	 */
	public String Content;

	/**
	 * 顶
	 */
	public int NumUp;

	/**
	 * 踩
	 */
	public int NumDown;

	/**
	 * 跟帖
	 */
	public int NumReplies;

	/**
	 * 楼层编号
	 */
	public int FloorNo;

	/**
	 * 最后评论时间
	 */
	public String LastReplyTime;

	/**
	 * 评论创建时间
	 */
	public String CreateTime;

	/**
	 * 最后一次更新时间
	 */
	public String LastModifyTime;

	/**
	 * 状态
	 */
	public int Status;

	/**
	 * 是否置顶
	 */
	public boolean IsTop;

	/**
	 * 是否是楼层回复
	 */
	public boolean IsFloor;

	/**
	 * 是否加分隔符
	 */
	public boolean IsSpace;

	/**
	 * 是否点过赞
	 */
	public boolean IsNumUp;
	
	/**
	 * 我的点赞状态
	 */
	public int MyFancy;

	/** 回复ID */
	public String ReplyId;
}
