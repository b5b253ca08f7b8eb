package com.wellarel.hotel.bean;

/**
 * Plain holder for share data: a QR code address, its content and a free phone number.
 */
public class ShareInfo {
	public String ewmurl;// 二维码地址
	public String ewmcontent;// 二维码内容
	public String telephone;// 免费电话
}
