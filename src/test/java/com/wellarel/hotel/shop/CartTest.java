/*
 * Drives the cart screen against the fake server's state. Two cart lines are seeded for user
 * 10001, and the screen is started. Each tap is checked against the shown total and cashback, the
 * started order intent, the toasts and, at the end, the lines left on the server. The steps form
 * one sequence, and each depends on the selection the step before it leaves behind.
 */
package com.wellarel.hotel.shop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.State;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.BuycarActivity;
import com.wellarel.hotel.activity.OrderConfirmActivity;

public class CartTest extends ShopTest {

    /**
     * Appends one line straight to the server state for user 10001. The room line below is given a
     * stay, while the goods line gets empty dates and a spec title.
     */
    private void addLine(String tag, String productid, String normtitle, String indate, String outdate, int count) {
        State.CartLine line = new State.CartLine();
        line.tag = tag;
        line.userid = "10001";
        line.productid = productid;
        line.normtitle = normtitle;
        line.indate = indate;
        line.outdate = outdate;
        line.buycount = count;
        server.state().cartlines.add(line);
    }

    @Test
    public void theCartSelectsCountsDeletesAndChecksOut() throws Exception {
        logIn("13800000001", "123456");
        // The stay runs from 2030-01-07 to 2030-01-09, which the first row shows as 共2晚.
        addLine("t1", "3011", "", "2030-01-07", "2030-01-09", 1);
        addLine("t2", "4013", "标准", "", "", 2);
        BuycarActivity a = start(BuycarActivity.class);
        View page = a.getWindow().getDecorView();
        await(() -> shown(page, R.id.buycar_page));
        ListView list = a.findViewById(R.id.buycar_list);
        assertEquals(asList("豪华大床房", "羽绒枕"), titles(list));
        assertEquals("共2晚", text(list.getAdapter().getView(0, null, list), R.id.item_text_days));
        assertEquals("合计：￥1516", text(page, R.id.buycar_totalprice));
        assertEquals("返现：76", text(page, R.id.buycar_coinreturn));

        a.findViewById(R.id.buycar_btn_confirm).performClick();
        // Both the room and the goods line start selected, so the first confirm is refused with
        // this toast and nothing is started.
        assertEquals("酒店用品和房间不能同时下单哦", ShadowToast.getTextOfLatestToast());
        // Unchecking the pillow line (2 items, 1516 − 1198 = 318, so 159 each) drops the total to
        // 1198 and turns select-all off.
        tap(list, 1, R.id.item_check);
        assertFalse(a.findViewById(R.id.buycar_select_all).isSelected());
        assertEquals("合计：￥1198", text(page, R.id.buycar_totalprice));
        // One + on the room line doubles its count, so 1198 becomes 2396.
        tap(list, 0, R.id.item_buycount_add);
        assertEquals("合计：￥2396", text(page, R.id.buycar_totalprice));
        // Two minus taps from count 2: the first brings 2396 back to 1198 and the second leaves it
        // there, so the count does not go below 1.
        tap(list, 0, R.id.item_buycount_minus);
        tap(list, 0, R.id.item_buycount_minus);
        assertEquals("合计：￥1198", text(page, R.id.buycar_totalprice));
        a.findViewById(R.id.buycar_btn_confirm).performClick();
        Intent order = started(a);
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        // Only the room line is selected, so price 1198, cashback 60 and producttype 2 go to the
        // order screen.
        assertEquals(asList("1198", "60", 2), asList(order.getStringExtra("price"), order.getStringExtra("coinreturn"),
                order.getIntExtra("producttype", 0)));

        // With one line unchecked, select-all is off, so the first click selects every line and
        // the second clears them all, leaving nothing to confirm.
        a.findViewById(R.id.buycar_select_all).performClick();
        a.findViewById(R.id.buycar_select_all).performClick();
        a.findViewById(R.id.buycar_btn_confirm).performClick();
        assertEquals("请先选择要购买的商品", ShadowToast.getTextOfLatestToast());

        tap(list, 0, R.id.item_check);
        a.findViewById(R.id.title_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        assertEquals(asList("羽绒枕"), titles(list));
        // The list changes at once, but the server removal is awaited, since it can land after the
        // list has changed.
        await(() -> server.state().cartlines.size() == 1);
        assertEquals("t2", server.state().cartlines.get(0).tag);
    }
}
