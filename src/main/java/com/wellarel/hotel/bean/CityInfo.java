/*
 * Plain city entry with a code, a name and a last flag.
 */
package com.wellarel.hotel.bean;

public class CityInfo {
	public String code;
	public String name;
	public boolean last;
}
