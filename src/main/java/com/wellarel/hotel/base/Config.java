/*
 * Mutable static slots holding screen height and width, exact height and width, and display
 * density, for other code to set and read.
 */
package com.wellarel.hotel.base;

public class Config {

	public static int SCREEN_HEIGHT;
	
	public static int SCREEN_WIDTH;
	
	public static float DENSITY;
	
	public static int EXACT_SCREEN_HEIGHT;
	
	public static int EXACT_SCREEN_WIDTH;
		
}
