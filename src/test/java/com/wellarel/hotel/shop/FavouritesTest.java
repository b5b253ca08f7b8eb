/*
 * Checks the favourites screens and the browse history. Favourites are seeded in the fake server's
 * state after logging in, and history rows are written through DBHelper. Each test opens a screen,
 * compares the row titles, opens the first row's detail and deletes rows, then checks both the
 * list and the stored data. The tabbed favourites screen is also started under recreation, and
 * once through leaveBeforeTheAnswers.
 */
package com.wellarel.hotel.shop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.State;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.CollectActivity;
import com.wellarel.hotel.activity.CollectListActivity;
import com.wellarel.hotel.activity.HistoryOrColActivity;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.db.DBHelper;

public class FavouritesTest extends ShopTest {

    /** Logs the seed user in with these favourites, each a product id or else a seller id. */
    private void logInWithFavourites(String... ids) throws InterruptedException {
        logIn("13800000001", "123456");
        for (String id : ids) {
            State.Favourite f = new State.Favourite();
            f.userid = "10001";
            // An id the server knows as a product becomes a product favourite; any other id, such
            // as 301 or 302 here, is stored as a seller id.
            if (server.state().product(id) != null) {
                f.productid = id;
            } else {
                f.sellerid = id;
            }
            server.state().favourites.add(f);
        }
    }

    /** Taps the detail button of the list's first row. */
    private static String openFirst(Activity a, ListView list, String extra) {
        // Returns what opened() gives for the started screen, which the tests compare with its
        // short class name followed by the value of the given extra.
        tap(list, 0, R.id.item_btn_detail);
        return opened(a, extra);
    }

    @Test
    public void myFavouriteHotelsOpenAndRemove() throws Exception {
        logInWithFavourites("301", "302");
        CollectActivity a = start(CollectActivity.class);
        ListView list = a.findViewById(R.id.hc_list);
        // The list stays hidden until the server's answer is shown, so its visibility is awaited
        // before the titles are read.
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(asList("广州越秀快捷酒店", "广州天河酒店"), titles(list));
        // The first row is seller 302, added after 301, so the rows are not in the order the
        // favourites were added.
        assertEquals(".activity.HotelDetailActivity 302", openFirst(a, list, "sellerid"));

        // Deleting that row leaves only seller 301, both on screen and among the server's
        // favourites.
        tap(list, 0, R.id.item_btn_delete);
        await(() -> titles(list).equals(asList("广州天河酒店")));
        assertEquals("301", server.state().favourites.get(0).sellerid);
        assertEquals(1, server.state().favourites.size());
    }

    @Test
    public void theGoodsAndHotelTabsOfMyFavouritesOpenAndRemove() throws Exception {
        logInWithFavourites("4011", "301");
        CollectListActivity a = start(CollectListActivity.class);
        ViewGroup container = a.findViewById(R.id.collect_container);
        // The goods tab is the container's first child, and its list must be shown before it is
        // used.
        await(() -> container.getChildCount() == 1 && shown(container.getChildAt(0), R.id.history_list));
        ListView goods = container.getChildAt(0).findViewById(R.id.history_list);
        assertEquals(asList("酒店洗护套装"), titles(goods));
        assertEquals(".activity.ProductDetailActivity 4011", openFirst(a, goods, "productid"));
        tap(goods, 0, R.id.item_btn_delete);
        await(() -> titles(goods).isEmpty());
        // Only the product favourite is gone; the seller favourite 301 is still on the server.
        assertEquals(asList("301"), asList(server.state().favourites.get(0).sellerid));

        // Switching to the hotel tab adds a second child rather than replacing the first, so the
        // hotel list is read from index 1.
        a.findViewById(R.id.collect_btn_hotel).performClick();
        await(() -> container.getChildCount() == 2 && shown(container.getChildAt(1), R.id.history_list));
        ListView hotels = container.getChildAt(1).findViewById(R.id.history_list);
        assertEquals(asList("广州天河酒店"), titles(hotels));
        assertEquals(".activity.HotelDetailActivity 301", openFirst(a, hotels, "sellerid"));
        tap(hotels, 0, R.id.item_btn_delete);
        await(() -> server.state().favourites.isEmpty() && titles(hotels).isEmpty());
    }

    @Test
    public void myFavouritesShowOneListAfterTheScreenIsRecreated() throws Exception {
        logInWithFavourites("4011");
        // setup() and then recreate() rebuild the activity, and a single child afterwards shows
        // the list was not added a second time.
        CollectListActivity a = Robolectric.buildActivity(CollectListActivity.class).setup().recreate().get();
        ViewGroup container = a.findViewById(R.id.collect_container);
        await(() -> shown(container.getChildAt(0), R.id.history_list));
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void leavingMyFavouritesBeforeTheListArrives() throws Exception {
        logInWithFavourites("4011");
        leaveBeforeTheAnswers(() -> Robolectric.buildActivity(CollectListActivity.class).setup());
    }

    @Test
    public void theBrowseHistoryOpensDeletesOneAndClearsAll() throws Exception {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Each row is id, title and producttype, and both get price 99, which the hotel row shows
        // as ￥99起.
        for (String[] p : new String[][] {{"4011", "酒店洗护套装", "1"}, {"301", "广州天河酒店", "2"}}) {
            ProductParam param = new ProductParam();
            param.productId = p[0];
            param.title = p[1];
            param.producttype = Integer.parseInt(p[2]);
            param.price = "99";
            db.insertHistory(param);
        }
        HistoryOrColActivity a = start(HistoryOrColActivity.class);
        View page = a.getWindow().getDecorView();
        ListView list = a.findViewById(R.id.hc_list);
        assertEquals("浏览历史", text(page, R.id.title_text_normal));
        // History rows come out in insertion order, 4011 first.
        assertEquals(asList("酒店洗护套装", "广州天河酒店"), titles(list));
        assertEquals("￥99起", text(list.getAdapter().getView(1, null, list), R.id.item_text_price));
        assertEquals(".activity.ProductDetailActivity 4011", openFirst(a, list, "productid"));

        // Deleting from the history updates the list and the database at once, with no await,
        // unlike the server-backed favourites above.
        tap(list, 0, R.id.item_btn_delete);
        assertEquals(asList("广州天河酒店"), titles(list));
        assertEquals("301", db.queryHistory().get(0).productId);
        assertEquals(1, db.queryHistory().size());

        // The right menu asks before clearing, and confirming empties both the list and the
        // history table.
        a.findViewById(R.id.r_menu).performClick();
        assertEquals("确定删除所有浏览历史记录？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.dialog_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        assertTrue(titles(list).isEmpty() && db.queryHistory().isEmpty());
    }
}
