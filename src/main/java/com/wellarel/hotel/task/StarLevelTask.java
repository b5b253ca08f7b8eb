/*
 * Calls the parameterless HttpDataService.getStarLevel and parses the response with
 * StarLevelAnalysis2, copying its rspcode, rspdesc and data onto the task. Any exception,
 * including a parser error, is printed and mapped to failUnknown, and doResult runs from finally
 * on every path.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.StarLevelAnalysis2;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class StarLevelTask extends Task{

	public StarLevelTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getStarLevel();
			// A null body goes to failNetwork and skips parsing.
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{	
				StarLevelAnalysis2 analysis = new StarLevelAnalysis2();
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
