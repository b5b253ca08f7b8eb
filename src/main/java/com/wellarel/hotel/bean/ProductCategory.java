/*
 * Serializable node of a category tree; subCategorys holds the children and is null until
 * assigned.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductCategory implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String categoryId;
	
	public String parentId;
	
	public String title;
	
	public String logo;
	
	/**
	 * A boolean here, whereas Area stores isleaf as an int.
	 */
	public boolean isleaf;
	
	public ArrayList<ProductCategory> subCategorys;
}
