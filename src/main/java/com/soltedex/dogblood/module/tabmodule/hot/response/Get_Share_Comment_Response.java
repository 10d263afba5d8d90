/*
 * Carries the single topic entity returned for a shared comment, which HotTopicApi posts as 2010.
 */
package com.soltedex.dogblood.module.tabmodule.hot.response;

import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;

public class Get_Share_Comment_Response extends BaseResponse {
    public Topic_Attribute_Entity data;
}
