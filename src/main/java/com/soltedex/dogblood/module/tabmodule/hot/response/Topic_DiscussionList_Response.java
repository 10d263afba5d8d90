/*
 * Wraps a list of entries, each holding one CommentReply, used for both the ordinary and the hot
 * reply lists posted as 1005 and 1006.
 */
package com.soltedex.dogblood.module.tabmodule.hot.response;

import com.soltedex.dogblood.module.common.Entity.BaseEntity;
import com.soltedex.dogblood.module.common.Entity.Topic_Discussion_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;

import java.util.ArrayList;

public class Topic_DiscussionList_Response extends BaseResponse {
    public ArrayList<Topic_DiscussionList_Data> data;

    public class Topic_DiscussionList_Data extends BaseEntity {
        public Topic_Discussion_Entity CommentReply;
    }
}
