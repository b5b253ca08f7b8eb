/*
 * Checks the goods order list against orders put straight into the server state. The screen's
 * container holds one list fragment per tab, each with a pull-to-refresh list that pages 20 rows
 * at a time; rows are built from the adapter, so texts and buttons are checked without scrolling.
 * The first test covers paging, a row's pay and receipt buttons, the other tabs and refresh; the
 * second checks the container after recreation.
 */
package com.wellarel.hotel.order;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.State;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.OrderDetailActivity;
import com.wellarel.hotel.activity.OrderListActivity;
import com.wellarel.hotel.activity.SubmitCommentActivity;

/** Job 36: my goods orders by tab, with refresh, load more, pay and confirm receipt. */
public class OrderListTest extends OrderScreens {

    @Test
    public void myGoodsOrdersByTabWithRefreshLoadMorePayAndReceipt() throws Exception {
        // 19 goods orders at status 9, plus the paid and unpaid ones below, make 21 goods orders;
        // the room order stays out of this goods list.
        for (int i = 0; i < 19; i++) {
            order(1, 9, 2);
        }
        order(2, 2, 1);
        State.Order paid = order(1, 2, 3), unpaid = order(1, 1, 2);
        logIn("13800000001", "123456");
        OrderListActivity a = start(OrderListActivity.class, new Intent().putExtra("type", 1));
        assertEquals("我的商品订单", text(a, R.id.title_text_normal));
        ListView all = list(a, R.id.order_container, 0);
        // The first page holds 20 of the 21; the newest, unpaid, comes first.
        assertEquals(20, all.getAdapter().getCount());
        assertEquals("订单号：" + unpaid.ordernum, text(row(all, 0), R.id.item_text_ordernum));
        assertEquals("待付款 付款", status(all, 0));
        assertEquals("已付款 确认收货并评价", status(all, 1));
        // The refunded row's button is hidden; its visibility is compared as the number View.GONE
        // joined into the string.
        assertEquals("已退款 " + View.GONE, text(row(all, 2), R.id.item_text_status) + " "
                + row(all, 2).findViewById(R.id.item_btn).getVisibility());
        assertEquals("数量：1", text(row(all, 0), R.id.item_text_sum));
        all.setSelection(19);
        // Selecting the last row loads the second page, bringing the count to 21.
        await(() -> all.getAdapter().getCount() == 21);

        row(all, 0).findViewById(R.id.item_btn).performClick();
        Intent pay = started(a, OrderDetailActivity.class);
        // The pay button opens the detail with op "pay" and type 1 for goods.
        assertEquals(unpaid.id + " 1 pay", pay.getStringExtra("id") + " " + pay.getIntExtra("type", 0) + " "
                + pay.getStringExtra("op"));
        row(all, 1).findViewById(R.id.item_btn).performClick();
        confirm("确认收到货品？");
        assertEquals(paid.id, started(a, SubmitCommentActivity.class).getStringExtra("orderid"));
        assertEquals(4, paid.status);
        // The row updates in place after receipt and shows the review button.
        assertEquals("已收货 去评价", status(all, 1));

        ((ViewGroup) a.findViewById(R.id.order_navbar)).getChildAt(1).performClick();
        ListView done = list(a, R.id.order_container, 1);
        // Tab 1 holds just the received order, now at status 4.
        assertEquals(1, done.getAdapter().getCount());
        assertEquals("已收货 去评价", status(done, 0));
        ((ViewGroup) a.findViewById(R.id.order_navbar)).getChildAt(2).performClick();
        // Tab 2 holds the 19 orders at status 9.
        assertEquals(19, list(a, R.id.order_container, 2).getAdapter().getCount());

        State.Order newer = order(1, 1, 1);
        ((PullToRefreshListView) ((ViewGroup) a.findViewById(R.id.order_container)).getChildAt(0)
                .findViewById(R.id.fragment_listview)).setRefreshing();
        // Refresh reloads the first page: with 22 goods orders now, 20 rows, the newest on top.
        await(() -> all.getAdapter().getCount() == 20);
        assertEquals("订单号：" + newer.ordernum, text(row(all, 0), R.id.item_text_ordernum));
    }

    @Test
    public void myOrdersShowOneListAfterTheScreenIsRecreated() throws Exception {
        order(1, 1, 2);
        logIn("13800000001", "123456");
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("type", 1))
                .setup().recreate().get();
        list(a, R.id.order_container, 0);
        // Recreating must not leave a second fragment in the container.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.order_container)).getChildCount());
    }

    private static String status(ListView list, int position) {
        View row = row(list, position);
        // The status text and the button text, one space apart.
        return text(row, R.id.item_text_status) + " " + text(row, R.id.item_btn);
    }
}
