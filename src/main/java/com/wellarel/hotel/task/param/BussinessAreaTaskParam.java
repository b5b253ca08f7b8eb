/*
 * Serializable request fields that default to isall 1, citycode "440100" and parentareaid 0 unless
 * a caller overwrites them.
 */
package com.wellarel.hotel.task.param;

import java.io.Serializable;

public class BussinessAreaTaskParam implements Serializable {

	public int isall = 1;
	public String citycode = "440100";
	public int parentareaid = 0;
	private static final long serialVersionUID = 2112618758103534523L;

}
