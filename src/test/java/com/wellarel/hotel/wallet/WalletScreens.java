package com.wellarel.hotel.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.activity.MainActivity;

/** Opens the member and wallet screens as a user does: the seeded user 张三 logged in, from the my tab. */
abstract class WalletScreens extends ServerTest {

    /** Logs 张三 in, opens the launcher's my tab and taps the entry. */
    protected <T extends Activity> T fromMyTab(int entry, Class<T> screen) throws Exception {
        // Every entry of the my tab needs a logged-in user.
        logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_bottombar)).getChildAt(2).performClick();
        // The tab's views exist only after the tap has been handled.
        await(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return next(main, screen);
    }

    /** Starts the screen the activity opened last. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the latest started intent and fails with NullPointerException if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the view that shows the text. */
    protected static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first match, and throws IndexOutOfBoundsException if no view shows the text.
        found.get(0).performClick();
    }

    /** The list a pull-to-refresh view wraps, once the screen has shown it. */
    protected static ListView shown(View view) throws InterruptedException {
        // isShown also requires every ancestor to be visible and attached.
        await(() -> view.getVisibility() == View.VISIBLE && view.isShown());
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** The row view the list's adapter gives for a position. */
    protected static View row(ListView list, int position) {
        // A fresh row view, so it reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }
}
