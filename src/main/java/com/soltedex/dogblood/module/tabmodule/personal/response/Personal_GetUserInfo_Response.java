/*
 * Response carrying a single User_Entity as its data payload, on top of BaseResponse.
 */
package com.soltedex.dogblood.module.tabmodule.personal.response;

import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.common.Response.BaseResponse;

public class Personal_GetUserInfo_Response extends BaseResponse {

       public User_Entity data;
}
