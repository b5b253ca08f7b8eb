/*
 * Fetches data from HttpDataService.getMyFxsituation, which takes no parameters, and parses it
 * with MyFxsituationAnalysis into rspCode, rspDesc and resData. A null body goes to failNetwork
 * and any exception goes to failUnknown, while doResult runs from the finally block on every path.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.MyFxsituationAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class MyFxsituationTask extends Task{

	public MyFxsituationTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getMyFxsituation();
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{	
				MyFxsituationAnalysis analysis = new MyFxsituationAnalysis();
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
