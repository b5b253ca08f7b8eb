/*
 * Covers how the app picks its city: a location fix weighed against the stored city, the switch
 * dialog on MainActivity, and the CityActivity that the hotel tab opens when there is no fix.
 * Tests set the located city with locate and start the shell with start. They read the stored city
 * from SharedPreferencesUtil in the form code_name. Lines in server.log(), each led by the request
 * name, show which requests were made.
 */
package com.wellarel.hotel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.CityActivity;
import com.wellarel.hotel.activity.MainActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.util.SharedPreferencesUtil;

public class CityTest extends TabTest {

    @Test
    public void theLocatedCityIsTakenThenASwitchIsOfferedAndAnUnknownCityIsIgnored() throws Exception {
        locate("广州市");
        start();
        assertEquals("440100_广州", SharedPreferencesUtil.getCity());

        locate("北京市");
        // The log length here marks where this start's requests begin, so the count below sees
        // only them.
        int started = server.log().size();
        MainActivity main = start();
        Dialog dialog = dialogAfter(null);
        assertEquals("你当前选择的城市是广州，\n是否切换至定位到的北京？",
                ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        assertEquals("110100_北京", SharedPreferencesUtil.getCity());
        ListView likes = main.findViewById(R.id.main_like);
        await(() -> likes.getItemAtPosition(0) == null);
        // The start and the confirmed switch together must log just one sj_index request.
        assertEquals(1, server.log().subList(started, server.log().size()).stream()
                .filter(l -> l.startsWith("sj_index")).count());

        locate("纽约市");
        int indexes = server.log().size();
        start();
        // Waiting for the index answer lets the start settle before checking that no new dialog
        // appeared and that the city code was kept.
        await(() -> server.log().subList(indexes, server.log().size()).contains("sj_index 0000 成功"));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("110100", Constant.getCitycode());
    }

    @Test
    public void withoutAFixTheHotelTabAsksForACityAndTheChoiceReachesBothTabs() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.main_navbar_3).performClick();
        // With no fix, the hotel tab starts a city picker for a result; the test builds that
        // CityActivity itself from the captured intent.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, asked.intent).setup().get();
        TextView located = city.findViewById(R.id.location_city);
        await(() -> "定位失败，请点击重试".equals(located.getText().toString()));
        ListView cities = city.findViewById(R.id.city_listview);
        // The city list must hold seven rows, one beyond six.
        assertEquals(1 + 6, cities.getCount());
        View letters = city.findViewById(R.id.city_sidrbar);
        // A touch at 18.5 of 27 bands lands midway in band 18, counting A as 0, which is S; the
        // list must then select the row whose item is S.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 18.5f / 27, 0));
        assertEquals("S", cities.getItemAtPosition(cities.getSelectedItemPosition()));

        locate("广州市");
        located.performClick();
        // The label switches to the in-progress text at once, before the fix arrives.
        assertEquals("定位中...", located.getText().toString());
        await(() -> "广州市".equals(located.getText().toString()));

        ((EditText) city.findViewById(R.id.city_search_edit)).setText("北");
        ListView found = city.findViewById(R.id.city_search_listview);
        assertTrue(found.isShown());
        // One letter of search input leaves a single match; picking it stores the city and
        // finishes CityActivity.
        assertEquals(1, found.getCount());
        pick(found, 0);
        assertTrue(city.isFinishing());
        assertEquals("110100_北京", SharedPreferencesUtil.getCity());

        // The result is delivered by hand, so the hotel tab's label and list can only change
        // through its result handling.
        shadowOf(main).receiveResult(asked.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("北京", ((TextView) main.findViewById(R.id.hotel_city)).getText().toString());
        assertEquals(Arrays.asList("北京朝阳大酒店"), titles(main, R.id.listview));
        ListView likes = main.findViewById(R.id.main_like);
        await(() -> likes.getItemAtPosition(0) == null);
    }

    @Test
    public void theFirstCityChosenAlsoLoadsTheHotelTabsStarLevelsAndPrices() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.main_navbar_3).performClick();
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The city is stored directly and result code 1 is sent with no data, so the tab has to
        // read the choice from preferences.
        SharedPreferencesUtil.setCity("440100_广州");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1, null);
        // Called only to wait for the hotel list to load.
        titles(main, R.id.listview);

        PullToRefreshListView hotels = main.findViewById(R.id.listview);
        hotels.findViewById(R.id.hotellist_btn_category).performClick();
        // Each popup holds one row beyond its 4 or 3 entries.
        assertEquals(1 + 4, popupList(R.id.popupwindow_listview).getCount());
        hotels.findViewById(R.id.hotellist_btn_filter).performClick();
        assertEquals(1 + 3, popupList(R.id.popupwindow_listview).getCount());
    }
}
