/*
 * Serializable page of detail lines; totalcount is kept apart from the list size, and the list
 * starts empty.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InOutDetails implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int totalcount;
	public ArrayList<InOutDetail> inOutDetails = new ArrayList<InOutDetail>();
}
