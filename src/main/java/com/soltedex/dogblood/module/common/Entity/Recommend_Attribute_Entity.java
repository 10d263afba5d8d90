/*
 * Recommendation item with a type, title, cover and link. Each field is mapped by an xUtils
 * @Column annotation to a database column of the same name.
 */
package com.soltedex.dogblood.module.common.Entity;

import com.lidroid.xutils.db.annotation.Column;

public class Recommend_Attribute_Entity extends BaseEntity {

	private static final long	serialVersionUID	= 1L;

	@Column(column = "RecommendType")
	public int					RecommendType;

	@Column(column = "RecommendTitle")
	public String				RecommendTitle;

	@Column(column = "RecommendCover")
	public String				RecommendCover;

	@Column(column = "RecommendLink")
	public String				RecommendLink;

}
