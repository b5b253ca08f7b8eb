/*
 * Plain record of one coin log entry, with its counts kept as strings.
 */
package com.wellarel.hotel.bean;

public class CoinLog {

	public String usedtime;
	public String detail;
	public int type;
	public String usedcount;
	public String surpluscount;
}
