/*
 * Serializable request fields that default to parentid 0, isall 0 and categorytype 1; callers may
 * overwrite any of them.
 */
package com.wellarel.hotel.task.param;

import java.io.Serializable;

public class CategoryListTaskParam implements Serializable {

	public int parentid = 0;
	public int isall = 0;
	public int categorytype = 1;
	
	private static final long serialVersionUID = -8245597065774955160L;

}
