/*
 * Serializable pair of a name and an id, both public strings that start null.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class Texts implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String id;
}
