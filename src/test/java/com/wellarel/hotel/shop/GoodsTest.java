/*
 * Checks the goods list of category 12: sorting, filtering, opening a row, refreshing and loading
 * further pages. Products are added to the fake server's state where a test needs more than one
 * page. The second test picks a sort while the next page is still loading and checks that paging
 * still reaches every product afterwards.
 */
package com.wellarel.hotel.shop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import backend.State;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.ProductListActivity;

public class GoodsTest extends ShopTest {

    @Test
    public void goodsOfACategorySortFilterRefreshAndLoadMore() throws Exception {
        ProductListActivity a = start(ProductListActivity.class, "categoryid", "12");
        View page = a.getWindow().getDecorView();
        PullToRefreshListView ptr = a.findViewById(R.id.listview);
        ListView list = ptr.getRefreshableView();
        await(() -> shown(page, R.id.listview));
        // Category 12 starts with two seeded products, 羽绒枕 above 床品四件套.
        assertEquals(asList("羽绒枕", "床品四件套"), titles(list));

        a.findViewById(R.id.productlist_btn_sort).performClick();
        ListView sorts = a.findViewById(R.id.productlist_sort).findViewById(R.id.popupwindow_listview);
        // Row 2 of the sort popup is 价格最高, which swaps the two products.
        sorts.performItemClick(null, 2, 2);
        assertEquals("价格最高", text(page, R.id.productlist_btn_sort));
        await(() -> titles(list).equals(asList("床品四件套", "羽绒枕")));

        a.findViewById(R.id.productlist_btn_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ListView first = filter.findViewById(R.id.filter_first);
        // Choosing the first filter row fills the second list with 4 choices, and picking the
        // third writes 200-500 back into the first row.
        clickRow(first, 0);
        ListView second = filter.findViewById(R.id.filter_second);
        assertEquals(4, second.getCount());
        clickRow(second, 2);
        assertEquals("200-500", text(first.getAdapter().getView(0, null, first), R.id.item_text_select));
        filter.findViewById(R.id.dialog_btn_confirm).performClick();
        // After confirming, only 床品四件套 passes the filter; its row opens the detail screen for
        // product 4014.
        await(() -> titles(list).equals(asList("床品四件套")));
        clickRow(list, 0);
        assertEquals(".activity.ProductDetailActivity 4014", opened(a, "productid"));

        // The filter is still on and 22 products match: the one shown plus the 21 pillowcases. A
        // refresh therefore brings a first page of 20, and an idle scroll brings the last 2.
        pillowcases(21);
        ptr.setRefreshing();
        await(() -> list.getCount() == 20);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getCount() == 22);
    }

    @Test
    public void aSortChosenWhileAPageLoadsLeavesPagingOn() throws Exception {
        pillowcases(21);
        ProductListActivity a = start(ProductListActivity.class, "categoryid", "12");
        PullToRefreshListView ptr = a.findViewById(R.id.listview);
        ListView list = ptr.getRefreshableView();
        await(() -> list.getCount() == 20);

        // The idle scroll starts loading page two, and the sort is picked before that is awaited.
        // The list restarts at 20, and a later scroll must still reach all 23, the 2 seeded
        // products plus 21 added.
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ListView sorts = a.findViewById(R.id.productlist_sort).findViewById(R.id.popupwindow_listview);
        sorts.performItemClick(null, 2, 2);
        await(() -> list.getCount() == 20);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getCount() == 23);
    }

    /** Adds that many pillowcases of the bedding category (12) to the server. */
    private void pillowcases(int count) {
        for (int i = 0; i < count; i++) {
            State.Product p = new State.Product();
            // Ids are 90 followed by the index, 900 up to 9020 for 21 items, all with seller 401
            // and category 12.
            p.id = "90" + i;
            p.sellerid = "401";
            p.categoryid = "12";
            p.producttype = 1;
            p.title = "枕套" + i;
            p.price = 30000;
            p.score = "4";
            server.state().products.add(p);
        }
    }
}
