/*
 * Common Serializable parent of the entity classes, with a fixed serialVersionUID.
 */
package com.soltedex.dogblood.module.common.Entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	private static final long	serialVersionUID	= 1L;

}
