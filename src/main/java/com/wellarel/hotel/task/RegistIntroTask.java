/*
 * Fetches data from HttpDataService.getRegistIntro with the param field and parses the bytes with
 * RegistIntroAnalysis, copying its response code, description and data onto the task. Any
 * exception is printed and mapped to failUnknown, and doResult runs from the finally block after
 * success or failure alike.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.RegistIntroAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class RegistIntroTask extends Task{

	public RegistIntroTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getRegistIntro(param);
			// A null body goes to failNetwork and skips parsing.
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				RegistIntroAnalysis analysis = new RegistIntroAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				this.rspCode = analysis.rspcode;
				this.rspDesc = analysis.rspdesc;
				this.resData = analysis.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		}finally {
			doResult();
		}
	}
	
}
