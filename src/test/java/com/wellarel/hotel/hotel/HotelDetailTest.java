/*
 * Drives the hotel detail screen and the screens it opens (date picker, room detail, photo viewer,
 * map page, chat) against the test server. Each intent the screen starts is captured and the next
 * activity is built from it. Results go back by passing the captured intent, result code and
 * result intent to receiveResult on the opener. open and openRoom wait for the loading view to
 * disappear before any assertion. Actions that need an account are tried first while logged out,
 * checking the login prompt, and again after logIn.
 */
package com.wellarel.hotel.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.helpdeskdemo.ui.ChatActivity;
import com.wellarel.hotel.R;
import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.activity.CalendarPickerActivity;
import com.wellarel.hotel.activity.HotelDetailActivity;
import com.wellarel.hotel.activity.ImageViewerActivity;
import com.wellarel.hotel.activity.LoginActivity;
import com.wellarel.hotel.activity.OrderConfirmActivity;
import com.wellarel.hotel.activity.RoomDetailActivity;
import com.wellarel.hotel.activity.WebActivity;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.bean.SellerDetail;
import com.wellarel.hotel.component.ImageViewPager;
import com.wellarel.hotel.component.timessquare.CalendarPickerView;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.util.SharedPreferencesUtil;

import backend.State;

public class HotelDetailTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void detailShowsTheHotelAndSavesTheVisitAndAnUnknownHotelOffersARetry() throws Exception {
        HotelDetailActivity a = open("301");
        assertEquals("广州天河酒店", text(a, R.id.detail_hotel_name));
        assertEquals("广州市天河区珠江新城花城大道1号", text(a, R.id.tv_detail_address));
        // With no dates picked, the stay runs from today to tomorrow, which is one night.
        assertEquals(stay(0, 1), text(a, R.id.start_end_date));
        assertEquals("共1晚", text(a, R.id.total_days));
        assertEquals(3, rooms(a).getAdapter().getCount());
        assertEquals("隔音差，晚上很吵。", text(a, R.id.detail_item_comment_user_content));
        assertEquals("小**", text(a, R.id.detail_item_comment_name));
        assertEquals("抱歉，我们会改进隔音。", text(a, R.id.detail_item_comment_seller_content));
        assertEquals("3人评论", text(a, R.id.detail_item_comment_count));
        // A notice dialog opens with the screen, and the visit is stored as the first entry of the
        // local history.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_content).startsWith("温馨提示:请在下单前拨打酒店电话"));
        assertEquals("301", DBHelper.getInstance(app).queryHistory().get(0).productId);

        // The like list fills after the rest of the page. The top-5 switch reloads it, so the test
        // waits for its first item to carry the top5 flag before counting.
        ListView likes = (ListView) a.findViewById(R.id.detail_hotel_likeandtop);
        await(() -> likes.getVisibility() == View.VISIBLE);
        assertEquals(2, likes.getAdapter().getCount());
        a.findViewById(R.id.detail_hotel_top5).performClick();
        await(() -> ((ProductParam) likes.getAdapter().getItem(0)).top5);
        assertEquals(1, likes.getAdapter().getCount());
        // A click with no row view still opens that hotel's detail with its seller id.
        likes.performItemClick(null, 0, 0);
        assertEquals("301", shadowOf(a).getNextStartedActivity().getStringExtra("sellerid"));

        // An unknown seller id leaves the screen on its reload view instead of the hotel.
        HotelDetailActivity missing = start(HotelDetailActivity.class, new Intent().putExtra("sellerid", "999"));
        await(() -> missing.findViewById(R.id.load_reload).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pickedDatesSetTheNightsOfHotelAndRoomAndACheckInAloneIsRefused() throws Exception {
        HotelDetailActivity a = open("301");
        a.findViewById(R.id.detail_days).performClick();
        // The picker is started for a result; its intent is captured and the picker is built from
        // it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        CalendarPickerActivity picker = start(CalendarPickerActivity.class, pick);
        // Check-in is two days from today and check-out five days from today, which makes 3
        // nights.
        tap(picker, 2);
        tap(picker, 5);
        picker.findViewById(R.id.r_menu).performClick();
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and intent to the hotel screen, which takes its dates
        // from them.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(stay(2, 5), text(a, R.id.start_end_date));
        assertEquals("共3晚", text(a, R.id.total_days));

        logIn("13800000001", "123456");
        // The room screen opens with the hotel's 3 nights, so one room costs 599 × 3 = 1797.0.
        RoomDetailActivity room = openRoom(a, 0);
        assertEquals("共3晚", text(room, R.id.total_days));
        room.findViewById(R.id.detail_buy).performClick();
        assertEquals("1797.0", shadowOf(room).getNextStartedActivity().getStringExtra("price"));
        room.findViewById(R.id.detail_days).performClick();
        pick = shadowOf(room).getNextStartedActivityForResult().intent;
        picker = start(CalendarPickerActivity.class, pick);
        // A single tap gives only a check-in date. Confirming is refused with a toast and the
        // picker stays open until a check-out (day 7) is tapped, which gives 1 night.
        tap(picker, 6);
        picker.findViewById(R.id.r_menu).performClick();
        assertEquals("请选择离店时间", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        tap(picker, 7);
        picker.findViewById(R.id.r_menu).performClick();
        shadowOf(room).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("共1晚", text(room, R.id.total_days));

        // Builds four midnight dates starting on 31 December of next year and running into the
        // following January. They are delivered to the room screen with RESULT_CANCELED.
        Calendar yearEnd = Calendar.getInstance();
        yearEnd.set(yearEnd.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31, 0, 0, 0);
        yearEnd.set(Calendar.MILLISECOND, 0);
        ArrayList<Date> days = new ArrayList<>();
        for (int i = 0; i < 4; i++, yearEnd.add(Calendar.DATE, 1)) {
            days.add(yearEnd.getTime());
        }
        room.findViewById(R.id.detail_days).performClick();
        pick = shadowOf(room).getNextStartedActivityForResult().intent;
        shadowOf(room).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().putExtra("select_dates", days));
        // Backing out of the room sends its result to the hotel screen, which still shows 3 nights
        // afterwards.
        room.onBackPressed();
        shadowOf(a).receiveResult(room.getIntent(), shadowOf(room).getResultCode(), shadowOf(room).getResultIntent());
        assertEquals("共3晚", text(a, R.id.total_days));
    }

    @Test
    public void bookingARoomNeedsLoginThenCountsRoomsAndGoesToTheOrderConfirmation() throws Exception {
        HotelDetailActivity a = open("301");
        // Booking while logged out opens the login screen with a toast instead of the room.
        row(a, 0).findViewById(R.id.item_btn_book).performClick();
        assertLoginAsked(a);

        logIn("13800000001", "123456");
        RoomDetailActivity room = openRoom(a, 0);
        assertEquals("豪华大床房", text(room, R.id.item_text_title));
        assertEquals("￥599起", text(room, R.id.item_text_price));
        assertEquals("共1晚", text(room, R.id.total_days));
        // Subtracting at a count of 1 leaves it at 1.
        room.findViewById(R.id.detail_pop_sub).performClick();
        assertEquals("1", text(room, R.id.detail_pop_buycount));
        type(room, R.id.detail_pop_buycount, "");  // a cleared count goes on from 1
        // From the cleared count, add gives 2, a second add gives 3, and subtract gives 2.
        room.findViewById(R.id.detail_pop_add).performClick();
        room.findViewById(R.id.detail_pop_add).performClick();
        room.findViewById(R.id.detail_pop_sub).performClick();
        assertEquals("2", text(room, R.id.detail_pop_buycount));
        room.findViewById(R.id.detail_buy).performClick();
        Intent confirm = shadowOf(room).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // One night at 599 for 2 rooms gives 1198.0, and the cart list carries room 3011 with a
        // count of 2.
        assertEquals("1198.0", confirm.getStringExtra("price"));
        assertEquals(2, confirm.getIntExtra("producttype", 0));
        BuycarItem item = ((ArrayList<BuycarItem>) confirm.getSerializableExtra("prodata")).get(0);
        assertEquals("3011", item.productId);
        assertEquals(2, item.buycount);
    }

    @Test
    public void photosOpenFullScreenAtTheirPositionAndPageOn() throws Exception {
        HotelDetailActivity a = open("301");
        // Clicks the first child of the photo pager whose tag is an AdParam and skips any other
        // children.
        ViewGroup ad = (ViewGroup) a.findViewById(R.id.detail_ad).findViewById(R.id.ad);
        for (int i = 0; i < ad.getChildCount(); i++) {
            if (ad.getChildAt(i).getTag() instanceof AdParam) {
                ad.getChildAt(i).performClick();
                break;
            }
        }
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(2, intent.getStringArrayListExtra("urls").size());
        ImageViewerActivity viewer = start(ImageViewerActivity.class, intent);
        // The viewer starts at the first of the hotel's 2 photos, and its indicator follows the
        // page when it is moved without animation.
        assertEquals("1/2", text(viewer, R.id.viewpager_indicator));
        ((ImageViewPager) viewer.findViewById(R.id.img_viewpager)).setCurrentItem(1, false);
        assertEquals("2/2", text(viewer, R.id.viewpager_indicator));
        assertNotNull(viewer.findViewById(R.id.detail_img));

        // A room's logo opens its single photo. Asking for position 1 of a one-item list makes the
        // viewer finish at once.
        row(a, 1).findViewById(R.id.item_image_logo).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(1, intent.getStringArrayListExtra("urls").size());
        assertTrue(start(ImageViewerActivity.class, intent.putExtra("position", 1)).isFinishing());
    }

    @Test
    public void theViewerOpenedWithoutUrlsFinishes() throws Exception {
        // With no urls extra the viewer finishes at once.
        assertTrue(start(ImageViewerActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void addressOpensTheMapPageThatNavigatesOnlyWithBaiduMap() throws Exception {
        HotelDetailActivity a = open("301");
        a.findViewById(R.id.tv_detail_address).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        WebActivity map = start(WebActivity.class, intent);
        WebView web = (WebView) map.findViewById(R.id.webview);
        // The page calls getCoordinate with the name of its own function. The test makes the same
        // call and waits for the screen to load a javascript: URL.
        assertEquals("file:///android_asset/map.htm", shadowOf(web).getLastLoadedUrl());
        String page = new String(app.getAssets().open("map.htm").readAllBytes(), "UTF-8");
        assertTrue(page.contains("Wellarel.getCoordinate(\"showPlace\")") && page.contains("function showPlace("));
        map.getCoordinate("showPlace");
        await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // The call passes longitude first (113.33), then latitude (23.125), followed by the
        // hotel's name and address.
        assertEquals("javascript:showPlace(113.33,23.125,\"广州天河酒店\",\"广州市天河区珠江新城花城大道1号\")",
                shadowOf(web).getLastLoadedUrl());

        TextView navigate = (TextView) map.findViewById(R.id.r_menu);
        assertEquals("导航", navigate.getText().toString());
        navigate.performClick();
        // Navigation needs the Baidu Map package; until it is installed, the button only shows a
        // toast.
        assertEquals("您还没有安装百度地图客户端，暂无法使用导航功能", ShadowToast.getTextOfLatestToast());
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
        navigate.performClick();
        Intent go = shadowOf(map).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", go.getPackage());
        assertTrue(go.getDataString().startsWith("bdapp://map/direction?"));
        // The direction URI puts latitude first (23.125,113.33), the reverse of the order in the
        // page call.
        assertTrue(go.getDataString().contains("destination=latlng:23.125,113.33"));

        // The coordinates of hotel 401 are refused with a toast, and no map page starts.
        HotelDetailActivity shop = open("401");
        shop.findViewById(R.id.tv_detail_address).performClick();
        assertEquals("坐标数据无效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void phoneDialsTheHotel() throws Exception {
        HotelDetailActivity a = open("301");
        a.findViewById(R.id.title_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial uses ACTION_DIAL with the hotel's number as a tel: URI.
        assertEquals("tel:020-88880001", dial.getDataString());
    }

    @Test
    public void customerServiceNeedsLoginThenSignsIntoChatWithANewAccountOnce() throws Exception {
        // Logs out of the chat SDK first, so the test starts with no chat session.
        EMChatManager.getInstance().logout();
        HotelDetailActivity a = open("301");
        a.findViewById(R.id.title_service).performClick();
        assertLoginAsked(a);

        String userid = logIn("13800000001", "123456").userid;
        String[] accounts = new String[2];
        // On the first visit a visitor chat account is created and stored in shared preferences
        // under the user id; the second visit must reuse the same account.
        for (int visit = 0; visit < 2; visit++) {
            a.findViewById(R.id.title_service).performClick();
            // Uses a one-element array so the await lambda can keep the intent it polls for.
            Intent[] chat = new Intent[1];
            await(() -> (chat[0] = shadowOf(a).getNextStartedActivity()) != null);
            assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
            assertEquals("广州天河酒店", ((SellerDetail) chat[0].getSerializableExtra("message_to")).uname);
            accounts[visit] = SharedPreferencesUtil.getString(userid, "");
        }
        assertTrue(accounts[0].startsWith("visitor"));
        assertEquals(accounts[0], accounts[1]);
        assertTrue(EMChat.getInstance().isLoggedIn());
    }

    @Test
    public void shareNeedsLoginThenOpensTheShareBoard() throws Exception {
        HotelDetailActivity a = open("301");
        a.findViewById(R.id.title_share).performClick();
        assertLoginAsked(a);

        logIn("13800000001", "123456");
        a.findViewById(R.id.title_share).performClick();
        // The share board is a popup holding 4 platform views, and tapping one closes it.
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        ViewGroup platforms = (ViewGroup) board.getContentView();
        assertEquals(4, platforms.getChildCount());
        platforms.getChildAt(0).performClick();
        assertFalse(board.isShowing());
    }

    @Test
    public void favouriteNeedsLoginThenTogglesOnTheServerAndTheCartCountShows() throws Exception {
        HotelDetailActivity a = open("301");
        a.findViewById(R.id.title_collection).performClick();
        assertLoginAsked(a);

        logIn("13800000001", "123456");
        // The first tap adds a favourite on the server for user 10001 and seller 301. A fresh
        // screen for the same hotel then removes it with the same button.
        a.findViewById(R.id.title_collection).performClick();
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        State.Favourite fav = server.state().favourites.get(0);
        assertEquals("10001/301", fav.userid + "/" + fav.sellerid);

        HotelDetailActivity again = open("301");
        again.findViewById(R.id.title_collection).performClick();
        await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state().favourites.isEmpty());

        // The cart count arrives by broadcast, and the main looper is idled so the receiver runs
        // before the badge is read.
        app.sendBroadcast(new Intent("wellarel.refresh.buycat.count").putExtra("count", 3));
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = (TextView) again.findViewById(R.id.shopcar_count);
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        // Neither the toggle nor the broadcast starts another screen from this activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Sets the intent's class to the given type, so a captured intent or a bare one launches that
     * activity, then runs it through setup.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    /**
     * Waits for the loading view to disappear, which shows the hotel's data has arrived.
     */
    private HotelDetailActivity open(String sellerid) throws InterruptedException {
        HotelDetailActivity a = start(HotelDetailActivity.class, new Intent().putExtra("sellerid", sellerid));
        await(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        return a;
    }

    /**
     * Taps Book on the row and builds the room screen from the intent started for a result, so
     * that screen can later send its result back to the hotel screen.
     */
    private RoomDetailActivity openRoom(HotelDetailActivity a, int position) throws InterruptedException {
        row(a, position).findViewById(R.id.item_btn_book).performClick();
        RoomDetailActivity room = start(RoomDetailActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        await(() -> room.findViewById(R.id.loading).getVisibility() == View.GONE);
        return room;
    }

    private static ListView rooms(Activity a) {
        return (ListView) a.findViewById(R.id.detail_hotel_productlist);
    }

    /**
     * Builds a fresh row view from the adapter, so a row can be clicked even if the list has not
     * laid it out.
     */
    private static View row(Activity a, int position) {
        return rooms(a).getAdapter().getView(position, null, rooms(a));
    }

    /**
     * A guarded action taken while logged out must start the login screen and show the login
     * toast.
     */
    private void assertLoginAsked(Activity a) {
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录再进行该操作", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Returns midnight of today plus the given number of days. The time fields are zeroed so the
     * date equals the Date tags of the calendar cells.
     */
    private static Date day(int fromToday) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, fromToday);
        return cal.getTime();
    }

    /**
     * Builds the date line in the format the screens use; for example, stay(0, 1) covers today to
     * tomorrow in MM月dd日 form.
     */
    private static String stay(int in, int out) {
        SimpleDateFormat f = new SimpleDateFormat("MM月dd日", Locale.CHINESE);
        return f.format(day(in)) + "入住 - " + f.format(day(out)) + "离店";
    }

    /** Clicks the calendar cell of the day so many days from today. */
    private static void tap(CalendarPickerActivity picker, int fromToday) {
        // Builds each month's view from the adapter and searches its grid, skipping the grid's
        // first child, for the cell whose tag equals the day. Fails if no month holds that day.
        CalendarPickerView view = (CalendarPickerView) picker.findViewById(R.id.calendar_view);
        for (int m = 0; m < view.getAdapter().getCount(); m++) {
            ViewGroup grid = (ViewGroup) view.getAdapter().getView(m, null, view).findViewById(R.id.calendar_grid);
            for (int row = 1; row < grid.getChildCount(); row++) {
                ViewGroup week = (ViewGroup) grid.getChildAt(row);
                for (int col = 0; col < week.getChildCount(); col++) {
                    if (day(fromToday).equals(week.getChildAt(col).getTag())) {
                        week.getChildAt(col).performClick();
                        return;
                    }
                }
            }
        }
        fail("no cell for day " + fromToday);
    }
}
