/*
 * Serializable user profile with public fields; most strings start empty, coints and isrz start as
 * "0", sex starts at 1, and reffer, refferTel and borndate start null.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userid = "";
	public String username = "";
	public String nickname = "";
	public String telephone = "";
	public String logo = "";
	public String reffer;// 上级
	public String refferTel;// 介绍人手机号码
	public String coints = "0";
	public String ut = "";// 标准呼叫中心 返回头
	public String isrz = "0";// 判断是否加数据统计功能
	public String borndate;// 生日
	public int sex = 1;// 性别
}
