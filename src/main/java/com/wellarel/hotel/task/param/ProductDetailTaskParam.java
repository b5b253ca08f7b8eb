/*
 * Serializable request fields: productid starts empty, isneedcomment is 1 and commentcount is 3
 * unless a caller changes them.
 */
package com.wellarel.hotel.task.param;

import java.io.Serializable;

public class ProductDetailTaskParam implements Serializable {

	public String productid = "";
	public int isneedcomment = 1;
	public int commentcount = 3;
	
	private static final long serialVersionUID = -6044343927681160581L;

}
