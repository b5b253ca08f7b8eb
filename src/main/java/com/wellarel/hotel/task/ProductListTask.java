/*
 * Fetches a product list page through HttpDataService.getProductList with param, parses it with
 * ProductListAnalysis and copies the code, description, data and totalpage onto the task. A null
 * body goes to failNetwork and any exception goes to failUnknown, while doResult runs last.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.ProductListAnalysis;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class ProductListTask extends Task{
	public int totalpage;
	public int totalcount;

	public ProductListTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			HttpData httpData = HttpDataService.getProductList(param);
			if(httpData.getByteArray()==null){
				failNetwork();
			}else{	
				ProductListAnalysis analysis = new ProductListAnalysis();
				Analysis.parser(analysis, httpData.getByteArray());
				this.rspCode = analysis.rspcode;
				this.rspDesc = analysis.rspdesc;
				this.resData = analysis.data;
				this.totalpage = analysis.totalpage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failUnknown();
		}finally {
			doResult();
		}
	}
	
}
