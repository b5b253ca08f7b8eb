/*
 * Serializable query fields in which productid starts null and the other strings start empty;
 * paging starts at pageno 1 with pagesize 20, and type starts at 0.
 */
package com.wellarel.hotel.task.param;

import java.io.Serializable;

public class SPCommentListTaskParam implements Serializable{

    public String productid;	
	public String userid = "";

	public String sellerid = "";

	public int pageno = 1;

	public int pagesize = 20;
	
	public int type = 0;
	
	private static final long serialVersionUID = -1295436094550460275L;

}
