/*
 * Holds the page of topics that each topic list loader in HotTopicApi posts under code 2002.
 */
package com.soltedex.dogblood.module.tabmodule.hot.response;

import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;

import java.util.List;

public class TopicList_Response extends BaseResponse {
    public List<Topic_Attribute_Entity> data;
}
