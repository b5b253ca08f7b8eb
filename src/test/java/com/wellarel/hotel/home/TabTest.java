package com.wellarel.hotel.home;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.activity.MainActivity;
import com.wellarel.hotel.bean.ProductParam;

/** Helpers of the home and hotel tab tests: the app's start, the place the location reports, lists and pop-ups. */
abstract class TabTest extends ServerTest {

    /**
     * System properties outlive a test, so without this the city set by one test would carry into
     * the next.
     */
    @After
    public void forgetLocation() {
        System.clearProperty("hotel.location");
    }

    /** The city the Baidu stand-in reports from now on, at a point in Guangzhou. */
    static void locate(String city) {
        // The value is latitude, longitude and city, joined by commas. The point stays fixed and
        // only the city changes.
        System.setProperty("hotel.location", "23.13,113.26," + city);
    }

    /** Starts the app at MainActivity and waits until the home tab has loaded. */
    static MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab counts as loaded once its scroll view is shown.
        shown(main, R.id.main_scrollview);
        return main;
    }

    /** Waits until the screen shows the view of id and gives it. */
    static <T extends View> T shown(Activity screen, int id) throws InterruptedException {
        // A view can already be inflated but still hidden while it loads, so it must be both
        // present and shown.
        await(() -> screen.findViewById(id) != null && screen.findViewById(id).isShown());
        return screen.findViewById(id);
    }

    /** Waits until the list of id shows its rows again and gives the titles of its items. */
    static List<String> titles(Activity screen, int id) throws InterruptedException {
        View list = shown(screen, id);
        // A pull-to-refresh list wraps the real list, and the items live in its refreshable view.
        AdapterView<?> view = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView()
                : (AdapterView<?>) list;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            // Rows that are not products are skipped, so only product titles are given.
            if (view.getItemAtPosition(i) instanceof ProductParam) {
                titles.add(((ProductParam) view.getItemAtPosition(i)).title);
            }
        }
        return titles;
    }

    /** The list of the pop-up shown last, once it shows. */
    static ListView popupList(int id) throws InterruptedException {
        await(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The content must hold the id, so a pop-up from an earlier step with another layout
            // is not taken.
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Taps the row at position of the list. */
    static void pick(AdapterView<?> list, int position) {
        // getChildAt counts only visible children. Position 5 with first visible 3 is child 2, and
        // a row scrolled out of view gives null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** A finger drag up the view, which leaves a list at rest when it lifts. */
    static void drag(View view) {
        // The finger moves 200 px up in 500 ms, then lifts at the same point 500 ms later, so the
        // gesture ends with no speed left.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** Waits for a dialog shown after the given one. */
    static Dialog dialogAfter(Dialog previous) throws InterruptedException {
        // Compared by identity, so the given dialog still showing does not count. Previous may be
        // null, and then any dialog counts.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each call takes the intent off the queue, and gives null once none is left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
