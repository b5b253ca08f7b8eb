package com.wellarel.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;

import backend.State;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellarel.hotel.R;
import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.activity.OrderConfirmActivity;
import com.wellarel.hotel.activity.RoomDetailActivity;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.ProductParam;

/** Opens the order screens as their callers do, on the seeded hotel 301 and shop 401. */
abstract class OrderScreens extends ServerTest {
    /** A Friday night: room 3011 costs its weekend price. */
    static final String IN = "2030-01-11", OUT = "2030-01-12";

    @After
    public void answerUnpaid() {
        WXAPIFactory.answerPaid(false);
        PayTask.answerPaid(false);
    }

    /** The confirmation of a room 3011 for the Friday night IN, booked on the room screen. */
    static OrderConfirmActivity confirmRoom() throws InterruptedException {
        ProductParam room = new ProductParam();
        room.productId = "3011";
        RoomDetailActivity r = start(RoomDetailActivity.class, new Intent().putExtra("product", room)
                .putExtra("indate", IN).putExtra("outdate", OUT));
        // Wait for the room to load before buying.
        await(() -> r.findViewById(R.id.loading).getVisibility() == View.GONE);
        r.findViewById(R.id.detail_buy).performClick();
        // The confirm screen is built from the intent the room screen started, as the app does.
        return shown(start(OrderConfirmActivity.class, started(r, OrderConfirmActivity.class)));
    }

    /** The confirmation of n goods 4011, with the extras the goods screen puts. */
    static OrderConfirmActivity confirmGoods(int n) throws InterruptedException {
        BuycarItem item = new BuycarItem();
        item.productId = "4011";
        item.title = "酒店洗护套装";
        item.pricenow = "99";
        item.coinreturn = "5";
        item.sellerid = "401";
        item.sellername = "酒店用品商城";
        item.buycount = n;
        // The price extra is a float string: 99f × 2 gives "198.0". The coin return for two is
        // "10".
        Intent intent = new Intent().putExtra("prodata", new ArrayList<>(List.of(item))).putExtra("price", 99f * n + "")
                .putExtra("coinreturn", 5 * n + "").putExtra("producttype", 1);
        return shown(start(OrderConfirmActivity.class, intent));
    }

    private static OrderConfirmActivity shown(OrderConfirmActivity a) throws InterruptedException {
        await(() -> a.findViewById(R.id.orderconfirm_content_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * An order of user 10001: one night IN in room 3011 (producttype 2) or one goods 4011 (1), by WeChat (paytype 1),
     * Alipay (2) or the balance (3).
     */
    State.Order order(int producttype, int status, int paytype) {
        State.Order o = new State.Order();
        o.id = server.state().newId();
        o.ordernum = "2024" + o.id;
        o.userid = "10001";
        o.producttype = producttype;
        o.status = status;
        o.paytype = paytype;
        // Only WeChat orders get a prepay id, and only Alipay orders get pay info, which names the
        // order number.
        o.prepayid = paytype == 1 ? "wx" + o.id : "";
        o.payinfo = paytype == 2 ? "out_trade_no=\"" + o.ordernum + "\"" : "";
        o.borndate = State.time();
        o.sellerid = producttype == 2 ? "301" : "401";
        o.sellername = producttype == 2 ? "广州天河酒店" : "酒店用品商城";
        o.consignee = "张三";
        o.consigneephone = "13800000001";
        o.pca = "广东省广州市天河区";
        o.consigneeaddress = "花城大道1号";
        o.peoplename = "张三";
        o.peoplephone = "13800000001";
        State.OrderLine l = new State.OrderLine();
        l.productid = producttype == 2 ? "3011" : "4011";
        l.title = producttype == 2 ? "豪华大床房" : "酒店洗护套装";
        // Amounts are in cents: 59900 is ￥599.00, 9900 is ￥99.
        l.price = o.cost = o.totalcost = producttype == 2 ? 59900 : 9900;
        l.moneyreturn = o.returnmoney = producttype == 2 ? 3000 : 500;
        l.producttype = producttype;
        l.buycount = 1;
        l.indate = producttype == 2 ? IN : "";
        l.outdate = producttype == 2 ? OUT : "";
        // A room gets a coupon code only once it is past unpaid (status 1). "8800" plus the id is
        // what the detail tests look for.
        if (producttype == 2 && status > 1) {
            l.couponcodes.add("8800" + o.id);
        }
        o.lines.add(l);
        server.state().orders.add(o);
        return o;
    }

    /** The order placed last. */
    State.Order last() {
        // Fails when there are no orders.
        return server.state().orders.get(server.state().orders.size() - 1);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views can be
        // clicked at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the activity has started another, checks which, and hands back its intent. */
    static Intent started(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        // Peek, then take. The intent is consumed, so the next call sees the next started
        // activity.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the view and waits for the toast it leads to. */
    static void clickForToast(View view, String toast) throws InterruptedException {
        // Reset first so an equal toast left from before cannot end the wait.
        ShadowToast.reset();
        view.performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Gives the review screen's two star ratings. */
    static void rate(Activity review, int service, int description) {
        ((RatingBar) review.findViewById(R.id.detail_item_comment_service_rating)).setRating(service);
        ((RatingBar) review.findViewById(R.id.detail_item_comment_des_rating)).setRating(description);
    }

    /** Checks the question of the alert dialog on screen and confirms it. */
    static void confirm(String question) {
        // There is no wait here: the dialog must already be showing.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(question, text(dialog, R.id.dialog_text));
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
    }

    /** The list of the i-th fragment of a tab screen's container, once it shows. */
    static ListView list(Activity activity, int container, int i) throws InterruptedException {
        // The container gains fragments as tabs are first shown, so wait for child i.
        await(() -> ((ViewGroup) activity.findViewById(container)).getChildCount() > i);
        View view = ((ViewGroup) activity.findViewById(container)).getChildAt(i).findViewById(R.id.fragment_listview);
        await(() -> view.getVisibility() == View.VISIBLE);
        return ((PullToRefreshListView) view).getRefreshableView();
    }

    static View row(AbsListView list, int position) {
        // Builds a new row from the adapter on each call, so it reflects the current data. Call
        // again after a change rather than keeping the view.
        return list.getAdapter().getView(position, null, list);
    }
}
