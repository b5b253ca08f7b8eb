/*
 * Serializable pair of product lists, shaped like the two like lists in Index.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Likes implements Serializable{

	private static final long serialVersionUID = 1L;

	public ArrayList<ProductParam> likep;
	
	public ArrayList<ProductParam> likeHotel;
	
}
