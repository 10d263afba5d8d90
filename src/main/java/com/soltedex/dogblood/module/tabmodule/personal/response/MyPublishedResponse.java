/*
 * Response whose data payload is a list of MyTopicEntity rows, on top of the shared BaseResponse
 * fields.
 */
package com.soltedex.dogblood.module.tabmodule.personal.response;

import com.soltedex.dogblood.module.common.Response.BaseResponse;
import com.soltedex.dogblood.module.tabmodule.personal.entity.MyTopicEntity;

import java.util.ArrayList;

public class MyPublishedResponse extends BaseResponse {

    public ArrayList<MyTopicEntity> data;

}
