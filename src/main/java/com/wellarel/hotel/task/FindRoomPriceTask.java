/*
 * Requests room prices with the inherited params, parses the reply with FindRoomPriceAnalysis and
 * stores the code, description and data as the task's result.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.FindRoomPriceAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class FindRoomPriceTask extends Task{

	public FindRoomPriceTask(TaskListener listener) {
		super(listener);
	}

	/**
	 * doResult() in finally always reports back: failNetwork for an empty body, failUnknown for an exception.
	 */
	@Override
	public void run() {
		try {
			// params is inherited from Task; the constructor takes only the listener.
			HttpData httpData=HttpDataService.findRoomPrice(params);
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				FindRoomPriceAnalysis analysis=new FindRoomPriceAnalysis();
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
