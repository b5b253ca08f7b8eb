package com.wellarel.hotel.bean;

import java.io.Serializable;

/**
 * Serializable update check result; ismust 1 forces the update, 0 leaves it optional.
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sourceurl;//下载地址
	public int isupdate;//是否有更新
	public int ismust;//是否强制更新 1 强制更新 0 普通更新
	public String version;//版本号
	public String intro;//更新简介
	public String title;//标题
}
