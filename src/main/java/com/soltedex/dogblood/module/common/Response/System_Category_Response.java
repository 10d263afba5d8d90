/*
 * Server reply carrying the category list that CommonLogic saves into Table_Category.
 */
package com.soltedex.dogblood.module.common.Response;

import com.soltedex.dogblood.module.common.Table.Table_Category;

import java.util.List;

public class System_Category_Response extends BaseResponse {

	public List<Table_Category>	data;


}
