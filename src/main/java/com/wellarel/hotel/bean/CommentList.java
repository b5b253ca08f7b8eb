/*
 * Serializable page of comments with four separate total counts and a page total.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentList implements Serializable{

	private static final long serialVersionUID = 1L;
	public int totalCount0;
	public int totalCount1;
	public int totalCount2;
	public int totalCount3;
	
	public int totalPage;
	/**
	 * Starts empty rather than null, so a page with no comments still iterates cleanly.
	 */
	public ArrayList<Comment> comments = new ArrayList<Comment>();
}
