/*
 * Like state of an item as an int code: 0 for neither, 1 for liked, 2 for hated.
 */
package com.soltedex.dogblood.common.enums;

import java.io.Serializable;

/**
 * 喜欢或者讨厌处的状态
 */
public enum LikeOrHateStatus implements Serializable {
	Nothing(0), Liked(1), Hated(2);
	
	private LikeOrHateStatus(int v) {
		this.value = v;
	}
	
	public int getValue() {
		return value;
	}
	private final int value;
}
