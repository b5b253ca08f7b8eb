/*
 * Fetches the coin rule text and parses it with RegistIntroAnalysis into the inherited result
 * fields. doResult in finally reports every outcome.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.RegistIntroAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class CoinRuleTask extends Task{

	public CoinRuleTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			// Takes no request parameters, unlike most tasks here.
			HttpData httpData=HttpDataService.getCoinRule();
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				RegistIntroAnalysis analysis=new RegistIntroAnalysis();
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
