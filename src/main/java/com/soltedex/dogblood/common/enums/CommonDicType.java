/*
 * Kinds of shared dictionary request, each with a string code equal to the constant's name,
 * returned by getValue.
 */
package com.soltedex.dogblood.common.enums;

import java.io.Serializable;

/**
 * 公共字典获取类型
 */
public enum CommonDicType implements Serializable{
	BookClass_Man("BookClass_Man"), BookClass_Woman("BookClass_Woman"), SearchHot("SearchHot");
	
	private CommonDicType(String type) {
		this.value = type;
	}
	
	public String getValue() {
		return value;
	}
	
	private final String value;	
}
