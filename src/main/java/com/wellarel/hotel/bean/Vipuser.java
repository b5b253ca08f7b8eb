/*
 * Serializable member record with id, name, area, phone, remaining time and level, all kept as
 * strings.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class Vipuser implements Serializable {
	private static final long serialVersionUID = 1L;

	public String vipuserid;
	public String username;
	public String areatitle;
	public String telephone;
	public String remtime;//剩余时间
	public String level;//金银铜等级
}
