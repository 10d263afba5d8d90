/*
 * Category row stored in the Table_Category table. The whole table is replaced each time
 * CommonLogic fetches the list.
 */
package com.soltedex.dogblood.module.common.Table;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Table_Category")
public class Table_Category extends Table_Base {

	public String	ClassId;

	public int	Parent;

	public String	Name;

	public String	Classpic;

	public int	Type;

	public int	Pos;

}
