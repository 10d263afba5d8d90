/*
 * Reply whose data type declares no fields, so only code and msg carry anything.
 */
package com.soltedex.dogblood.module.common.Response;

import java.io.Serializable;

public class System_GetCache_Response extends BaseResponse {
	

	public class System_GetCache_ResponseMX implements Serializable {

	}

	public System_GetCache_ResponseMX	data;

}
