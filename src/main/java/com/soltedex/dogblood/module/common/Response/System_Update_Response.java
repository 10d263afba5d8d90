/*
 * Server reply carrying the update descriptor that CommonLogic.checkAppUpdate reads.
 */
package com.soltedex.dogblood.module.common.Response;

import com.soltedex.dogblood.module.common.Entity.Update_Attribute_Entity;

public class System_Update_Response extends BaseResponse {
	/** 更新实体 */
	public Update_Attribute_Entity	data;
}
