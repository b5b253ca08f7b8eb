package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.ShaddressListAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class AddressListTask extends Task {
	public AddressListTask(TaskListener listener) {
		super(listener);
	}

	/**
	 * Every path ends in doResult(), so the listener is always called: failNetwork for an empty body,
	 * failUnknown for an exception, parsed fields otherwise.
	 */
	@Override
	public void run() {
		try {
			// This task reads the params field.
			HttpData httpData = HttpDataService.getAddressList(params);
			if (httpData.getByteArray() == null) {
				failNetwork();
			} else {
				ShaddressListAnalysis analysis = new ShaddressListAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				rspCode = analysis.rspcode;
				rspDesc = analysis.rspdesc;
				resData = analysis.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		} finally {
			doResult();
		}
	}
}
