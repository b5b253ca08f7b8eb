/*
 * Sends the task's params to HttpDataService.getViplog and parses the reply with ViplogAnalysis,
 * then copies its code, description, data and total count onto the task. A null body calls
 * failNetwork and an exception calls failUnknown, and doResult always runs last from finally.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.ViplogAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class ViplogTask extends Task {

	/**
	 * Set only after a successful parse; otherwise it stays at its earlier value, 0 for a new
	 * task.
	 */
	public int totalcount;
	
	public ViplogTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getViplog(params);
			if (httpData.getByteArray() == null) {
				failNetwork();
				return ;
			} else {
				ViplogAnalysis viplogAnalysis = new ViplogAnalysis();
				Analysis.parser(viplogAnalysis, httpData.getByteArray());
				this.rspCode = viplogAnalysis.rspcode;
				this.rspDesc = viplogAnalysis.rspdesc;
				this.resData = viplogAnalysis.data;
				this.totalcount = viplogAnalysis.totalcount;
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
