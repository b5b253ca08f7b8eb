/*
 * Seeds 25 coin log entries for user 10001, logs that user in and walks through the coin screen.
 * It checks the balance, the ad banner's link to the coin rules page, the paged log and the rules
 * text.
 */
package com.wellarel.hotel.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.State;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.MyCoinActivity;
import com.wellarel.hotel.activity.MyCoinLogActivity;
import com.wellarel.hotel.activity.TextActivity;
import com.wellarel.hotel.activity.WebActivity;
import com.wellarel.hotel.component.AdScrollView;

public class CoinsTest extends WalletScreens {

    @Test
    public void coinsBalanceAdsLogAndRules() throws Exception {
        for (int i = 1; i <= 25; i++) {
            State.CoinLog log = new State.CoinLog();
            log.userid = "10001";
            // Odd i gives type 1, which the log shows with a plus sign, as row 0 for i = 25
            // confirms.
            log.type = i % 2;
            log.usedcount = i;
            log.detail = "订单" + i;
            // Times rise with i, so i = 25 has the latest time.
            log.usedtime = "2024-03-01 10:" + (10 + i);
            server.state().coinlogs.add(log);
        }
        logIn("13800000001", "123456");
        MyCoinActivity coins = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        await(() -> coins.findViewById(R.id.coin_content).getVisibility() == View.VISIBLE);
        assertEquals("60", text(coins, R.id.coin_remain));
        AdScrollView ad = coins.findViewById(R.id.ad);
        await(() -> ad.getChildCount() == 1);
        ad.getChildAt(0).performClick();
        Intent web = shadowOf(coins).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/upload/coinrule.htm", web.getStringExtra("url"));

        coins.findViewById(R.id.coin_log).performClick();
        MyCoinLogActivity log = next(coins, MyCoinLogActivity.class);
        ListView list = shown(log.findViewById(R.id.coin_record_list));
        // The first page holds 20 rows.
        assertEquals(20, list.getAdapter().getCount());
        // State 0 is SCROLL_STATE_IDLE, and the screen loads the next page on it.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
        // A count of 27 rows means the server already held two entries for this user besides the
        // 25 added here, one of them the -40 row.
        await(() -> list.getAdapter().getCount() == 27);
        assertEquals("+25", text(row(list, 0), R.id.item_text_usedcount));
        assertEquals("-40", text(row(list, 25), R.id.item_text_usedcount));

        coins.findViewById(R.id.coin_rule).performClick();
        TextActivity rules = next(coins, TextActivity.class);
        // The rules screen shows the app's string resource.
        assertEquals(coins.getString(R.string.text_coin_rule), text(rules, R.id.text));
    }
}
