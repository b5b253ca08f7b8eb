/*
 * Checks the home tab of MainActivity against the test server's data: the column grid, the ad
 * pager and the liked-hotel list. It also covers a pull refresh that re-reads likes, a failed
 * index request that falls back to the list kept from the last answer, and the share board. A
 * second test checks which screen each ad opens, changing server state before start so that a
 * third ad takes part.
 */
package com.wellarel.hotel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.HotelServer;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.MainActivity;
import com.wellarel.hotel.bean.Column;
import com.wellarel.hotel.component.AdScrollView;

public class HomeTest extends TabTest {

    @Test
    public void homeShowsStarLevelsAdsAndLikedHotelsRefreshesKeepsACopyAndShares() throws Exception {
        MainActivity main = start();
        GridView columns = main.findViewById(R.id.main_column);
        assertEquals(4, columns.getCount());
        assertEquals("经济型", ((Column) columns.getItemAtPosition(0)).title);
        assertEquals(2, ((AdScrollView) main.findViewById(R.id.ad)).getChildCount());
        assertEquals(Arrays.asList("广州天河酒店", "广州越秀快捷酒店"), titles(main, R.id.main_like));

        // Changing seller 302's like value on the server makes the refresh observable: the list
        // must shrink to one hotel.
        server.state().seller("302").islike = "否";
        ((PullToRefreshScrollView) main.findViewById(R.id.main_scrollview)).setRefreshing();
        ListView likes = main.findViewById(R.id.main_like);
        await(() -> likes.getCount() == 1);
        assertEquals(Arrays.asList("广州天河酒店"), titles(main, R.id.main_like));

        // With sj_index answered as unknown, a new shell shows an error toast and must still show
        // the liked list kept from the earlier answer.
        server.handle("sj_index", HotelServer::unknown);
        MainActivity cached = start();
        await(() -> "不支持的功能：sj_index".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("广州天河酒店"), titles(cached, R.id.main_like));

        cached.findViewById(R.id.main_btn_share).performClick();
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        // The share board's content view must hold four children.
        assertEquals(4, ((ViewGroup) board.getContentView()).getChildCount());
    }

    @Test
    public void eachAdOpensWhatItsLinkTypeNames() throws Exception {
        // Ads whose linktype is 3 get advtype 1 before the shell starts; the loop below then
        // expects three distinct screens from the pages.
        server.state().ads.stream().filter(ad -> ad.linktype == 3).forEach(ad -> ad.advtype = 1);
        MainActivity main = start();
        AdScrollView ads = main.findViewById(R.id.ad);
        HashSet<String> opened = new HashSet<>();
        for (int i = 0; i < ads.getChildCount(); i++) {
            ads.getChildAt(i).performClick();
            Intent intent = next(main);
            // Each intent is reduced to its target's short class name and one extra, and a set is
            // used so the order of the pages does not matter.
            String key = intent.getExtras().keySet().iterator().next();
            opened.add(intent.getComponent().getShortClassName() + " " + key + "=" + intent.getStringExtra(key));
        }
        assertEquals(new HashSet<>(List.of(".activity.HotelDetailActivity sellerid=301",
                ".activity.ProductDetailActivity productid=4011", ".activity.ProductListActivity categoryid=11")), opened);
    }
}
