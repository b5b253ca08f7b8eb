/*
 * Fetches the brand list from HttpDataService.getProductBrandList with params and parses it with
 * ProductBrandListAnalysis, copying rspcode, rspdesc and data onto the task. A thrown exception,
 * including one caused by a null httpData, is printed and sent to failUnknown, while doResult runs
 * from finally after every outcome.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.ProductBrandListAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class ProductBrandListTask extends Task{

	public ProductBrandListTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getProductBrandList(params);
			// A null body goes to failNetwork and skips parsing.
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{	
				ProductBrandListAnalysis analysis = new ProductBrandListAnalysis();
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
