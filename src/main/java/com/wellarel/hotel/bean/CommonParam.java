/*
 * Plain holder of request fields; all are strings and null until set, numeric-looking ones such as
 * count included.
 */
package com.wellarel.hotel.bean;

public class CommonParam {
	public String userid;
	public String ut;
	public String status;
	public String addressid;
	public String count;
	public String bankid;
	public String phone;
	public String code;
	public String orderid;
	public String prepayid;
	public String payinfo;
}
