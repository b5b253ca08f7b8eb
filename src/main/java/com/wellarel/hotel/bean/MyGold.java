/*
 * Serializable gold count with a URL and ads; ads is null until assigned.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyGold implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int gold;
	
	public String goldUrl;
	
	public ArrayList<AdParam> ads;
}
