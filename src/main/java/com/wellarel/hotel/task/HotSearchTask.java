/*
 * Fetches hot search terms with no request parameters and turns the reply into a string list
 * through StringArrayAnalysis, built with "keyword".
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.StringArrayAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class HotSearchTask extends Task {

	public HotSearchTask(TaskListener listener){
		super(listener);
	}
	
	/**
	 * doResult() in finally always reports back: failNetwork for an empty body, failUnknown for an exception.
	 */
	@Override
	public void run() {
		try {
			HttpData httpData=HttpDataService.getHotSearch();
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				// Same analysis class as FindProductTask, but built with "keyword" instead of
				// "title".
				StringArrayAnalysis analysis=new StringArrayAnalysis("keyword");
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
