/*
 * Decodes server replies into app beans. Area, street and city payloads are decoded as GBK bytes
 * and upload replies as UTF-8. parseArea builds a province, city and area tree keyed by codes. The
 * two parseCity overloads walk the same A to Z lettered "data" object: one builds grouped lists
 * and the other looks up a single city by name. Every method is static and keeps no state, so
 * calls can come in any order.
 */
package com.wellarel.hotel.json;

import com.wellarel.hotel.bean.CityCategory;
import com.wellarel.hotel.bean.CityInfo;
import com.wellarel.hotel.bean.Pca;
import com.wellarel.hotel.bean.Texts;
import com.wellarel.hotel.bean.UploadPhotoResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Expects a top-level "p" array of provinces, each with "code", "n" and a "c" array of cities,
	 * and each city holds an "a" array of areas. A missing key throws out of the method. Cities
	 * are stored under their province code and areas under their city code, so a repeated code
	 * keeps the last list put.
	 */
	public static Object parseArea(byte[] json) throws Exception {
		String s = new String(json,"gbk");
		JSONObject jsObject = new JSONObject(s);
		JSONArray jsonA_p = jsObject.getJSONArray("p");
		Pca pca = new Pca();
		pca.provinces = new Texts[jsonA_p.length()];
		pca.citys = new HashMap<String, Texts[]>();
		pca.areas = new HashMap<String, Texts[]>();
		for (int i = 0; i < jsonA_p.length(); i++) {
			Texts s_p = new Texts();
			JSONObject jsonO_p = jsonA_p.getJSONObject(i);
			s_p.id = jsonO_p.getString("code");
			s_p.name = jsonO_p.getString("n");
			pca.provinces[i] = s_p;
			
			JSONArray jsonA_c = jsonO_p.getJSONArray("c");
			Texts[] texts_c = new Texts[jsonA_c.length()];
			for (int j = 0; j < jsonA_c.length(); j++) {
				Texts s_c = new Texts();
				JSONObject jsonO_c = jsonA_c.getJSONObject(j);
				s_c.id = jsonO_c.getString("code");
				s_c.name = jsonO_c.getString("n");
				texts_c[j] = s_c;
				
				JSONArray jsonA_a = jsonO_c.getJSONArray("a");
				Texts[] texts_a = new Texts[jsonA_a.length()];
				for (int l = 0; l < jsonA_a.length(); l++) {
					Texts s_a = new Texts();
					s_a.id = jsonA_a.getJSONObject(l).getString("code");
					s_a.name = jsonA_a.getJSONObject(l).getString("n");
					texts_a[l] = s_a;
				}
				pca.areas.put(s_c.id, texts_a);
			}
			pca.citys.put(s_p.id, texts_c);
		}
		return pca;
	}
	
	/**
	 * The array under key must hold plain strings, and each becomes a Texts with only name set.
	 * Any failure is printed and yields null, so callers must check for null.
	 */
	public static Object parseStreet(byte[] json, String key) {
		try {
			String s = new String(json,"gbk");
			JSONObject jsObject = new JSONObject(s);
			JSONArray jsonA_p = jsObject.getJSONArray(key);
			Texts[] texts = new Texts[jsonA_p.length()];
			if (jsonA_p != null) {
				for (int i = 0; i < jsonA_p.length(); i++) {
					texts[i] = new Texts();
					texts[i].name = jsonA_p.getString(i);
				}
				return texts;
			}
			return texts;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}
	
	public static Object parseCity(byte[] json) throws Exception {
		String[] letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };
		String str = new String(json,"gbk");
		// The "data" object must hold an array for every letter A to Z, because getJSONArray
		// throws on a missing key.
		JSONObject jsObject = new JSONObject(str).getJSONObject("data");
		ArrayList<CityCategory> listData = new ArrayList<CityCategory>();
		for (int i = 0; i < letters.length; i++) {
			JSONArray jsa = jsObject.getJSONArray(letters[i]);
			// A letter with an empty array produces no category, so the list holds only letters
			// that have cities, in alphabetical order.
			if(jsa!=null&&jsa.length()>0){
				CityCategory category = new CityCategory(letters[i]);
				CityInfo info = null;
				for (int j = 0; j < jsa.length(); j++) {
					JSONObject jsonO_c = jsa.getJSONObject(j);
					info = new CityInfo();
					info.code = jsonO_c.getString("code");
					info.name = jsonO_c.getString("n");
					category.addItem(info);
				}
				// Flags the final city of this letter group as last.
				if (info != null) {
					info.last = true;
				}
				listData.add(category);
			}
		}
		return listData;
	}
	
	public static String parseCity(byte[] json, String cname) throws Exception {
		String[] letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };
		String str = new String(json,"gbk");
		JSONObject jsObject = new JSONObject(str).getJSONObject("data");
		for (int i = 0; i < letters.length; i++) {
			JSONArray jsa = jsObject.getJSONArray(letters[i]);
			if(jsa!=null&&jsa.length()>0){
				for (int j = 0; j < jsa.length(); j++) {
					JSONObject jsonO_c = jsa.getJSONObject(j);
					// Matches when cname contains the city name, so cname "Beijing City" matches n
					// "Beijing", and code 110 gives "110_Beijing". The first hit in A to Z order
					// wins; null means no city matched.
					if(cname.contains(jsonO_c.getString("n"))){
						return jsonO_c.getString("code")+"_"+jsonO_c.getString("n");
					}
				}
			}
		}
		return null;
	}


	/**
	 * resultcode and resultdesc are required. If any of the three path fields is missing, the
	 * catch re-reads the two required fields and sets every path to an empty string.
	 */
	public static Object parseUploadPhotoRsp(byte[] json) throws Exception {
		String s = new String(json,"utf-8");
		JSONObject jsObject = new JSONObject(s);
		UploadPhotoResult bean=new UploadPhotoResult();
		try {
			bean.resultcode = jsObject.getString("resultcode");
			bean.resultdesc = jsObject.getString("resultdesc");
			bean.filepath = jsObject.getString("filepath");
			bean.zipfileurl = jsObject.getString("zipfileurl");
			bean.fileurl=jsObject.getString("fileurl");
		} catch (Exception e) {
			bean.resultcode = jsObject.getString("resultcode");
			bean.resultdesc = jsObject.getString("resultdesc");
			bean.filepath ="";
			bean.zipfileurl ="";
			bean.fileurl="";
		}
		return bean;
	}
}
