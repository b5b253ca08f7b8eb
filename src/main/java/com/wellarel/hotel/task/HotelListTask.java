/*
 * Fetches a page of hotels with the inherited param, parses it with HotelListAnalysis into the
 * result fields and copies the page count, then reports through doResult in finally.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.HotelListAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class HotelListTask extends Task {

	/**
	 * Written only after a successful parse and before doResult runs; it keeps its earlier value
	 * (0 for a new task) on failure.
	 */
	public int totalpage;
	public int totalcount;
	
	public HotelListTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			// Uses the single param field, not params as most other tasks do.
			HttpData httpData = HttpDataService.getHotelList(param);
			if (httpData.getByteArray() == null) {
				failNetwork();
			} else {
				HotelListAnalysis analysis = new HotelListAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				rspCode = analysis.rspcode;
				rspDesc = analysis.rspdesc;
				resData = analysis.data;
				totalpage = analysis.totalpage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		} finally {
			doResult();
		}
	}

}
