/*
 * Runs the hotel lists against the test server: the hotel tab of MainActivity with its sort, area,
 * category and price popups, pull refresh and paging, and HotelListActivity opened as a star-level
 * channel. Paging is driven by adding hotels with inns and counting rows. The counts show pages of
 * 20 hotels, with two rows beyond the hotels in the tab's list and none in the channel's. Two
 * tests pick a new sort while a page is loading and check that paging still reaches the end.
 */
package com.wellarel.hotel.home;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.HotelListActivity;
import com.wellarel.hotel.activity.MainActivity;

public class HotelListTest extends TabTest {

    @Test
    public void theHotelTabSortsFiltersRefreshesPagesAndOpensHotels() throws Exception {
        locate("广州市");
        MainActivity main = start();
        main.findViewById(R.id.main_navbar_3).performClick();
        assertEquals(Arrays.asList("广州越秀快捷酒店", "广州天河酒店"), titles(main, R.id.listview));
        assertEquals("广州", ((TextView) main.findViewById(R.id.hotel_city)).getText().toString());
        PullToRefreshListView hotels = main.findViewById(R.id.listview);

        hotels.findViewById(R.id.hotellist_btn_sort).performClick();
        // Sort row 2 reverses the two hotels and renames the sort button.
        pick(popupList(R.id.popupwindow_listview), 2);
        assertEquals(Arrays.asList("广州天河酒店", "广州越秀快捷酒店"), titles(main, R.id.listview));
        assertEquals("价格最高", ((TextView) hotels.findViewById(R.id.hotellist_btn_sort)).getText().toString());

        hotels.findViewById(R.id.hotellist_btn_area).performClick();
        // The area popup has two lists; a right-hand row is picked after a left-hand one, and the
        // button then shows the chosen area.
        pick(popupList(R.id.popupwindow_listview_l), 1);
        pick(popupList(R.id.popupwindow_listview_r), 1);
        assertEquals(Arrays.asList("广州天河酒店"), titles(main, R.id.listview));
        assertEquals("珠江新城", ((TextView) hotels.findViewById(R.id.hotellist_btn_area)).getText().toString());
        hotels.findViewById(R.id.hotellist_btn_area).performClick();
        // Left row 0 lifts the area filter, since the category pick below shows a hotel the area
        // had excluded.
        pick(popupList(R.id.popupwindow_listview_l), 0);
        hotels.findViewById(R.id.hotellist_btn_category).performClick();
        pick(popupList(R.id.popupwindow_listview), 1);
        assertEquals(Arrays.asList("广州越秀快捷酒店"), titles(main, R.id.listview));
        hotels.findViewById(R.id.hotellist_btn_filter).performClick();
        pick(popupList(R.id.popupwindow_listview), 2);
        assertEquals(Collections.emptyList(), titles(main, R.id.listview));
        hotels.findViewById(R.id.hotellist_btn_filter).performClick();
        pick(popupList(R.id.popupwindow_listview), 0);
        // Price row 0 lifts the price filter, and titles is called only to wait for the reload;
        // category row 1 stays chosen.
        titles(main, R.id.listview);

        // With that category still chosen, the 20 added inns and one earlier hotel make 21
        // matches, shown as a first page of 20 plus the two extra rows.
        inns(20);
        hotels.setRefreshing();
        ListView rows = hotels.getRefreshableView();
        await(() -> rows.getCount() == 2 + 20);
        drag(rows);
        // The drag loads the second page, which holds the 21st hotel.
        await(() -> rows.getCount() == 2 + 21);

        // List position 2 must open seller 302's detail screen.
        pick(rows, 2);
        Intent detail = next(main);
        assertEquals(".activity.HotelDetailActivity", detail.getComponent().getShortClassName());
        assertEquals("302", detail.getStringExtra("sellerid"));
    }

    @Test
    public void aSortChosenWhileTheHotelTabLoadsAPageLeavesPagingOn() throws Exception {
        // 25 inns plus the two earlier hotels make 27, more than one page.
        inns(25);
        locate("广州市");
        MainActivity main = start();
        main.findViewById(R.id.main_navbar_3).performClick();
        titles(main, R.id.listview);
        PullToRefreshListView hotels = main.findViewById(R.id.listview);
        hotels.findViewById(R.id.hotellist_btn_sort).performClick();
        ListView sorts = popupList(R.id.popupwindow_listview);
        pick(sorts, 1);
        ListView rows = hotels.getRefreshableView();
        await(() -> rows.getCount() == 2 + 20);

        // The idle scroll starts the next page, and the sort picked straight after must replace it
        // with a fresh first page of 20.
        hotels.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pick(sorts, 2);
        await(() -> rows.getCount() == 2 + 20);
        hotels.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A later idle scroll must still page on, reaching all 27.
        await(() -> rows.getCount() == 2 + 27);
    }

    @Test
    public void leavingTheHotelTabBeforeItsHotelsArrive() throws Exception {
        locate("广州市");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // shown is used to wait for the home screen before the tab switch.
        shown(main.get(), R.id.main_scrollview);
        main.get().findViewById(R.id.main_navbar_3).performClick();
        titles(main.get(), R.id.listview);
        main.get().findViewById(R.id.hotellist_btn_sort).performClick();
        ListView sorts = popupList(R.id.popupwindow_listview);
        // The pick runs inside the inherited helper, which also receives the controller of the
        // activity the pick belongs to.
        leaveBeforeTheAnswers(() -> {
            pick(sorts, 2);
            return main;
        });
    }

    @Test
    public void aSortChosenWhileAChannelLoadsAPageLeavesPagingOn() throws Exception {
        inns(25);
        HotelListActivity channel = Robolectric.buildActivity(HotelListActivity.class,
                new Intent().putExtra("categoryid", "1").putExtra("starlevel", "经济型")).setup().get();
        titles(channel, R.id.listview);
        ListView sorts = channel.findViewById(R.id.productlist_sort).findViewById(R.id.popupwindow_listview);
        pick(sorts, 1);
        PullToRefreshListView hotels = channel.findViewById(R.id.listview);
        ListView rows = hotels.getRefreshableView();
        await(() -> rows.getCount() == 20);

        hotels.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pick(sorts, 2);
        await(() -> rows.getCount() == 20);
        hotels.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows.getCount() == 26);
    }

    @Test
    public void aStarLevelChannelListsItsHotelsSortedAndPriced() throws Exception {
        MainActivity main = start();
        // Column 3 of the home grid starts the channel; its intent is captured from the shell and
        // replayed into a new HotelListActivity.
        pick(main.findViewById(R.id.main_column), 3);
        HotelListActivity channel = Robolectric.buildActivity(HotelListActivity.class, next(main)).setup().get();
        assertEquals(Arrays.asList("广州天河酒店"), titles(channel, R.id.listview));

        channel.findViewById(R.id.productlist_btn_sort).performClick();
        // The channel's sort list is an inline panel, hidden again once a row is picked.
        View sorts = channel.findViewById(R.id.productlist_sort);
        pick(sorts.findViewById(R.id.popupwindow_listview), 1);
        assertEquals(View.GONE, sorts.getVisibility());
        assertEquals("价格最低", ((TextView) channel.findViewById(R.id.productlist_btn_sort)).getText().toString());
        assertEquals(Arrays.asList("广州天河酒店"), titles(channel, R.id.listview));

        channel.findViewById(R.id.productlist_btn_filter).performClick();
        // Price row 1 leaves no hotel.
        pick(channel.findViewById(R.id.productlist_price).findViewById(R.id.popupwindow_listview), 1);
        assertEquals(Collections.emptyList(), titles(channel, R.id.listview));
    }

    /** Adds that many economy inns in Guangzhou to the server. */
    private void inns(int count) {
        for (int i = 0; i < count; i++) {
            State.Seller inn = new State.Seller();
            inn.id = "90" + i;
            inn.title = "客栈" + i;
            inn.ishotel = 1;
            inn.starlevel = "经济型";
            inn.citycode = "440100";
            inn.score = "3";
            server.state().sellers.add(inn);
        }
    }
}
