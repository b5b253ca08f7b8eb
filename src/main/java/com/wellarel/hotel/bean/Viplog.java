/*
 * Serializable purchase record holding the buy time and the unit price, both as strings.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class Viplog implements Serializable {
	private static final long serialVersionUID = 1L;

	public String buytime;//购买时间
	public String price;//单价
}
