/*
 * Wraps the one CommentReply returned by replyToComment; HotTopicApi posts the inner data object
 * as 2004, not the response itself.
 */
package com.soltedex.dogblood.module.tabmodule.hot.response;

import com.soltedex.dogblood.module.common.Entity.BaseEntity;
import com.soltedex.dogblood.module.common.Entity.Topic_Discussion_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;

public class Topic_Discussion_Response extends BaseResponse {
    public Topic_Discussion_ResponseData data;

    public class Topic_Discussion_ResponseData extends BaseEntity {
        public Topic_Discussion_Entity CommentReply;
    }
}
