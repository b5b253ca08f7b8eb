/*
 * Serializable pair of address and freight option lists, both null until assigned.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Shaddress implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public ArrayList<AddressParam> addresses;
	
	public ArrayList<Freight> freights;
}
