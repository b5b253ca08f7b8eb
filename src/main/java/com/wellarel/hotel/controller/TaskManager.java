/*
 * Lazily built singleton that runs every Task on one ThreadPoolExecutor.
 */
package com.wellarel.hotel.controller;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
	private static final int POOL_CORE_SIZE = 2;
	private static final int POOL_MAX_SIZE = 6;

	// 真正的执行者
	private ThreadPoolExecutor mExe = null;
	private static TaskManager mTaskManager = null;
	
	private TaskManager(){
		// Two core threads and a queue of two, then up to six threads; threads above the core
		// count end after 30 idle seconds. With six running and two queued, DiscardPolicy drops a
		// new task silently, so its listener is never called.
		mExe = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, 30,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
				POOL_CORE_SIZE), new ThreadPoolExecutor.DiscardPolicy());
	}
	
	public static TaskManager getInstance(){
		if(mTaskManager == null)
			mTaskManager = new TaskManager();
		return mTaskManager;
	}
	
	public void addCommand(Task task){
		executeCommand(task);
	}
	
	private void executeCommand(Task task){
		mExe.execute(task);
	}
	
}
