/*
 * Fetches business-area data with the parameter object given at construction and parses the reply
 * with BussinessAreaAnalysis. It copies the code, description and data into the inherited result
 * fields, and doResult in finally then reports once on every path.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.BussinessAreaAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;
import com.wellarel.hotel.task.param.BussinessAreaTaskParam;

public class BussinessAreaTask extends Task {

	/**
	 * Set only by the constructor and read only in run, so it cannot change between construction
	 * and the request.
	 */
	private BussinessAreaTaskParam taskParam;
	
	public BussinessAreaTask(TaskListener listener,BussinessAreaTaskParam param) {
		super(listener);
		this.taskParam=param;
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getBussinessArea(taskParam);
			// A null body counts as failure failNetwork; a thrown exception, including a null httpData,
			// goes to failUnknown.
			if (httpData.getByteArray() == null) {
				failNetwork();
			} else {
				BussinessAreaAnalysis analysis = new BussinessAreaAnalysis();
				// The three result fields are read only after parser returns, so they carry the
				// parsed values.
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
