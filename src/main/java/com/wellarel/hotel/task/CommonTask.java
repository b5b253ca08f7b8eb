/*
 * Runs one of many user actions, such as phone codes, registration, cart, address, order and bank
 * requests, chosen by the inherited type field. Each action calls its own HttpDataService method
 * with the inherited param, params or both. Every reply is read with CommonAnalysis into rspCode,
 * rspDesc and resData, and doResult in the outer finally reports the outcome.
 */
package com.wellarel.hotel.task;

import com.wellarel.hotel.analysis.Analysis;
import com.wellarel.hotel.analysis.CommonAnalysis;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class CommonTask extends Task {

	public CommonTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		try {
			// Starts null so that only the branch chosen by type assigns a reply.
			HttpData httpData = null;
			// Exactly one branch is chosen by type; an unmatched type leaves httpData null, so the
			// next getByteArray() throws and the task ends in failUnknown.
			try {
				if (type == Constant.UserInfos.GETPHONECODE) {
					httpData = HttpDataService.getPhonecode(params);
				} else if (type == Constant.UserInfos.REGIST) {
					httpData = HttpDataService.registPhone(params);
				} else if (type == Constant.UserInfos.FINDPASSWORD) {
					httpData = HttpDataService.findPassword(params);
				} else if (type == Constant.UserInfos.FEEDBACK) {
					httpData = HttpDataService.feedback(params);
				} else if (type == Constant.UserInfos.UPDATESHADDRESS) {
					httpData = HttpDataService.saveAddress(param);
				} else if (type == Constant.UserInfos.REMOVEFROMCAR) {
					httpData = HttpDataService.removefromcar(params);
				} else if (type == Constant.UserInfos.ADDTOCAR
						|| type == Constant.UserInfos.COLLECT) {
					httpData = HttpDataService.addtocar(params);
				} else if (type ==Constant.UserInfos.DELETESHADDRESS) {
					httpData = HttpDataService.deleteshaddress(param);
				} else if (type ==Constant.Column.SJ_BORNWXORDER) {
					// Takes both param and params, unlike the other branches, which use only one.
					httpData = HttpDataService.bornwxorder(param,params);
				}  else if (type ==Constant.UserInfos.AUDIT_ORDER) {
					httpData = HttpDataService.auditOrder(param);
				}  else if (type ==Constant.Column.QRRECEIVED) {
					httpData = HttpDataService.qrreceived(param);
				}  else if (type ==Constant.UserInfos.UPLOAD_USER_DETAIL) {
					httpData = HttpDataService.updateuser(params);
				}  else if (type ==Constant.UserInfos.UPDATE_PASSWORD) {
					httpData = HttpDataService.updatepassword(params);
				} else if (type ==Constant.UserInfos.APPLY_TX) {
					httpData = HttpDataService.applyTx(params);
				} else if (type ==Constant.UserInfos.BIND_BANK) {
					httpData = HttpDataService.bindBank(params);
				} else if (type ==Constant.UserInfos.REFUND) {
					httpData = HttpDataService.refund(param);
				} else if (type ==Constant.UserInfos.DELETEORDER) {
					httpData = HttpDataService.deleteorder(param);
				} else if (type ==Constant.UserInfos.ZFBORDERNOTICE) {
					httpData = HttpDataService.zfbordernotice(param);
				} 

				if (httpData.getByteArray() == null) {
					failNetwork();
				} else {
					// Every action shares the same reply parser, so all results have the same
					// code, description and data shape.
					CommonAnalysis analysis = new CommonAnalysis();
					Analysis.parser(analysis, httpData.getByteArray());
					rspCode = analysis.rspcode;
					rspDesc = analysis.rspdesc;
					resData = analysis.data;
				}
			} catch (Exception e) {
				// Errors are handled inside the outer try, so the outer block needs only finally
				// to guarantee doResult runs after failUnknown has set the failure state.
				e.printStackTrace();
				failUnknown();
			}
		} finally {
			doResult();
		}
	}
}
