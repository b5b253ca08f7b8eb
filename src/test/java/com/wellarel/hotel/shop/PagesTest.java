/*
 * Hosts the goods category fragment and the special-offer fragment in a bare FragmentActivity and
 * drives them against the fake server. The tests cover the category lists and the links they open,
 * and the special-offer list following a location set through a system property, the chosen city
 * and a refresh. They also cover rebuilding after detach and attach, an empty category set, and
 * leaving each page before its answers arrive. The location property is cleared after every test.
 */
package com.wellarel.hotel.shop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.fragment.ProductFragment;
import com.wellarel.hotel.fragment.SpecialFragment2;

/** The goods category and special-offer pages, which nothing in the app attaches, each in a plain host. */
public class PagesTest extends ShopTest {

    /**
     * Adds the fragment to the activity's content view and idles the main looper, because commit()
     * only schedules the transaction. Without the idle, the fragment would not yet be added when
     * the test goes on.
     */
    private ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @After
    public void forgetTheLocation() {
        System.clearProperty("hotel.location");
    }

    @Test
    public void theGoodsCategoryPageOpensTheGoodsOfACategory() throws Exception {
        ProductFragment fragment = new ProductFragment();
        FragmentActivity a = host(fragment).get();
        // The page is ready once its view exists and the loading view is hidden.
        await(() -> fragment.getView() != null && !shown(fragment.getView(), R.id.loading));
        View page = fragment.getView();
        ListView categories = page.findViewById(R.id.product_category_list);
        GridView subs = page.findViewById(R.id.product_subcategory_grid);
        assertEquals("酒店用品", text(categories.getAdapter().getView(0, null, categories), R.id.item_text));
        // Subcategory position 1 is 床上用品, which the grid click below opens as category 12.
        assertEquals("床上用品", text(subs.getAdapter().getView(1, null, subs), R.id.gird_item_text_title));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.product_ad).findViewById(R.id.ad_page_state))
                .getChildCount());

        subs.performItemClick(null, 1, 1);
        assertEquals(".activity.ProductListActivity 12", opened(a, "categoryid"));
        page.findViewById(R.id.product_btn_all).performClick();
        // The all button opens category 10 instead.
        assertEquals(".activity.ProductListActivity 10", opened(a, "categoryid"));
    }

    @Test
    public void theSpecialOfferPageFollowsTheLocatedAndTheChosenCity() throws Exception {
        // The property is set before the fragment is built, with 北京 as its city, while the page
        // starts on 广州. Seller 303 is made special, and after the switch to 北京 the list shows
        // 北京朝阳大酒店.
        System.setProperty("hotel.location", "39.9,116.4,北京市");
        server.state().seller("303").isspecial = "是";
        SpecialFragment2 fragment = new SpecialFragment2();
        FragmentActivity a = host(fragment).get();
        await(() -> fragment.getView() != null && shown(fragment.getView(), R.id.special_listview));
        View page = fragment.getView();
        PullToRefreshListView ptr = page.findViewById(R.id.special_listview);
        ListView list = ptr.getRefreshableView();
        assertEquals(asList("广州越秀快捷酒店"), titles(list));
        // Position 2 is the first hotel row, and it opens seller 302.
        list.performItemClick(null, 2, 2);
        assertEquals(".activity.HotelDetailActivity 302", opened(a, "sellerid"));

        // The city dialog shows up later than the list, so it is awaited before its text is read.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("你当前选择的城市是广州，\n是否切换至北京？",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        await(() -> titles(list).equals(asList("北京朝阳大酒店")));

        page.findViewById(R.id.text_change_city).performClick();
        Intent city = started(a);
        assertEquals("special", city.getStringExtra("from"));
        // Feeds back result code 2 with code 440100 and name 广州, as the city picker's answer,
        // which returns both the list and the label to 广州.
        shadowOf(a).receiveResult(city, 2, new Intent().putExtra("code", "440100").putExtra("name", "广州"));
        await(() -> titles(list).equals(asList("广州越秀快捷酒店")));
        assertEquals("广州", text(page, R.id.text_change_city));

        server.state().seller("301").isspecial = "是";
        // Marking 301 special and then refreshing brings a second 广州 hotel into the list.
        ptr.setRefreshing();
        await(() -> titles(list).size() == 2);
    }

    @Test
    public void theGoodsCategoryPageIsBuiltAgainOnANewView() throws Exception {
        ProductFragment fragment = new ProductFragment();
        FragmentActivity a = host(fragment).get();
        await(() -> fragment.getView() != null && !shown(fragment.getView(), R.id.loading));
        // Detach destroys the fragment's view and attach creates a new one, and the grid on the
        // new view must be filled again.
        a.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        a.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        await(() -> fragment.getView() != null && !shown(fragment.getView(), R.id.loading));
        GridView subs = fragment.getView().findViewById(R.id.product_subcategory_grid);
        assertEquals("床上用品", text(subs.getAdapter().getView(1, null, subs), R.id.gird_item_text_title));
    }

    @Test
    public void theGoodsCategoryPageWithoutCategories() throws Exception {
        // With no producttype 1 categories, the page still leaves its loading state and shows an
        // empty list.
        server.state().categorys.removeIf(c -> c.producttype == 1);
        ProductFragment fragment = new ProductFragment();
        host(fragment);
        await(() -> fragment.getView() != null && !shown(fragment.getView(), R.id.loading));
        assertEquals(0, ((ListView) fragment.getView().findViewById(R.id.product_category_list)).getCount());
    }

    @Test
    public void leavingTheGoodsCategoryPageBeforeTheCategoriesArrive() throws Exception {
        leaveBeforeTheAnswers(() -> host(new ProductFragment()));
    }

    @Test
    public void leavingTheSpecialOfferPageBeforeTheFixArrives() throws Exception {
        ActivityController<FragmentActivity> host;
        // Holding the monitor of server.state() makes anything else that synchronizes on it wait
        // while the fragment is hosted.
        synchronized (server.state()) {
            host = host(new SpecialFragment2());
        }
        posted();
        synchronized (server.state()) {
            shadowOf(Looper.getMainLooper()).idle();  // the ads, then the list is asked for
        }
        posted();
        shadowOf(Looper.getMainLooper()).runOneTask();  // the list, which starts the location
        // The page is torn down after the location has been started but before a fix is delivered;
        // the last idle runs whatever is still queued.
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
