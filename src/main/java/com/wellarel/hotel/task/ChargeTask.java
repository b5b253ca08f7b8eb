/*
 * Sends a charge request with the inherited params and turns the reply, via ChargeAnalysis, into
 * the task's result code, description and data.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.ChargeAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class ChargeTask extends Task{

	public ChargeTask(TaskListener listener) {
		super(listener);
	}

	/**
	 * doResult() runs in finally, so exactly one result reaches the listener after failNetwork, failUnknown or
	 * a parse.
	 */
	@Override
	public void run() {
		try {
			// params comes from the Task base class, not the constructor, which takes only the
			// listener.
			HttpData httpData=HttpDataService.charge(params);
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				ChargeAnalysis analysis=new ChargeAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				rspCode=analysis.rspcode;
				rspDesc=analysis.rspdesc;
				resData=analysis.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		}finally{
			doResult();
		}
	}

}
