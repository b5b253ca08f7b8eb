/*
 * Fetches in/out detail data over HTTP with the task's params, parses the response bytes with
 * InOutDetailAnalysis and copies its response code, description and data onto the task. Failures
 * go to failNetwork or failUnknown, and doResult reports the outcome on every path.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.InOutDetailAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class InOutDetailTask extends Task{

	public InOutDetailTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getInOutDetail(params);
			// A null body counts as a fetch failure and goes to failNetwork, never to the parser.
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				InOutDetailAnalysis analysis = new InOutDetailAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				this.rspCode = analysis.rspcode;
				this.rspDesc = analysis.rspdesc;
				this.resData = analysis.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception ends here before any result field is assigned, whether it is a null
			// httpData or a parser error.
			failUnknown();
		}finally {
			doResult();
		}
	}
	
}
