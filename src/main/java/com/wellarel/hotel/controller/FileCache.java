package com.wellarel.hotel.controller;

import android.text.TextUtils;

import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.util.FileUtil;

import java.io.IOException;

public class FileCache {
	/**
	 * 读取缓存
	 * @param data receives the cached bytes
	 * @param key cache file name
	 * @return true if a non-empty cache was read
	 */
	public static boolean readCache(HttpData data,String key) throws IOException {
		// The file is cache root + Constant.CACHE_DATA + key + ".txt", so the key must be a valid file
		// name.
		String str = FileUtil.getInstance().readFileByString(Constant.getCacheRootPath()+Constant.CACHE_DATA+key+".txt"); 
		boolean isSuccess = false;
		// A missing or empty file leaves data unchanged and returns false.
		if(!TextUtils.isEmpty(str)){
			data.setByteArray(str.getBytes("utf-8"));
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * 保存缓存
	 * @param data holds the bytes to cache
	 * @param key cache file name
	 * @throws IOException
	 */
	public static void writeCache(HttpData data, String key,boolean update) throws IOException {
		// Writes the bytes as given. readCache returns them as a string re-encoded as UTF-8, so
		// only UTF-8 text round-trips unchanged.
		FileUtil.getInstance().writeFileByByte(Constant.getCacheRootPath()+Constant.CACHE_DATA+key+".txt", data.getByteArray());
	}
}
