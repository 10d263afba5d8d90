/*
 * Like/hate result. CommonLogic.likeOrHate sends one to its handler with isLike or isHate set.
 */
package com.soltedex.dogblood.module.common.Entity;

public class ZanOrCai_Entity extends BaseEntity {

	private static final long	serialVersionUID	= 1L;

	/**
	 * 赞的数量
	 */
	public String				likeNums;

	/**
	 * 踩的数量
	 */
	public String				hateNums;

	public boolean				isLike;

	public boolean				isHate;
}
