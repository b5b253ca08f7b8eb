/*
 * Drives the seller detail screen for seller 401 under Robolectric, using the server state and log
 * that the base class exposes. Two tests push the screen through lifecycle churn and then require
 * exactly one list in the container: one stops the screen with saved state while the detail
 * request is still out, the other recreates it. The third test reads the header texts and the
 * first tab's goods. It then switches to the second tab and opens a product from it, and switches
 * to the third tab to check that the intro HTML reaches a WebView unchanged.
 */
package com.wellarel.hotel.shop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.SellerDetailActivity;

public class SellerTest extends ShopTest {

    /** The list of tab i's fragment (tabs are added to the container in the order they are first shown). */
    private static ListView tab(ViewGroup container, int i) {
        // The fragment's list view is a pull-to-refresh wrapper, and the rows and adapter live in
        // the inner ListView it returns.
        return ((PullToRefreshListView) container.getChildAt(i).findViewById(R.id.fragment_listview))
                .getRefreshableView();
    }

    private static ActivityController<SellerDetailActivity> shop401() {
        // Only builds the controller, so each test chooses which lifecycle steps to run.
        return Robolectric.buildActivity(SellerDetailActivity.class,
                new Intent().putExtra(SellerDetailActivity.INTENT_PARAM_SELLERID, "401"));
    }

    @Test
    public void aShopLoadedWhileTheUserIsAwayShowsWhenTheyComeBack() throws Exception {
        ActivityController<SellerDetailActivity> c = shop401().create().start().resume().pause().stop()
                .saveInstanceState(new Bundle());
        // The reply is awaited only after the stop, so the answer arrives while the screen is
        // stopped and must still be shown once the screen comes back.
        await(() -> server.log().contains("sellerdetail 0000 成功"));
        c.restart().start().resume();
        ViewGroup container = c.get().findViewById(R.id.container);
        await(() -> container.getChildCount() == 1 && shown(container.getChildAt(0), R.id.fragment_listview));
    }

    @Test
    public void aRecreatedShopShowsOneList() throws Exception {
        SellerDetailActivity a = shop401().setup().recreate().get();
        await(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        // A recreate must not leave the old fragment beside a new one.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aShopShowsItsDiscountAndActivityGoodsAndItsIntro() throws Exception {
        String html = "<p style=\"color:#c00\">100%酒店同款用品</p>";
        // Set before the screen starts, so the detail reply already carries this intro.
        server.state().seller("401").intro = html;
        SellerDetailActivity a = start(SellerDetailActivity.class, SellerDetailActivity.INTENT_PARAM_SELLERID, "401");
        View page = a.getWindow().getDecorView();
        ViewGroup container = a.findViewById(R.id.container);
        await(() -> container.getChildCount() == 1 && shown(container.getChildAt(0), R.id.fragment_listview));
        assertEquals("酒店用品商城", text(page, R.id.detail_seller_name));
        assertEquals("评分：4.6", text(page, R.id.detail_seller_score));
        assertEquals(asList("酒店洗护套装", "纯棉浴巾", "羽绒枕", "床品四件套"), titles(tab(container, 0)));

        a.findViewById(R.id.detail_detail_tab1).performClick();
        // Waiting for two titles, not just a second child, covers the gap before the second tab's
        // list is filled.
        await(() -> container.getChildCount() == 2 && titles(tab(container, 1)).size() == 2);
        assertEquals(asList("酒店洗护套装", "床品四件套"), titles(tab(container, 1)));
        assertTrue(a.findViewById(R.id.detail_detail_tab1).isSelected());
        clickRow(tab(container, 1), 1);
        // Row 1 of the second tab is the second of its two goods, and the product screen gets its
        // id as the productid extra.
        assertEquals(".activity.ProductDetailActivity 4014", opened(a, "productid"));

        a.findViewById(R.id.detail_detail_tab2).performClick();
        await(() -> container.getChildCount() == 3);
        WebView intro = container.getChildAt(2).findViewById(R.id.webview);
        assertEquals(html, shadowOf(intro).getLastLoadDataWithBaseURL().data);
        // The second tab's fragment is hidden, not removed, which is why the intro lands at child
        // 2.
        assertEquals(View.GONE, container.getChildAt(1).getVisibility());
    }
}
