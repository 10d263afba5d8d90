/*
 * Patch file record. For the local copy, CommonLogic stores its path, its verified MD5 and the
 * download time in milliseconds.
 */
package com.soltedex.dogblood.module.common.Entity;

public class Patch_Attribute_Entity extends BaseEntity {

	private static final long	serialVersionUID	= 1L;

	public String				FilePath;

	/**
	 * Patch文件MD5值
	 */
	public String				FileMD5;

	/**
	 * 最后一次下载时间
	 */
	public long				DownLoadTime;
	
}
