/*
 * Requests a page through HttpDataService.getMybuycar with params, parses it with MybuycarAnalysis
 * and copies the response code, description and data onto the task along with the two paging
 * values. Exceptions go to failUnknown, and doResult always runs last.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.MybuycarAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class MybuycarTask extends Task{
	
	/**
	 * Copied from the analysis only after a successful parse, so it stays 0 on a fresh task whose
	 * fetch or parse fails.
	 */
	public int totalpage;
	public int pcount;

	public MybuycarTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getMybuycar(params);
			// A null body goes to failNetwork and leaves the paging fields untouched.
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{	
				MybuycarAnalysis analysis = new MybuycarAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				this.rspCode = analysis.rspcode;
				this.rspDesc = analysis.rspdesc;
				this.resData = analysis.data;
				this.totalpage = analysis.totalpage;
				this.pcount = analysis.pcount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		}finally {
			doResult();
		}
	}
	
}
