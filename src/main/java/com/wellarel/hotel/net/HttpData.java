package com.wellarel.hotel.net;

public class HttpData{
	
	private byte[] bytearray=null;		//返回的byte数组
	/**
	 * Stays "-1" until a response code is set.
	 */
	private String statusCode="-1";		//Http Response Code -1表示http访问出错
	private String httptype=null;		//回传数据类型 ：com 或 sd ; 当“com”时，按无gzip报文解析  “sd”时，按有gzip报文解析
	private String httplength="";		//gzip报文中，用于收集解压后原文长度
	
	private int _dcmpContentLength=0;	//gzip时，压缩在前时的原文长度	
	private int _textContentLength=0;	//gzip时，压缩在后ANSI码转换后的原文长度	
	
	/**
	 * @return the httptype
	 */
	public String getHttptype() {
		return httptype;
	}
	/**
	 * @param httptype the httptype to set
	 */
	public void setHttptype(String httptype) {
		this.httptype = httptype;
	}
	/**
	 * @return the httplength
	 */
	public String getHttplength() {
		return httplength;
	}
	/**
	 * @param httplength the httplength to set
	 */
	public void setHttplength(String httplength) {
		this.httplength = httplength;
	}
	/**
	 * 返回内容，并作为待解析的数据字节数组返回
	 */
	public void setByteArray(byte[] in){
		bytearray=in;
	}
	
	public byte[] getByteArray(){
		// Returns the stored array itself, not a copy; null means no body was received.
		return bytearray;
	}
	
	/**
	 * Http Response Code -1表示http访问出错
	 */
	public void setStatusCode(String code){
		statusCode=code;
	}	
	
	public String getStatusCode(){
		return statusCode;
	}
	/* gzip格式下的文本格式
	 * 使用前，先check gzip标记
	 */
	public int get_dcmpContentLength() {
		return _dcmpContentLength;
	}

	/**
	 * A non-numeric or null input is ignored and keeps the previous value, which starts at 0.
	 */
	public void set_dcmpContentLength(String _dcmpContentLength) {
		try{
		this._dcmpContentLength = Integer.parseInt(_dcmpContentLength);
		}catch(Exception e){
			
		}
	}
	/* 
	 * gzip格式下的文本格式
	 * 使用前，先check gzip标记
	 */
	public int get_textContentLength() {
		return _textContentLength;
	}

	/**
	 * Same rule as the decompressed length: bad input leaves the old value unchanged.
	 */
	public void set_textContentLength(String _textContentLength) {
		try{
		this._textContentLength = Integer.parseInt(_textContentLength);
		}catch(Exception e){
			
		}
	}
	
	
	
}
