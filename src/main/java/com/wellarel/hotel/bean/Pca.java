/*
 * Serializable lookup of province, city and area entries; citys and areas map a string key to
 * arrays of Texts.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.HashMap;

public class Pca implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Texts[] provinces;

	public HashMap<String, Texts[]> citys;

	public HashMap<String, Texts[]> areas;
	
}
