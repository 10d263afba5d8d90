/*
 * Plain data object for one topic posted by the user, held in public fields, plus three
 * review-status codes meant for its Status field; toString prints every field.
 */
package com.soltedex.dogblood.module.tabmodule.personal.entity;

import com.soltedex.dogblood.module.common.Entity.BaseEntity;

/**
 * <p/>Description: 我的话题实体类</p>
 */
public class MyTopicEntity extends BaseEntity {

    //话题状态：待审核、审核通过、审核未通过
    public static final int TOPIC_STATUS_PENDING = 1;
    public static final int TOPIC_STATUS_PASSED = 2;
    public static final int TOPIC_STATUS_UNPASS = 3;

    public int CommentId; //话题ID
    public int UserId; //发帖用户ID
    public String Title; //话题名称
    public int NumViews; //浏览次数
    public int Class; //所属版块
    public int NumReplies; //回复数
    public long CreateTime; //创建时间
    public long ApproveTime; //审核时间
    /**
     * Expected to be TOPIC_STATUS_PENDING (1), TOPIC_STATUS_PASSED (2) or TOPIC_STATUS_UNPASS (3);
     * StatusWord carries the matching display text.
     */
    public int Status; //审核状态
    public String StatusWord; //状态文字
    public int NewReplyNum; //新回复量

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null Title prints as Title='null'.
        return "MyTopicEntity{" +
                "CommentId=" + CommentId +
                ", UserId=" + UserId +
                ", Title='" + Title + '\'' +
                ", NumViews=" + NumViews +
                ", Class=" + Class +
                ", NumReplies=" + NumReplies +
                ", CreateTime=" + CreateTime +
                ", ApproveTime=" + ApproveTime +
                ", Status=" + Status +
                ", StatusWord='" + StatusWord + '\'' +
                ", NewReplyNum=" + NewReplyNum +
                '}';
    }
}
