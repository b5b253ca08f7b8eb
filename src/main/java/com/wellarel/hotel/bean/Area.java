/*
 * Serializable node of an area tree; subareas holds the children and stays null until assigned.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Area implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String areaid;
	public String title;
	public String code;
	public String parentid;
	public int isleaf;
	
	public ArrayList<Area> subareas;
}
