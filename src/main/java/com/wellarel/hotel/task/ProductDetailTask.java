/*
 * Fetches product detail through HttpDataService.getProductDetail with the param field, parses the
 * bytes with ProductDetailAnalysis and copies the response code, description and data onto the
 * task. Exceptions are printed and turned into failUnknown, and doResult reports the result from
 * finally on every path.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.ProductDetailAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class ProductDetailTask extends Task{

	public ProductDetailTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getProductDetail(param);
			// A null body goes to failNetwork and skips parsing.
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{
				ProductDetailAnalysis analysis = new ProductDetailAnalysis();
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
