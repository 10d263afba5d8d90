/*
 * Server reply carrying the patch descriptor that CommonLogic.checkPatch compares and downloads.
 */
package com.soltedex.dogblood.module.common.Response;

import com.soltedex.dogblood.module.common.Entity.Patch_Attribute_Entity;

public class System_Patch_Response extends BaseResponse {
	/** Patch实体 */
	public Patch_Attribute_Entity	data;
}
