/*
 * Response parsed from the publish, tag and note requests, whose data carries the comment's
 * attributes and its tag list; after a publish, CommentPoster reads the new id from
 * data.Comment.CommentId.
 */
package com.soltedex.dogblood.module.tabmodule.publish.Response;

import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;

import java.util.List;

public class Comment_Respose extends BaseResponse {
    public Comment_Respose_Data data;
    public class Comment_Respose_Data extends BaseResponse {
        public Topic_Attribute_Entity Comment;
        public List<String> Commenttags;
    }

}
