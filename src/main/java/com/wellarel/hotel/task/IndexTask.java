/*
 * Loads index data from a local cache file when isReadCache is set, and otherwise over HTTP, then
 * parses either source with IndexAnalysis into rspCode, rspDesc and resData. With writeCache set,
 * the network path stores the raw response bytes at mCachePath, and readCache later parses those
 * bytes the same way.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.IndexAnalysis;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;
import com.wellarel.hotel.util.FileUtil;

public class IndexTask extends Task{
	private String mCachePath =Constant.getCacheRootPath() + Constant.CACHE_DATA + "index.data";

	public IndexTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		if(this.isReadCache){//读数据
			readCache();
		}else{
			try {
				HttpData httpData = HttpDataService.index(param);
				if(httpData.getByteArray()==null){
					failNetwork();
				}else{
					IndexAnalysis analysis = new IndexAnalysis();
					Analysis.parser(analysis, httpData.getByteArray());
					this.rspCode = analysis.rspcode;
					this.rspDesc = analysis.rspdesc;
					this.resData = analysis.data;
					// The cache is written only after parsing succeeds, because a parse exception
					// jumps to the catch first.
					if(writeCache)
					FileUtil.getInstance().writeFileByByte(mCachePath, httpData.getByteArray());
				}
			} catch (Exception e) {
				e.printStackTrace();
				failUnknown();
			}finally {
				doResult();
			}
		}
		
	}

	private void readCache() {
		try {
			byte[] buffer = FileUtil.getInstance().readFileByByte(mCachePath);
			if(buffer!=null){
				IndexAnalysis analysis = new IndexAnalysis();
				Analysis.parser(analysis, buffer);
				this.rspCode = analysis.rspcode;
				this.rspDesc = analysis.rspdesc;
				this.resData = analysis.data;
			}else{
				// A missing cache file is not treated as an error: rspCode becomes "0" and rspDesc
				// and resData keep their previous values.
				this.rspCode = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A read or parse error of the cache takes the failNetwork path.
			failNetwork();
		}finally {
			// The cache path notifies the listener directly rather than through doResult.
			if(listener!=null)
			listener.onTaskResult(this);
		}
	}
	
}
