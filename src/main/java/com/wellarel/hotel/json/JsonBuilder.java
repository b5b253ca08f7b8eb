/*
 * Turns request parameters into JSON text. buildReq reads each element's toString as a "key=value"
 * pair, while buildRegisterReq places three positional values under fixed keys.
 */
package com.wellarel.hotel.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

	
	public static String buildReq(Object[] param) throws JSONException {
		JSONObject json = new JSONObject();
		String[] keyValue = null;
		for (int i = 0; i < param.length; i++) {
			// Each element must contain '='. For example, "city=10" gives key city with value
			// "10", and a repeated key keeps the later value.
			keyValue = param[i].toString().split("=");
			json.put(keyValue[0], keyValue[1]);
		}
		return json.toString();
	}
	
	public static String buildRegisterReq(Object[] param) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("mobnum", param[0]);
		json.put("password", param[1]);
		json.put("validnum", param[2]);
		return json.toString();
	}
}
