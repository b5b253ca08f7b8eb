package com.wellarel.hotel.bean;

/**
 * Result of a photo upload; resultcode 0 means a shared order, 3 means an updated avatar.
 */
public class UploadPhotoResult {
	 public String resultcode;//0=晒单成功;3=更新头像成功
	 public String resultdesc;//结果描述
	 public String fileurl;//原图片地址
	 public String zipfileurl;//缩略图
	 public String filepath;//原图(头像)储存路径
}
