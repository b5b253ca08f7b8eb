/*
 * Serializable shipping option with its costs, a selection flag and a list of per-province costs.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Freight implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int needcount;
	
	public float needcost;
	
	public String expresscompanyid;
	
	public String expresscompany;
	public boolean selected;
	
	/**
	 * The only string given an empty default; the other strings start null.
	 */
	public String expressNum = "";
	
	public float expresscost;
	
	public float finalcost;
	
	public ArrayList<Provincecost> provincecosts;
	
	/**
	 * A non-static inner class, so each Provincecost needs an enclosing Freight to be created, and
	 * serializing one also writes out that Freight.
	 */
	public class Provincecost implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public String province;
		
		public float cost;
	}
}
