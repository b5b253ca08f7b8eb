/*
 * Fetches user details with no request parameters, parses the reply with LoginAnalysis and copies
 * its rspcode, rspdesc and data onto the task. A null body calls failNetwork and any exception
 * calls failUnknown. The early returns still pass through finally, so doResult runs once on every
 * path.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.LoginAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class Userdetail extends Task {

	public Userdetail(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.userdetail();
			if (httpData.getByteArray() == null) {
				failNetwork();
				return ;
			} else {
				LoginAnalysis login=new LoginAnalysis();
				Analysis.parser(login, httpData.getByteArray());
				this.rspCode = login.rspcode;
				this.rspDesc = login.rspdesc;	
				this.resData = login.data;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
			return ;
		}finally{
			doResult();
		}
	}

}
