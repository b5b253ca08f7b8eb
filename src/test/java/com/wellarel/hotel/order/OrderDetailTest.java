/*
 * Opens the order detail screen for orders made with the order fixture, or the seeded order 5001,
 * and checks the status line, its buttons and the order's status on the server after each action.
 * The screen is started with the order id, its product type and an optional op; once its content
 * shows, the status helper folds the status and the visible buttons into one string. Payments use
 * the fake WeChat answer, refunds and receipts are confirmed through the alert dialog, and reviews
 * go through SubmitCommentActivity started for a result.
 */
package com.wellarel.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import backend.State;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.MainActivity;
import com.wellarel.hotel.activity.OrderDetailActivity;
import com.wellarel.hotel.activity.SubmitCommentActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.wxapi.WXPayEntryActivity;

/** Jobs 37 and 51: the order detail with its pay, refund, delete, receipt and review, opened also from a push. */
public class OrderDetailTest extends OrderScreens {

    @Test
    public void payAnUnpaidStayAgainThenItsCouponCodesShow() throws Exception {
        // An unpaid stay (status 1) by WeChat, so it has a prepay id and no coupon code yet.
        State.Order o = order(2, 1, 1);
        logIn("13800000001", "123456");
        // op "pay" makes the screen start WeChat pay at once, without a tap.
        OrderDetailActivity d = detail(o, "pay");
        assertEquals("订单状态：待付款 删除订单 付款", status(d));
        assertEquals("支付方式：微信支付", text(d, R.id.orderdetail_paymethod));
        // The fixture price 59900 shows as 599.00, for the one night from IN to OUT.
        assertEquals("￥599.00 共1晚", text(d, R.id.item_text_price) + " " + text(d, R.id.item_text_days));
        start(WXPayEntryActivity.class, started(d, WXPayEntryActivity.class));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.findViewById(R.id.orderdetail_auth_info).getVisibility());

        WXAPIFactory.answerPaid(true);
        // The right button, shown as 付款 in the status line above, pays again now that the fake
        // answers paid.
        d.findViewById(R.id.orderdetail_btn_right).performClick();
        Intent pay = started(d, WXPayEntryActivity.class);
        assertTrue(server.weChatPaid(o.prepayid));
        start(WXPayEntryActivity.class, pay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("订单状态：已付款 申请退款", status(d));
        await(() -> d.findViewById(R.id.orderdetail_auth_info).getVisibility() == View.VISIBLE);
        // The code comes from the server after payment, since the fixture only adds codes to stays
        // made with a status above 1.
        assertEquals("豪华大床房  " + o.lines.get(0).couponcodes.get(0), text(d, R.id.orderdetail_auth_code));
    }

    @Test
    public void refundAPaidStayDeleteAnUnpaidOneAndNoRefundOfAnUnpaidOne() throws Exception {
        State.Order paid = order(2, 2, 3), unpaid = order(2, 1, 2);
        logIn("13800000001", "123456");
        OrderDetailActivity d = detail(paid, null);
        // The text is the room title, two spaces and the code; the title is 5 characters, so
        // substring(7) drops title and spaces and leaves "8800" plus the id.
        assertEquals("8800" + paid.id, text(d, R.id.orderdetail_auth_code).substring(7));
        d.findViewById(R.id.orderdetail_btn_right).performClick();
        ShadowToast.reset();
        confirm("确认退款吗？退款操作后将不可撤回，所支付的款项将会原路返回您的支付账号中");
        // The refund answer arrives asynchronously, so its toast is awaited.
        await(() -> "已成功申请退款！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订单状态：退款中", text(d, R.id.orderdetail_status));
        assertEquals(View.GONE, d.findViewById(R.id.orderdetail_btn_right).getVisibility());
        // The server holds status 8 for the refunding order, matching the 退款中 line.
        assertEquals(8, paid.status);

        // Calls the refund task directly, as the screen offers no refund for an unpaid order, to
        // check that the server refuses it.
        CommonTask refund = new CommonTask(null);
        refund.type = Constant.UserInfos.REFUND;
        refund.param = unpaid.id;
        assertEquals("该订单不能申请退款", execute(refund).rspDesc);
        assertEquals(1, unpaid.status);

        OrderDetailActivity u = detail(unpaid, null);
        // The left button, 删除订单, closes the screen; the order is only marked deleted, not removed.
        clickForToast(u.findViewById(R.id.orderdetail_btn_left), "已删除订单");
        assertTrue(u.isFinishing());
        assertTrue(unpaid.deleted);
    }

    @Test
    public void confirmReceiptOfGoodsThenReviewThem() throws Exception {
        // A paid goods order by balance: status 2, paytype 3.
        State.Order o = order(1, 2, 3);
        logIn("13800000001", "123456");
        OrderDetailActivity d = detail(o, null);
        assertEquals("张三 13800000001 广东省广州市天河区花城大道1号", text(d, R.id.orderdetail_contacts_name) + " "
                + text(d, R.id.orderdetail_contacts_phone) + " " + text(d, R.id.orderdetail_contacts_address));
        assertEquals("支付方式：理财余额", text(d, R.id.orderdetail_paymethod));
        // The logistics button only shows a not-yet-available toast.
        clickForToast(d.findViewById(R.id.orderdetail_btn_wuliu), "正在努力开发中，敬请期待！");
        d.findViewById(R.id.orderdetail_btn_right).performClick();
        confirm("确认收到货品？");
        // After receipt the screen starts the review for a result, so that start is awaited before
        // checking.
        await(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        assertEquals("订单状态：已收货 删除订单 去评价", status(d));
        assertEquals(4, o.status);

        IntentForResult review = shadowOf(d).getNextStartedActivityForResult();
        SubmitCommentActivity s = start(SubmitCommentActivity.class, review.intent);
        rate(s, 4, 5);
        type(s, R.id.et_comment_content, "包装完好");
        s.findViewById(R.id.submit).performClick();
        await(s::isFinishing);
        // Only the result code is passed back, with no data intent.
        shadowOf(d).receiveResult(review.intent, shadowOf(s).getResultCode(), null);
        assertEquals("订单状态：已评价 删除订单", status(d));
        assertEquals(5, o.status);
    }

    @Test
    public void aPushWithAnOrderOpensItsDetail() throws Exception {
        logIn("13800000002", "123456");
        Bundle push = new Bundle();
        push.putString("orderid", "5001");
        // MainActivity reads the order id from the launchBundle extra and opens that order's
        // detail.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("launchBundle", push))
                .setup().get();
        OrderDetailActivity d = start(OrderDetailActivity.class, started(main, OrderDetailActivity.class));
        await(() -> d.findViewById(R.id.orderdetail_content).getVisibility() == View.VISIBLE);
        assertEquals("订单号：202403011200005001", text(d, R.id.orderdetail_ordernum));
        assertEquals("豪华大床房  20240301", text(d, R.id.orderdetail_auth_code));
        assertEquals("订单状态：已消费 删除订单 去评价", status(d));
    }

    private static OrderDetailActivity detail(State.Order o, String op) throws InterruptedException {
        OrderDetailActivity d = start(OrderDetailActivity.class, new Intent().putExtra("id", o.id)
                .putExtra("type", o.producttype).putExtra("op", op));
        await(() -> d.findViewById(R.id.orderdetail_content).getVisibility() == View.VISIBLE);
        return d;
    }

    /** The status line and the texts of the buttons shown. */
    private static String status(OrderDetailActivity d) {
        String s = text(d, R.id.orderdetail_status);
        for (int id : new int[] {R.id.orderdetail_btn_left, R.id.orderdetail_btn_right}) {
            // Buttons are appended left then right, only when visible, each after one space.
            s += d.findViewById(id).getVisibility() == View.VISIBLE ? " " + text(d, id) : "";
        }
        return s;
    }
}
