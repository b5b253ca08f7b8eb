/*
 * Base for background jobs that are queued on the shared TaskManager pool and report back to a
 * TaskListener. execute() only hands the task to the pool; doResult() then routes the public
 * result fields to the listener on whatever thread calls it.
 */
package com.wellarel.hotel.controller;

import android.content.Intent;

import com.wellarel.hotel.BootApp;
import com.wellarel.hotel.base.Constant;

public abstract class Task implements Runnable {
	/**
	 * Static and never reset here, so only the first task that sees code 3002 sends the timeout
	 * broadcast.
	 */
	public static boolean isUTtimeout = false;
	
	public int type = -1;
	public int id;
	public TaskListener listener = null;
	public Object param = null;
	public Object resData = null;
	public String rspCode = "-1";
	public String rspDesc;
	public boolean isReadCache = false;
	public boolean writeCache = false;
	public Object[] params;
	public int arg1,arg2,arg3;
	
	public Task(TaskListener listener){
		this.listener = listener;
	}
	
	public Task(TaskListener listener, int id){
		this.listener = listener;
		this.id = id;
	}
	
	public void execute() {
		TaskManager.getInstance().addCommand(this);
	}
	
	protected void failNetwork() {
		rspCode = "-1";
		rspDesc = "网络不给力，请稍后再试";
	}
	
	protected void failUnknown(){
		rspCode = "-1";
		rspDesc = "未知错误";
	}
	
	protected void utTimeout(){
		Intent intent = new Intent(Constant.Broadcast.RECEIVER_UT_TIMEOUT);
		BootApp.getAppContext().sendBroadcast(intent);
	}
	
	protected void doResult(){
		// Code 3002 is never passed to the listener; it only triggers the one-time broadcast.
		if("3002".equals(rspCode)){
			if(!isUTtimeout){
				isUTtimeout = true;
				utTimeout();
			}
			return;
		}
		if(listener != null)
			listener.onTaskResult(this);
	}
}
