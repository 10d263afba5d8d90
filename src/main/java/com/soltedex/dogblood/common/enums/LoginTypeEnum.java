/*
 * Fixed set of three login platforms, each carrying an immutable string code that the constructor
 * sets once.
 */
package com.soltedex.dogblood.common.enums;

import java.io.Serializable;

/**
 * 第三方登录平台，getValue 为服务端保存的 OpenSiteId
 */
public enum LoginTypeEnum implements Serializable {

	QQ("1"), WeChat("2"), SinaWeiBo("3");

	private LoginTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	private final String value;
}
