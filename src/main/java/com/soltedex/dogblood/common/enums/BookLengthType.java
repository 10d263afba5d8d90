/*
 * Three book length categories whose string code, returned by getValue, matches the constant's own
 * name.
 */
package com.soltedex.dogblood.common.enums;

import java.io.Serializable;

/**
 * 书籍篇幅类型
 */
public enum BookLengthType implements Serializable{
	Short("Short"), Middle("Middle"), Long("Long");
	
	private BookLengthType(String type) {
		this.value = type;
	}
	
	public String getValue() {
		return value;
	}
	
	private final String value;	
}
