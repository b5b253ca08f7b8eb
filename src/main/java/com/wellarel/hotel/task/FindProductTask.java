/*
 * Searches for products with the inherited params and turns the reply into a string list through
 * StringArrayAnalysis, storing it as the task's result data.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.StringArrayAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class FindProductTask extends Task {

	public FindProductTask(TaskListener listener){
		super(listener);
	}
	
	/**
	 * doResult() in finally always reports back: failNetwork for an empty body, failUnknown for an exception.
	 */
	@Override
	public void run() {
		try {
			HttpData httpData=HttpDataService.getFindProduct(params);
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				// Same analysis class as HotSearchTask, but built with "title" instead of
				// "keyword".
				StringArrayAnalysis analysis=new StringArrayAnalysis("title");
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
