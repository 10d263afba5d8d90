/*
 * Third-party login account entry, listed in User_Entity.OpenInfo.
 */
package com.soltedex.dogblood.module.common.Entity;

public class ThirdPart_Entity extends BaseEntity {

	/**
	 * 关联ID
	 */
	public String	OpenSiteId;

	public String	OpenId;

	public String	OpenNickName;

}
