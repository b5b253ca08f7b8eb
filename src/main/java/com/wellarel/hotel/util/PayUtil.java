package com.wellarel.hotel.util;

import java.util.UUID;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.wellarel.hotel.base.Constant;

public class PayUtil {

    /**
     * A WeChat pay request for the prepay id the server issued; the answer reaches
     * WXPayEntryActivity.
     */
    public static PayReq genPayReq(String prepayId) {
        // Only these fields are filled.
        PayReq req = new PayReq();
        req.appId = Constant.WXAPPID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // Yields 32 hex chars: a UUID with its dashes removed.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds since the epoch.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        return req;
    }

    /**
     * Runs the Alipay payment off the main thread (it blocks) and posts its raw result string to
     * the handler as what 101.
     */
    public static void taobaoPay(final Activity activity, final Handler handler, final String payInfo) {
        // A new thread runs each payment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                // The handler gets the result on its own thread, as obj of what 101.
                handler.sendMessage(handler.obtainMessage(101, result));
            }
        }).start();
    }
}
