/*
 * Lists four topic and post list kinds, each mapped to a lowercase string code through getValue.
 */
package com.soltedex.dogblood.common.enums;

/**
 * BBS圈子主题和评论接口类型
 */
public enum BBSTypeEnum {
	MINE_TOPIC("mine_topic"),
	MINE_POST("mine_post"),
	HIS_TOPIC("his_topic"),
	HIS_POST("his_post");
	
	private BBSTypeEnum(String type) {
		this.value = type;
	}
	
	public String getValue() {
		return value;
	}
	private String value;	
	
}
