/*
 * Requests an order list page through HttpDataService.orderlist with params, parses it with
 * OrderlistAnalysis and copies the code, description, data and total page count onto the task.
 * Exceptions go to failUnknown, and doResult always runs last.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.OrderlistAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class OrderlistTask extends Task{

	/**
	 * Holds the page count from the last successful parse; on a fresh task it stays 0 if the fetch
	 * or the parse fails.
	 */
	public int totalpage;
	
	public OrderlistTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.orderlist(params);
			// A null body goes to failNetwork and leaves totalpage untouched.
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				OrderlistAnalysis analysis = new OrderlistAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				this.rspCode = analysis.rspcode;
				this.rspDesc = analysis.rspdesc;
				this.resData = analysis.data;
				this.totalpage = analysis.totalpage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		}finally {
			doResult();
		}
	}
	
}
