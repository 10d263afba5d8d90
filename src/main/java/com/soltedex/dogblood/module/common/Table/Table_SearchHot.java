/*
 * Row type that extends Table_Base with one integer Value and one String Name.
 */
package com.soltedex.dogblood.module.common.Table;

public class Table_SearchHot extends Table_Base {

	public int	Value;

	public String	Name;
}
