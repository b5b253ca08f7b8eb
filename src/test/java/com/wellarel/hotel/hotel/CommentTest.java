/*
 * Exercises the review screen for seller 301 against the test server: reviews are put straight
 * into the server's state, then the tab counts and the pull-to-refresh list on each tab's page are
 * read back. Pages are added to the container in the order their tabs are opened, so a tab's list
 * is found by child index, not by tab index.
 */
package com.wellarel.hotel.hotel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.activity.CommentActivity;

import backend.State;

public class CommentTest extends ServerTest {

    @Test
    public void reviewTabsShowTheirCountsAndListsThatRefreshAndLoadMore() throws Exception {
        // With the 3 reviews the server already holds, 21 more level-2 reviews make 24 in all,
        // which pushes the first tab past one page of 20.
        for (int i = 0; i < 21; i++) {
            addComment("c" + i, 2);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("sellerid", "301");
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        assertEquals("酒店评价", ((TextView) a.findViewById(R.id.title_text_normal)).getText().toString());
        PullToRefreshListView all = list(a, 0);
        await(() -> all.getVisibility() == View.VISIBLE);
        // Level-2 reviews are counted in the third tab, so the 21 new ones bring it to 22 next to
        // the first tab's total of 24.
        assertEquals("(24)(1)(22)(1)", counts(a));
        assertEquals(20, adapter(all).getCount());

        ((AbsListView.OnScrollListener) all).onScrollStateChanged(all.getRefreshableView(), 0);
        // Reporting the idle scroll state (0) to the list's own scroll listener loads the next
        // page, which adds the 4 remaining reviews: 20 + 4 = 24.
        await(() -> adapter(all).getCount() == 24);

        // A level-3 review counts in the fourth tab, which goes from 1 to 2, and raises the total
        // to 25. The refresh then replaces the 24 loaded rows with a first page of 20 rather than
        // adding to them.
        addComment("new", 3);
        all.setRefreshing();
        await(() -> counts(a).equals("(25)(1)(22)(2)"));
        assertEquals(20, adapter(all).getCount());
        assertEquals(20, all.getRefreshableView().getCount());

        ((ViewGroup) a.findViewById(R.id.tabbar)).getChildAt(3).performClick();
        // Tapping the fourth tab adds its page as the container's second child, so list(a, 1) is
        // null until then. That page lists the 2 level-3 reviews, and the first page is hidden.
        await(() -> list(a, 1) != null && list(a, 1).getVisibility() == View.VISIBLE);
        PullToRefreshListView bad = list(a, 1);
        assertEquals(2, adapter(bad).getCount());
        assertEquals(View.GONE, ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0).getVisibility());
    }

    @Test
    public void reviewsShowOneListAfterTheScreenIsRecreated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("sellerid", "301");
        // recreate() rebuilds the activity after setup, and the container must still hold a single
        // page.
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().recreate().get();
        await(() -> list(a, 0) != null && list(a, 0).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void leavingTheReviewsBeforeTheFirstPageArrives() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("sellerid", "301");
        leaveBeforeTheAnswers(() -> Robolectric.buildActivity(CommentActivity.class, intent).setup());
    }

    /**
     * Adds a review of seller 301 directly to the server state. Both star ratings are 5 minus the
     * level, so level 2 gives 3 stars and level 3 gives 2.
     */
    private void addComment(String id, int level) {
        State.Comment c = new State.Comment();
        c.id = id;
        c.userid = "10001";
        c.sellerid = "301";
        c.productid = "3012";
        c.kfstars = c.remarkstars = 5 - level;
        c.commentlevel = level;
        c.time = "2024-04-01 10:00";
        c.content = "评论" + id;
        server.state().comments.add(c);
    }

    private static PullToRefreshListView list(CommentActivity a, int fragment) {
        View page = ((ViewGroup) a.findViewById(R.id.container)).getChildAt(fragment);
        // Returns null while the container has no child at that index, so await can keep polling
        // until a tab's page is added.
        return page == null ? null : (PullToRefreshListView) page.findViewById(R.id.fragment_listview);
    }

    private static ListAdapter adapter(PullToRefreshListView list) {
        return list.getRefreshableView().getAdapter();
    }

    /**
     * Joins the count text of every tab in order, e.g. "(24)(1)(22)(1)", so one string comparison
     * checks all the tabs at once.
     */
    private static String counts(CommentActivity a) {
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabbar);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            s.append(((TextView) tabs.getChildAt(i).findViewById(R.id.item_text_count)).getText());
        }
        return s.toString();
    }
}
