/*
 * Three recommendation display areas on the bookshelf and book room pages, each with getValue
 * returning a string code identical to the constant's name.
 */
package com.soltedex.dogblood.common.enums;

import java.io.Serializable;

/**
 * 推荐区域
 */
public enum RecommondAreaType implements Serializable{
	BookShelf_RecommendBanner("BookShelf_RecommendBanner"), BookRoom_RecommendBanner("BookRoom_RecommendBanner"),
	BookRoom_RecommendMiddle("BookRoom_RecommendMiddle");
	
	private RecommondAreaType(String type) {
		this.value = type;
	}
	
	public String getValue() {
		return value;
	}
	
	private final String value;	
}
