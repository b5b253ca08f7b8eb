/*
 * Serializable set of public, mutable product-list query fields. Paging starts at pageNo 1 with
 * pageSize 20, sortfield defaults to 4 and sorttype to 2. Most string filters start empty and
 * citycode starts at "440100", while isgetbanner, producttype and advtype start at 0.
 */
package com.wellarel.hotel.task.param;

import java.io.Serializable;

public class ProductListTaskParam implements Serializable {

	public int isgetbanner;

	public int pageNo =1;

	public int pageSize = 20;

	public String keyword = "";

	public String categoryid = "";

	public int sortfield = 4;
	
	public int sorttype = 2;

	/**
	 * The six min and max bounds below all default to -1 rather than 0.
	 */
	public int pricemin = -1;

	public int pricemax = -1;

	public int coinpricemin = -1;

	public int coinpricemax = -1;

	public int coinreturnmin = -1;

	public int coinreturnmax = -1;

	public String productbrandid = "";

	public String sellerid = "";

	public String isspecial = "";

	public String islike = "";
	public String istop = "";
	public int producttype = 0;

	public String areacode = "";

	public int advtype;

	public String starlevel = "";

	public String isneedbook = "";

	public String citycode = "440100";

private static final long serialVersionUID = -8245597065774955160L;

}
