/*
 * Sends the task's params to HttpDataService.vipdetail and parses the reply with
 * VipdetailAnalysis. The code, description, data and total count are copied onto the task. A null
 * body calls failNetwork and an exception calls failUnknown, and doResult always runs last from
 * finally.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.VipdetailAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class VipdetailTask extends Task {

	/**
	 * Filled only from a parsed reply; on failure it keeps its earlier value, which is 0 on a new
	 * task.
	 */
	public int totalcount;
	
	public VipdetailTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.vipdetail(params);
			if (httpData.getByteArray() == null) {
				failNetwork();
				return ;
			} else {
				VipdetailAnalysis vipdetailAnalysis = new VipdetailAnalysis();
				Analysis.parser(vipdetailAnalysis, httpData.getByteArray());
				this.rspCode = vipdetailAnalysis.rspcode;
				this.rspDesc = vipdetailAnalysis.rspdesc;
				this.resData = vipdetailAnalysis.data;
				this.totalcount = vipdetailAnalysis.totalcount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
			return ;
		} finally {
			doResult();
		}
	}

}
