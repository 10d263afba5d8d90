/*
 * Like and hate actions, coded as the strings "1" and "2" returned by getValue.
 */
package com.soltedex.dogblood.common.enums;

import java.io.Serializable;

/**
 * 该枚举类型表示喜欢或者讨厌一个主题、书籍、评论
 */
public enum LikeOrHateAction implements Serializable {
	Like("1"), Hate("2");
	
	private LikeOrHateAction(String v) {
		this.value = v;
	}
	
	public String getValue() {
		return value;
	}
	
	private final String value;
}
