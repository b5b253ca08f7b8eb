/*
 * Serializable range whose min and max are strings, null until set.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class Range  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String min;
	public String max;
}
