/*
 * Runs one photo upload as a Task: it sends the current time in milliseconds, as a decimal string,
 * and the text of param to HttpDataService.uploadPhoto. It then parses the reply into an
 * UploadPhotoResult and copies its result code and description into the task's response fields.
 * Every path, including the failure ones, ends in doResult from the finally block.
 */
package com.wellarel.hotel.task;

import android.util.Log;

import com.wellarel.hotel.bean.UploadPhotoResult;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.json.JsonParser;
import com.wellarel.hotel.net.HttpData;
import com.wellarel.hotel.net.HttpDataService;

public class UploadPhotoTask extends Task {

    public UploadPhotoTask(TaskListener listener) {
        super(listener);
    }


    public UploadPhotoTask(TaskListener listener, int flag) {
        super(listener, flag);
    }

    @Override
    public void run() {
        try {
            HttpData httpData = HttpDataService.uploadPhoto(System
                    .currentTimeMillis() + "", param.toString());
            if (httpData.getByteArray() == null) {// 网络不好，返回空值
                // An empty UploadPhotoResult is stored before failNetwork, so resData is set even
                // when no body arrived.
                resData = new UploadPhotoResult();
                failNetwork();
            } else {
                // Logs the raw reply as UTF-8 text before parsing. A decoding or parsing exception
                // here falls into the catch below and is reported through failUnknown.
                Log.d("info", new String(httpData.getByteArray(), "utf-8"));
                resData = JsonParser.parseUploadPhotoRsp(httpData
                        .getByteArray());

                // Response code and description are copied only on a parsed reply; the failure
                // paths leave them to failNetwork or failUnknown.
                rspCode = ((UploadPhotoResult) resData).resultcode;
                rspDesc = ((UploadPhotoResult) resData).resultdesc;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resData = new UploadPhotoResult();
            failUnknown();
        } finally {
            doResult();
        }
    }

}
