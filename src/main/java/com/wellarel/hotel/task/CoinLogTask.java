/*
 * Fetches a page of coin log entries with the inherited params. It parses them with
 * CoinLogAnalysis and also exposes the reported page count, then reports through doResult in
 * finally.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.CoinLogAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class CoinLogTask extends Task{

	/**
	 * Written only after a successful parse, so after failNetwork or failUnknown it keeps its
	 * earlier value (0 for a new task).
	 */
	public int totalpage;
	
	public CoinLogTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData=HttpDataService.getMyCoinlog(params);
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				CoinLogAnalysis analysis=new CoinLogAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				rspCode=analysis.rspcode;
				rspDesc=analysis.rspdesc;
				resData=analysis.data;
				// Assigned before the finally block runs doResult, so the value is ready when the
				// result is reported.
				totalpage=analysis.totalpage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		}finally{
			doResult();
		}
	}
}
