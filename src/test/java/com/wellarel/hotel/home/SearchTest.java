/*
 * Drives SearchActivity for two search types, 2 for hotels and 1 for goods, reading hints and
 * results from the test server. Typing shows a hint popup, and picking a hint fills the keyword
 * and lists hotels. The right title button searches goods by keyword and sends nothing when the
 * keyword is empty. A result opens its product, and a keyword with markup characters must match
 * the title exactly.
 */
package com.wellarel.hotel.home;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.SearchActivity;

public class SearchTest extends TabTest {

    @Test
    public void typedHintsLeadToHotelsAndGoodsAreFoundButAnEmptyKeywordIsNotSearched() throws Exception {
        SearchActivity search = open(2);
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("天河");
        ListView hints = popupList(R.id.search_hint_list);
        assertEquals("广州天河酒店", hints.getItemAtPosition(0));
        pick(hints, 0);
        assertEquals("广州天河酒店", keyword.getText().toString());
        assertEquals(Arrays.asList("广州天河酒店"), titles(search, R.id.search_product_list));

        search = open(1);
        keyword = search.findViewById(R.id.et_search);
        search.findViewById(R.id.title_tv_right).performClick();
        keyword.setText("浴巾");
        search.findViewById(R.id.title_tv_right).performClick();
        assertEquals(Arrays.asList("纯棉浴巾"), titles(search, R.id.search_product_list));
        // Only one productlist request is logged in the whole test, so the tap made with an empty
        // keyword sent none.
        assertEquals(1, server.log().stream().filter(line -> line.startsWith("productlist")).count());
        pick(search.findViewById(R.id.search_product_list), 0);
        Intent product = next(search);
        assertEquals(".activity.ProductDetailActivity", product.getComponent().getShortClassName());
        assertEquals("4012", product.getStringExtra("productid"));
    }

    @Test
    public void aKeywordWithMarkupIsSearchedAsTyped() throws Exception {
        // The title gains markup characters and the keyword carries the same ones, so the search
        // matches only if both pass through unchanged.
        server.state().product("4012").title = "纯棉浴巾<白>&蓝";
        SearchActivity search = open(1);
        ((EditText) search.findViewById(R.id.et_search)).setText("<白>&蓝");
        search.findViewById(R.id.title_tv_right).performClick();
        assertEquals(Arrays.asList("纯棉浴巾<白>&蓝"), titles(search, R.id.search_product_list));
    }

    private static SearchActivity open(int type) {
        return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", type)).setup().get();
    }
}
