/*
 * App update description from the server. CommonLogic fills APKLocalPath locally and saves the
 * entity to preferences only when VersionCode is newer than the installed version.
 */
package com.soltedex.dogblood.module.common.Entity;

public class Update_Attribute_Entity extends BaseEntity {

	public static final String KEY = "Update_Attribute_Entity";

	private static final long	serialVersionUID	= 1L;

	/**
	 * 当前版本号
	 */
	public int					VersionCode;

	/**
	 * 当前版本名称
	 */
	public String				VersionName;

	/**
	 * App更新地址
	 */
	public String				AppUrl;

	/**
	 * App体积
	 */
	public long					AppSize;

	/**
	 * 更新内容
	 */
	public String				UpdateContent;

	/**
	 * 是否强制更新
	 */
	public boolean				IsForceUpdate;

	/**
	 * 最后一次检查更新时间
	 */
	public long				UpdateTime;

	/**
	 * APK本地路径
	 */
	public String				APKLocalPath;

}
