/*
 * Maps each likeable item kind to a string code from "1" to "7"; the COMMUNITY_ constants take
 * codes 4 to 7.
 */
package com.soltedex.dogblood.common.enums;

import java.io.Serializable;

/**
 * 点赞或踩的归属，1圈子2书评3tr
 */
public enum LikeOrHateType implements Serializable {
	
	BBS("1"), BookReview("2"), TR("3"),
	COMMUNITY_BOOK("4"), COMMUNITY_BBS("5"),
	COMMUNITY_TR("6"), COMMUNITY_BookReview("7");
	
	private LikeOrHateType(String type) {
		this.value = type;
	}
	
	public String getValue() {
		return value;
	}
	
	private final String value;	
}
