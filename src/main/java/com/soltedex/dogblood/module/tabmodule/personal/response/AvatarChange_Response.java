/*
 * Response whose payload is a single string held in data.
 */
package com.soltedex.dogblood.module.tabmodule.personal.response;

import com.soltedex.dogblood.module.common.Response.BaseResponse;

public class AvatarChange_Response extends BaseResponse {

    public String data;

}
