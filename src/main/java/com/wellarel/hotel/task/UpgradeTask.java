/*
 * Calls the parameterless HttpDataService.upgrade, parses the returned bytes with UpgradeAnalysis
 * and copies the response code, description and data onto the task. Exceptions are printed and
 * routed to failUnknown, and doResult runs afterwards whether the request succeeded or not.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.UpgradeAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class UpgradeTask extends Task{

	public UpgradeTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.upgrade();
			// A null body goes to failNetwork and skips parsing.
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				UpgradeAnalysis analysis = new UpgradeAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				this.rspCode = analysis.rspcode;
				this.rspDesc = analysis.rspdesc;
				this.resData = analysis.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		}finally {
			doResult();
		}
	}
	
}
