package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.AdvListAnalysis;
import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class AdvListTask extends Task {

	public AdvListTask(TaskListener listener) {
		super(listener);
	}

	/**
	 * doResult() runs in finally, so the listener gets a call on success, on an empty body (failNetwork)
	 * and on an exception (failUnknown).
	 */
	@Override
	public void run() {
		try {
			// This task reads param, not params.
			HttpData httpData = HttpDataService.advlist(param);
			if (httpData.getByteArray() == null) {
				failNetwork();
			} else {
				AdvListAnalysis analysis = new AdvListAnalysis();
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
