/*
 * Serializable entry with an id, a title and an image list that starts empty rather than null.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Norm implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String normid;
	
	public ArrayList<String> normImages = new ArrayList<String>();
	
	public String normtitle;
}
