/*
 * Checks the product detail screen against the fake server and the local history database. The
 * tests cover what the screen shows, choosing a spec and count in the popup, adding to the cart,
 * and buying now with the price and cashback handed to order confirmation. They also cover the
 * cases with no login, no specs or no such product. Most tests open a product with open() and work
 * the popup with chooseSpec(). The count starts at 1 and each + tap adds one.
 */
package com.wellarel.hotel.shop;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.LoginActivity;
import com.wellarel.hotel.activity.OrderConfirmActivity;
import com.wellarel.hotel.activity.ProductDetailActivity;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.db.DBHelper;

public class ProductDetailTest extends ShopTest {

    /**
     * Starts the detail screen for the given id and returns only after the loading view is hidden,
     * once the fields are filled.
     */
    private ProductDetailActivity open(String productid) throws InterruptedException {
        ProductDetailActivity a = start(ProductDetailActivity.class, ProductDetailActivity.INTENT_PARAM_PRODUCTID,
                productid);
        await(() -> !shown(a.getWindow().getDecorView(), R.id.loading));
        return a;
    }

    /** Opens the spec popup, picks spec i and taps + the given times. */
    private static View chooseSpec(ProductDetailActivity a, int i, int more) {
        a.findViewById(R.id.detail_item_choice).performClick();
        // The popup is taken as the application's latest popup window, so it is the one the click
        // above just opened.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) pop.findViewById(R.id.detail_pop_flowlayout)).getChildAt(i).performClick();
        for (int n = 0; n < more; n++) {
            pop.findViewById(R.id.detail_pop_add).performClick();
        }
        return pop;
    }

    @Test
    public void aProductShowsPhotosSpecsSellerReviewsAndLikesAndGoesToTheHistory() throws Exception {
        // The long intro reaches the web view unchanged, as the data of loadDataWithBaseURL.
        String intro = "<p style=\"color:#c00\">100%纯棉</p>";
        server.state().product("4011").longintro = intro;
        ProductDetailActivity a = open("4011");
        View page = a.getWindow().getDecorView();
        WebView web = a.findViewById(R.id.detail_detail_seller_web);
        assertEquals(intro, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("酒店洗护套装", text(page, R.id.detail_title));
        assertEquals("￥99", text(page, R.id.detail_price_vip_value));
        assertEquals("5", text(page, R.id.detail_return_value));
        assertEquals("销量:150", text(page, R.id.detail_turnover));
        // The product has two photos, giving two page markers in the ad strip; the default spec
        // shown is the first, 旅行装.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.detail_ad).findViewById(R.id.ad_page_state)).getChildCount());
        assertEquals("旅行装", text(page, R.id.detail_choice_norm));
        assertEquals("1人评论", text(page, R.id.detail_item_comment_count));
        assertEquals("发货有点慢，东西还行。", text(page, R.id.detail_item_comment_user_content));
        assertEquals("酒店用品商城", text(page, R.id.detail_seller_name));
        ListView like = a.findViewById(R.id.detail_like);
        // The like list starts with the product itself, and its rows show prices the same way as
        // the detail price.
        assertEquals(asList("酒店洗护套装", "纯棉浴巾", "羽绒枕", "床品四件套"), titles(like));
        assertEquals("￥99", text(like.getAdapter().getView(0, null, like), R.id.item_text_price));
        // Opening the product alone records it as the newest history entry.
        assertEquals("4011", DBHelper.getInstance(a).queryHistory().get(0).productId);

        // Spec 1 with one + tap selects only that chip and puts its title in place of 旅行装, and the
        // count of 1 becomes 2件.
        View pop = chooseSpec(a, 1, 1);
        ViewGroup chips = pop.findViewById(R.id.detail_pop_flowlayout);
        assertTrue(chips.getChildAt(1).isSelected());
        assertFalse(chips.getChildAt(0).isSelected());
        assertEquals("家庭装", text(page, R.id.detail_choice_norm));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals("2件", text(page, R.id.detail_choice_count));

        a.findViewById(R.id.title_detail).performClick();
        assertTrue(shown(page, R.id.detail_detail));
        a.findViewById(R.id.detail_detail_tab1).performClick();
        // The first detail tab loads different data into the same web view, text that names the
        // spec sizes.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("旅行装每瓶30毫升"));

        a.findViewById(R.id.detail_item_comment).performClick();
        assertEquals(".activity.CommentActivity 4011", opened(a, "productid"));
        a.findViewById(R.id.detail_seller).performClick();
        Intent seller = started(a);
        // The seller screen gets the product's seller 401 and producttype 1.
        assertEquals(asList(".activity.SellerDetailActivity", "401", 1), asList(seller.getComponent()
                .getShortClassName(), seller.getStringExtra("sellerid"), seller.getIntExtra("producttype", 0)));
    }

    @Test
    public void addingToTheCartShowsTheNewCount() throws Exception {
        logIn("13800000001", "123456");
        ProductDetailActivity a = open("4011");
        chooseSpec(a, 1, 1).findViewById(R.id.detail_addtocar).performClick();
        // The toast is awaited because the cart line is stored by the server first.
        await(() -> "已成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        State.CartLine line = server.state().cartlines.get(0);
        assertEquals(asList("4011", "家庭装", 2), asList(line.productid, line.normtitle, line.buycount));
        // The badge counts cart lines, not items: one line holding 2 shows 1.
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.shopcar_count));
        assertTrue(shown(a.getWindow().getDecorView(), R.id.shopcar_count));
    }

    @Test
    public void aTypedCountIsTheOneAddedToTheCart() throws Exception {
        logIn("13800000001", "123456");
        View pop = chooseSpec(open("4011"), 1, 0);
        ((TextView) pop.findViewById(R.id.detail_pop_buycount)).setText("4");
        pop.findViewById(R.id.detail_addtocar).performClick();
        await(() -> "已成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server.state().cartlines.get(0).buycount);
    }

    @Test
    public void aClearedCountGoesOnFromOne() throws Exception {
        View pop = chooseSpec(open("4011"), 0, 0);
        TextView count = pop.findViewById(R.id.detail_pop_buycount);
        // An empty count is taken as 1, so one + tap shows 2.
        count.setText("");
        pop.findViewById(R.id.detail_pop_add).performClick();
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void buyingNowOpensTheOrderConfirmationWithTheChosenSpecAndCount() throws Exception {
        logIn("13800000001", "123456");
        ProductDetailActivity a = open("4011");
        chooseSpec(a, 1, 2).findViewById(R.id.detail_buy).performClick();
        Intent order = started(a);
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("15", order.getStringExtra("coinreturn"));
        // Spec 1 with two + taps gives 3 items, so 3 × 99 is sent as 297.0 and 3 × 5 cashback as
        // 15.
        assertEquals("297.0", order.getStringExtra("price"));
        assertEquals(1, order.getIntExtra("producttype", 0));
        // The chosen line goes along as a serialized list, with the spec title, the count of 3 and
        // seller 401.
        BuycarItem item = ((ArrayList<BuycarItem>) order.getSerializableExtra("prodata")).get(0);
        assertEquals(asList("4011", "家庭装", 3, "401"), asList(item.productId, item.normtitle, item.buycount,
                item.sellerid));
        // Starting the confirmation with that same intent shows the cashback and the price, the
        // price without its decimal.
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, order).setup().get();
        await(() -> "返现：15".equals(text(confirm.getWindow().getDecorView(), R.id.orderconfirm_coinreturn)));
        assertEquals("实付款：￥297", text(confirm.getWindow().getDecorView(), R.id.orderconfirm_price));
    }

    @Test
    public void aProductWithoutASpecListOpensAnEmptySpecChooser() throws Exception {
        // A null spec list still opens the chooser, just with no chips in it.
        server.state().product("4012").norms = null;
        open("4012").findViewById(R.id.detail_item_choice).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(0, ((ViewGroup) pop.findViewById(R.id.detail_pop_flowlayout)).getChildCount());
    }

    @Test
    public void buyingNowTakesACashbackWithJiao() throws Exception {
        logIn("13800000001", "123456");
        // With moneyreturn 550 and 3 items of spec 0, 3 × 550 = 1650 is sent as 16.5, that is,
        // divided by 100.
        server.state().product("4011").moneyreturn = 550;
        ProductDetailActivity a = open("4011");
        chooseSpec(a, 0, 2).findViewById(R.id.detail_buy).performClick();
        assertEquals("16.5", started(a).getStringExtra("coinreturn"));
    }

    @Test
    public void addingOrBuyingNeedsALoginAndASpecAndAMissingProductOffersARetry() throws Exception {
        ProductDetailActivity a = open("4011");
        // Without a login, both buttons start LoginActivity, and adding also shows a toast asking
        // to log in first.
        a.findViewById(R.id.detail_addtocar).performClick();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("请先登录再进行该操作", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.detail_buy).performClick();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

        logIn("13800000001", "123456");
        // An empty spec list, unlike the null one above, blocks both actions: adding only shows a
        // toast, buying starts nothing, and no cart line is created.
        server.state().product("4012").norms.clear();
        ProductDetailActivity bare = open("4012");
        bare.findViewById(R.id.detail_addtocar).performClick();
        assertEquals("该商品还未上线，暂时不能下单哦！", ShadowToast.getTextOfLatestToast());
        bare.findViewById(R.id.detail_buy).performClick();
        assertEquals(null, started(bare));
        assertTrue(server.state().cartlines.isEmpty());

        // Id 4999 is not on the server, so the screen offers a reload, and tapping the loading
        // view brings back the loading state.
        ProductDetailActivity missing = start(ProductDetailActivity.class,
                ProductDetailActivity.INTENT_PARAM_PRODUCTID, "4999");
        await(() -> shown(missing.getWindow().getDecorView(), R.id.load_reload));
        missing.findViewById(R.id.loading).performClick();
        assertTrue(shown(missing.getWindow().getDecorView(), R.id.load_loading));
    }
}
