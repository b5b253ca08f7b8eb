/*
 * Serializable holder of public fields with no defaults, so orderid, content and pics start null
 * and the int fields start at 0.
 */
package com.wellarel.hotel.task.param;

import java.io.Serializable;
import java.util.ArrayList;

public class AuditOrderTaskParam implements Serializable{

	public String orderid;

	public int remarkstars;

	public int kfstars;

	public String content;

	public int commentlevel;

	public ArrayList<String> pics;

	private static final long serialVersionUID = -1295436094550460275L;

}
