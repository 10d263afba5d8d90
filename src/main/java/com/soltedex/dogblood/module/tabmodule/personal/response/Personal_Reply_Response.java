/*
 * Response whose data is a list of records, each pairing the topic fields inherited from
 * Topic_Attribute_Entity with a ReplyInfo discussion entry.
 */
package com.soltedex.dogblood.module.tabmodule.personal.response;

import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.common.Entity.Topic_Discussion_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;

import java.util.List;

public class Personal_Reply_Response extends BaseResponse {

       public List<Personal_Reply_ResponseMX> data;

       /**
        * As a non-static inner class, each instance is tied to an enclosing
        * Personal_Reply_Response object.
        */
       public class  Personal_Reply_ResponseMX extends Topic_Attribute_Entity
       {
            public Topic_Discussion_Entity ReplyInfo ;
       }
}
