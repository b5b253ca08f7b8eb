/*
 * Serializable comment holding ratings, text, a reply and a list of image entries.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable{

	private static final long serialVersionUID = 1L;
	public String logo;
	public String commenter;
	public String sellername;
	public int commentlevel;
	public float kfstars;
	public float remarkstars;
	public String commenttime;
	public String content;
	public String reback;
	
	/**
	 * Starts as an empty list, so callers can append without a null check.
	 */
	public ArrayList<String> comimagelist = new ArrayList<String>();
	public String commentid;
	/**
	 * Every comment starts at 5 here, apart from the float star fields.
	 */
	public int starTotal = 5;
	
}
