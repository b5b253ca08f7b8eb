/*
 * Serializable account summary in which every field is a string, the amounts and the isbandbank
 * flag included.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class MyFxsituation implements Serializable{

	private static final long serialVersionUID = 1L;
	public String mybalance = "";
	public String lastincome = "";
	public String ljincome = "";
	public String commission = "";
	public String fxing = "";
	public String fxed = "";
	public String recharge = "";
	public String txed = "";
	public String txing = "";
	
	public String isbandbank = "";
	
	public String bankid = "";
	
	public String bankname = "";
	
	public String bankcard = "";
	
	public String bankuname = "";
	
	public String bankopen = "";
	
	public String bankaddress = "";
	
	/**
	 * The only field with no default, so it is null rather than empty when unset.
	 */
	public String lcsylxd;
}
