package com.wellarel.hotel.controller;

/**
 * Receives the finished task. Results are read from its rspCode, rspDesc and resData.
 */
public interface TaskListener {
	/**
	 * 操作回调通知
	 * @param task
	 */
	void onTaskResult(Task task);
}
