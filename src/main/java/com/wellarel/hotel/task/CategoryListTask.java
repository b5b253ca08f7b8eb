/*
 * Loads a category list using the parameter object passed to the constructor and parses the reply
 * with CategoryListAnalysis into the inherited result fields. doResult in finally reports back
 * whether the request succeeded, returned no body or threw.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.CategoryListAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;
import com.wellarel.hotel.task.param.CategoryListTaskParam;

public class CategoryListTask extends Task {

	/**
	 * Kept from construction and passed unchanged to getCategoryList on each run.
	 */
	private CategoryListTaskParam taskParams;
	
	public CategoryListTask(TaskListener listener,CategoryListTaskParam taskParams) {
		super(listener);
		this.taskParams=taskParams;
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getCategoryList(taskParams);
			// A null body counts as failure failNetwork; parse errors are caught and reported through
			// failUnknown.
			if (httpData.getByteArray() == null) {
				failNetwork();
			} else {
				CategoryListAnalysis analysis = new CategoryListAnalysis();
				// Parsing must finish before rspCode, rspDesc and resData are copied from the
				// analysis.
				Analysis.parser(analysis, httpData.getByteArray());
				rspCode = analysis.rspcode;
				rspDesc = analysis.rspdesc;
				resData = analysis.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		} finally {
			doResult();
		}
	}

}
