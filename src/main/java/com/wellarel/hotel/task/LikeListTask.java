package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.LikeListAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

/**
 * Fetches the liked list with the inherited params and copies the parsed result onto the task.
 */
public class LikeListTask extends Task{

	public LikeListTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getLikeList(params);
			LikeListAnalysis analysis = new LikeListAnalysis();
			// Parsing runs before the null check, so a null body reaches the parser first; if that
			// throws, the catch sends the task to failUnknown instead of failNetwork.
			Analysis.parser(analysis, httpData.getByteArray());
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{	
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
