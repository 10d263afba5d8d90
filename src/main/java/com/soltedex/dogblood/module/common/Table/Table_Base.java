package com.soltedex.dogblood.module.common.Table;

/**
 * Base of the DB tables: the integer primary key column "id".
 */
public class Table_Base {

	public int	id;
}
