/*
 * Places room and goods orders through the confirm screen and checks how each pay path leaves the
 * server's order and balance. Rooms come from confirmRoom for room 3011 on a Friday night, priced
 * at 699. A wallet payment asks a question first; WeChat and Alipay go through fakes that answer
 * unpaid until a test calls answerPaid(true), and the inherited @After resets them after each
 * test. On success the screen starts MainActivity with the order id and finishes.
 */
package com.wellarel.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.State;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.BuycarActivity;
import com.wellarel.hotel.activity.MainActivity;
import com.wellarel.hotel.activity.OrderConfirmActivity;
import com.wellarel.hotel.wxapi.WXPayEntryActivity;

/** Jobs 13 and 14: confirm an order and pay it from the wallet, by WeChat or by Alipay. */
public class OrderConfirmTest extends OrderScreens {

    @Test
    public void aRoomPaidFromTheWalletIsPaidAtOnce() throws Exception {
        logIn("13800000001", "123456");
        OrderConfirmActivity a = confirmRoom();
        assertEquals("张三", text(a, R.id.orderconfirm_name2));
        assertEquals("13800000001", text(a, R.id.orderconfirm_phone2));
        assertEquals("理财余额：1000", text(a, R.id.orderconfirm_coinprie));
        // The Friday weekend price of room 3011.
        assertEquals("实付款：￥699", text(a, R.id.orderconfirm_price));
        assertEquals("返现：30", text(a, R.id.orderconfirm_coinreturn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.prices).getVisibility());
        // Back closes the price panel instead of leaving the screen.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.prices).getVisibility());

        // WeChat is preselected, so this click turns it off before the wallet is chosen.
        a.findViewById(R.id.pay_weixin).performClick();
        a.findViewById(R.id.orderconfirm_use_coin).performClick();
        a.findViewById(R.id.orderconfirm_topay).performClick();
        confirm("确定使用理财余额支付？");
        Intent main = started(a, MainActivity.class);
        assertTrue(a.isFinishing());
        State.Order o = server.state().order(main.getStringExtra("orderid"));
        assertEquals("paySuccess", main.getStringExtra("from"));
        // Paid (2), by balance (paytype 3), with 69900 taken from the balance for the 699 shown.
        assertEquals("2 3 69900", o.status + " " + o.paytype + " " + o.usebalance);
        // What remains stored for user 10001 once the 69900 is taken.
        assertEquals(30100, server.state().user("10001").mybalance);
    }

    @Test
    public void payingAgainAfterCancellingTheBalanceQuestionAsksAgain() throws Exception {
        logIn("13800000001", "123456");
        OrderConfirmActivity a = confirmRoom();
        a.findViewById(R.id.orderconfirm_use_coin).performClick();
        a.findViewById(R.id.orderconfirm_topay).performClick();
        // Cancelling the question must not block a second try.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        a.findViewById(R.id.orderconfirm_topay).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm("确定使用理财余额支付？");
        assertEquals("paySuccess", started(a, MainActivity.class).getStringExtra("from"));
    }

    @Test
    public void weChatPayLeavesTheOrderUnpaidUntilWeChatAnswersPaid() throws Exception {
        logIn("13800000001", "123456");
        OrderConfirmActivity a = confirmRoom();
        // With no method changed, WeChat is used; the fake answers unpaid, so the entry screen
        // shows a cancel toast and the order stays at status 1.
        a.findViewById(R.id.orderconfirm_topay).performClick();
        start(WXPayEntryActivity.class, started(a, WXPayEntryActivity.class));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(1, last().status);

        WXAPIFactory.answerPaid(true);
        a.findViewById(R.id.orderconfirm_topay).performClick();
        Intent pay = started(a, WXPayEntryActivity.class);
        // The server already has the prepay id as paid once the app hands it to WeChat, before the
        // entry screen is built.
        assertTrue(server.weChatPaid(last().prepayid));
        WXPayEntryActivity wx = start(WXPayEntryActivity.class, pay);
        assertFalse(wx.isFinishing());
        // The entry screen closes after a delay; advancing the main looper 2500 ms lets it finish
        // and open MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(wx.isFinishing());
        assertEquals(last().id, started(a, MainActivity.class).getStringExtra("orderid"));
        assertEquals(2, last().status);
    }

    @Test
    public void buyingARoomAtOnceLeavesTheOpenCartAsItIs() throws Exception {
        logIn("13800000001", "123456");
        State.CartLine line = new State.CartLine();
        line.tag = "t1";
        line.userid = "10001";
        line.productid = "4011";
        line.normtitle = line.indate = line.outdate = "";
        line.buycount = 1;
        // A cart line for goods 4011 of user 10001, put straight into the server state.
        server.state().cartlines.add(line);
        BuycarActivity cart = start(BuycarActivity.class, new Intent());
        await(() -> cart.findViewById(R.id.buycar_page).getVisibility() == View.VISIBLE);
        OrderConfirmActivity a = confirmRoom();
        a.findViewById(R.id.orderconfirm_topay).performClick();
        started(a, WXPayEntryActivity.class);
        // Booking the room directly must leave the open cart's line in place.
        assertEquals(1, server.state().cartlines.size());
    }

    @Test
    public void alipayLeavesTheOrderUnpaidUntilAlipayAnswersPaid() throws Exception {
        logIn("13800000001", "123456");
        OrderConfirmActivity a = confirmRoom();
        a.findViewById(R.id.pay_alipay).performClick();
        // With an unpaid Alipay answer the failure toast shows, the screen stays and the order
        // stays at status 1.
        clickForToast(a.findViewById(R.id.orderconfirm_topay), "支付失败");
        assertFalse(a.isFinishing());
        assertEquals(1, last().status);

        PayTask.answerPaid(true);
        clickForToast(a.findViewById(R.id.orderconfirm_topay), "支付成功");
        started(a, MainActivity.class);
        State.Order o = last();
        // The status changes after the success toast, so it is awaited.
        await(() -> o.status == 2);
        assertEquals(2, o.paytype);
    }

    @Test
    public void theGuestAPayMethodAndEnoughBalanceAreNeeded() throws Exception {
        // User 10002 has a balance of 3000, far below the 69900 the room needs.
        logIn("13800000002", "123456");
        OrderConfirmActivity a = confirmRoom();
        type(a, R.id.orderconfirm_name2, "");
        clickForToast(a.findViewById(R.id.orderconfirm_topay), "请填写入住人信息");
        type(a, R.id.orderconfirm_name2, "李四");
        a.findViewById(R.id.pay_weixin).performClick();
        // Clicking WeChat again deselects it, leaving no method chosen.
        clickForToast(a.findViewById(R.id.orderconfirm_topay), "请选择支付方式");

        a.findViewById(R.id.orderconfirm_use_coin).performClick();
        a.findViewById(R.id.orderconfirm_topay).performClick();
        // Cleared so only the toast answering the balance question is read below.
        ShadowToast.reset();
        confirm("确定使用理财余额支付？");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The order count stays at 1 and the balance at 3000, so no order was placed and nothing
        // taken.
        assertEquals(1, server.state().orders.size());
        assertEquals(3000, server.state().user("10002").mybalance);
    }
}
