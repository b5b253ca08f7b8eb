/*
 * Covers the cash wallet reached from the my tab as user 10001: balances and help, top-up by
 * Alipay and WeChat with paid and unpaid answers, and refusal of bad top-up amounts. It also
 * covers binding a bank card and withdrawing, the refusals on those forms, and the paged income
 * and expense list. Payment outcomes are set through answerPaid on the two payment SDK classes,
 * and an After method sets both back to unpaid. Results are checked both on screen and in the
 * server state and log, where balances are held in fen.
 */
package com.wellarel.hotel.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.webkit.WebView;

import backend.State;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.BankCardActivity;
import com.wellarel.hotel.activity.CashBackActivity;
import com.wellarel.hotel.activity.InOutDetailActivity;
import com.wellarel.hotel.activity.MyCashBackActivity;
import com.wellarel.hotel.activity.TextActivity;
import com.wellarel.hotel.wxapi.WXPayEntryActivity;

public class WalletTest extends WalletScreens {

    @After
    public void unpaid() {
        // Reset after every test so a paid answer set by one test does not carry into the next.
        PayTask.answerPaid(false);
        WXAPIFactory.answerPaid(false);
    }

    private MyCashBackActivity wallet() throws Exception {
        // Goes through the my tab, then waits for the content that appears once the wallet data is
        // in.
        MyCashBackActivity wallet = fromMyTab(R.id.my_cointlog, MyCashBackActivity.class);
        await(() -> wallet.findViewById(R.id.coin_content).getVisibility() == View.VISIBLE);
        return wallet;
    }

    /** Types the amount into the top-up dialog, picks the way to pay and confirms. */
    private static Dialog topUp(MyCashBackActivity wallet, String yuan, int way) {
        // The pay button opens the top-up dialog, which is taken as the latest dialog.
        wallet.findViewById(R.id.pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_recharge)).setText(yuan);
        // way is the id of the payment choice in the dialog, the Alipay or the WeChat view.
        dialog.findViewById(way).performClick();
        dialog.findViewById(R.id.dialog_ok).performClick();
        // The dialog is returned so a caller can type a new amount and confirm again.
        return dialog;
    }

    @Test
    public void walletShowsBalancesHelpAndMemberRules() throws Exception {
        MyCashBackActivity wallet = wallet();
        // The server holds 100000 fen, shown as 1000.00 yuan.
        assertEquals("1000.00元", text(wallet, R.id.balance));
        assertEquals("1000.00元", text(wallet, R.id.tv_ycz));
        assertEquals("理财收益说明：日利率为0.01%", text(wallet, R.id.tv_lcsylxd));

        String html = "<p style=\"color:#c00\">理财余额日利率为0.01%</p>";
        // Set before the help screen opens, so the text it loads is this HTML.
        server.state().texts.put("moneyhelp", html);
        wallet.findViewById(R.id.shopcar_icon).performClick();
        TextActivity help = next(wallet, TextActivity.class);
        await(() -> help.findViewById(R.id.webview).getVisibility() == View.VISIBLE);
        assertEquals(html, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        wallet.findViewById(R.id.ai).performClick();
        // The member rules entry opens a link through the data of the started intent.
        assertEquals("http://www.member-info.example/hy/hyzc.htm", shadowOf(wallet).getNextStartedActivity().getDataString());
    }

    @Test
    public void topUpByAlipayCreditsTheWalletOnlyWhenPaid() throws Exception {
        MyCashBackActivity wallet = wallet();
        topUp(wallet, "10", R.id.pay_alipay);
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid answer leaves the server balance at 100000.
        assertEquals(100000, server.state().user("10001").mybalance);

        PayTask.answerPaid(true);
        // 19.99 yuan is 1999 fen, which takes the balance to 101999, shown as 1019.99.
        topUp(wallet, "19.99", R.id.pay_alipay);
        await(() -> server.log().contains("zfbordernotice 0000 成功"));  // the notice is in before the reload
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Moves the main looper's clock ahead 1.5 seconds so that work posted with a delay up to
        // then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> "1019.99元".equals(text(wallet, R.id.balance)));
        assertEquals("1019.99元", text(wallet, R.id.tv_ycz));
    }

    @Test
    public void topUpByWeChatCreditsTheWalletOnlyWhenPaid() throws Exception {
        MyCashBackActivity wallet = wallet();
        topUp(wallet, "10", R.id.pay_weixin);
        // The WeChat path starts WXPayEntryActivity; next starts it, and with an unpaid answer it
        // shows a cancel toast.
        await(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        next(wallet, WXPayEntryActivity.class);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals(100000, server.state().user("10001").mybalance);

        WXAPIFactory.answerPaid(true);
        topUp(wallet, "10", R.id.pay_weixin);
        await(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        next(wallet, WXPayEntryActivity.class);
        // The server must report the second recharge record's prepay id as paid.
        assertTrue(server.weChatPaid(server.state().recharges.get(1).prepayid));
        // Advancing the looper 2.5 seconds runs the delayed work that leads to the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // 10 yuan added to 1000 gives 1010.00.
        await(() -> "1010.00元".equals(text(wallet, R.id.balance)));
    }

    @Test
    public void topUpRefusesAnEmptyOrTooSmallAmount() throws Exception {
        MyCashBackActivity wallet = wallet();
        Dialog dialog = topUp(wallet, "", R.id.pay_alipay);
        // An empty amount is refused with a toast.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_recharge)).setText("0.001");
        dialog.findViewById(R.id.dialog_ok).performClick();
        // 0.001 yuan is less than one fen and is refused too.
        assertEquals("请确认充值金额不少于1分人民币", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The dialog stays open, and no charge request reaches the server log for either amount.
        assertFalse(server.log().stream().anyMatch(line -> line.startsWith("charge")));
    }

    @Test
    public void withdrawBindsACardThenApplies() throws Exception {
        MyCashBackActivity wallet = wallet();
        wallet.findViewById(R.id.cash_back).performClick();
        BankCardActivity card = next(wallet, BankCardActivity.class);
        // The account name is prefilled with the registered user name.
        assertEquals("张三", text(card, R.id.et_username));
        type(card, R.id.et_bankname, "工商银行");
        type(card, R.id.et_card_no, "6222020000000001");
        type(card, R.id.et_bankname_detail, "天河支行");
        type(card, R.id.et_bankaddress, "广州市天河路1号");
        card.findViewById(R.id.tv_submit).performClick();
        await(card::isFinishing);
        // Submitting saves the card number on the server and closes the card screen.
        assertEquals("6222020000000001", server.state().user("10001").bankcard);

        // The card screen goes on to the withdrawal screen.
        CashBackActivity cash = next(card, CashBackActivity.class);
        assertEquals("卡号:6222020000000001", text(cash, R.id.card_no));
        type(cash, R.id.et_cashback, "512.06");
        cash.findViewById(R.id.tv_cashback).performClick();
        await(cash::isFinishing);
        assertEquals("操作成功，请耐心等待后台审批。", ShadowToast.getTextOfLatestToast());
        // 512.06 yuan is 51206 fen, and 100000 minus 51206 leaves 48794.
        assertEquals(48794, server.state().user("10001").mybalance);

        // A fresh withdrawal screen shows the past request as the last row of its history.
        CashBackActivity again = Robolectric.buildActivity(CashBackActivity.class,
                new Intent().putExtra("mybalance", "400")).setup().get();
        LinearLayout history = again.findViewById(R.id.verify_container);
        await(() -> history.getVisibility() == View.VISIBLE);
        assertEquals("512.06", text(history.getChildAt(history.getChildCount() - 1), R.id.item_cashback));
    }

    @Test
    public void cardAndWithdrawalRefusals() throws Exception {
        logIn("13800000001", "123456");
        BankCardActivity card = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        type(card, R.id.et_bankname, "工商银行");
        type(card, R.id.et_bankname_detail, "天河支行");
        card.findViewById(R.id.tv_submit).performClick();
        // With the card number and name missing, the form is refused as incomplete.
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        type(card, R.id.et_card_no, "6222020000000001");
        type(card, R.id.et_username, "李四");
        card.findViewById(R.id.tv_submit).performClick();
        // A name other than the registered one is refused.
        assertEquals("请确保输入的开卡人 姓名与注册时填写的用户名是否一致", ShadowToast.getTextOfLatestToast());

        CashBackActivity cash = Robolectric.buildActivity(CashBackActivity.class,
                new Intent().putExtra("mybalance", "1000")).setup().get();
        cash.findViewById(R.id.tv_cashback).performClick();
        // An empty amount is refused.
        assertEquals("请输入提现金额...", ShadowToast.getTextOfLatestToast());
        for (String yuan : new String[] {"400", "1200"}) {
            type(cash, R.id.et_cashback, yuan);
            cash.findViewById(R.id.tv_cashback).performClick();
            // 400 is below the 500 minimum and 1200 is above the 1000 from the extra, and both get
            // the same refusal.
            assertEquals("提现金额500元起，且必须小于或等于账户余额", ShadowToast.getTextOfLatestToast());
        }
        // the screen's balance is stale: the server has only 500 yuan left and refuses 600
        server.state().user("10001").mybalance = 50000;
        type(cash, R.id.et_cashback, "600");
        cash.findViewById(R.id.tv_cashback).performClick();
        await(() -> server.log().stream().anyMatch(line -> line.startsWith("applytx")));
        // The server's refusal keeps the screen open, and neither the balance nor the withdrawals
        // change.
        assertFalse(cash.isFinishing());
        assertEquals(50000, server.state().user("10001").mybalance);
        assertTrue(server.state().withdrawals.isEmpty());
    }

    @Test
    public void incomeAndExpenseDetailsRefreshAndLoadMore() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // Only i = 25 is type 11. Because i / 2 is integer division, days run from 10 to 22
            // and several entries share a day.
            server.state().walletlogs.add(log(i == 25 ? 11 : 1, 1000 * i, "2024-03-" + (10 + i / 2) + " 10:00"));
        }
        MyCashBackActivity wallet = wallet();
        wallet.findViewById(R.id.tv_szmx).performClick();
        InOutDetailActivity details = next(wallet, InOutDetailActivity.class);
        PullToRefreshListView view = details.findViewById(R.id.in_out_detaillist);
        ListView list = shown(view);
        // The first page holds 20 rows; row 0 is the type 11 entry, shown with its reason in
        // parentheses.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("提现返还 (原因：卡号有误)", text(row(list, 0), R.id.item_tv_cashback));

        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
        // The 26 rows are the 25 added here plus one already on the server.
        await(() -> list.getAdapter().getCount() == 26);
        assertEquals("充值", text(row(list, 25), R.id.item_tv_cashback));

        // A type 12 entry with a later date is added before the refresh.
        server.state().walletlogs.add(log(12, 500, "2024-04-01 10:00"));
        view.setRefreshing();
        // The refresh goes back to one page of 20, with the new entry first, shown as a refund.
        await(() -> list.getAdapter().getCount() == 20);
        assertEquals("退款", text(row(list, 0), R.id.item_tv_cashback));
    }

    private static State.WalletLog log(int type, int price, String time) {
        State.WalletLog log = new State.WalletLog();
        log.userid = "10001";
        log.type = type;
        log.price = price;
        log.time = time;
        log.intro = "明细";
        // Only type 11 carries a reason.
        log.reason = type == 11 ? "卡号有误" : "";
        return log;
    }
}
