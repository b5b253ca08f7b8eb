/*
 * Sends the login params over HTTP, parses the response with LoginAnalysis and copies its code,
 * description and data onto the task. It reports through listener.onTaskResult directly instead of
 * doResult, and skips the call when no listener is set.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.LoginAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class LoginTask extends Task{

	public LoginTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.login(params);
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				LoginAnalysis analysis = new LoginAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				this.rspCode = analysis.rspcode;
				this.rspDesc = analysis.rspdesc;
				this.resData = analysis.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		}finally {
			if(listener!=null)
			listener.onTaskResult(this);
		}
	}
	
}
