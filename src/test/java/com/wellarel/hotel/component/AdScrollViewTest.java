/*
 * Drives an AdScrollView holding three ads through Robolectric's paused main looper. Advancing the
 * looper clock lets the automatic paging run, and a synthetic swipe is dispatched between the
 * idles. Each selected page is recorded through the listener. The shown ad is read by shownAd from
 * the tag of whichever child fills the view, so each page must carry its AdParam as its tag.
 */
package com.wellarel.hotel.component;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.wellarel.hotel.bean.AdParam;

@RunWith(RobolectricTestRunner.class)
public class AdScrollViewTest {

    @Test
    public void advancesEveryPeriodWrapsToTheFirstAdAndFollowsASwipe() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdScrollView ad = new AdScrollView(activity);
        activity.setContentView(ad);
        final List<Integer> selected = new ArrayList<Integer>();
        ad.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ArrayList<AdParam> ads = new ArrayList<AdParam>(Arrays.asList(new AdParam(), new AdParam(), new AdParam()));
        ad.addAds(ads, false);

        // Idling the looper runs the delayed paging callbacks; exactly one advance must fall in
        // these six seconds, since the recorded positions begin with a single 1 before the swipe.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(ads.get(1), shownAd(ad));

        // A quick swipe to the right, shorter than half a page, flings back to the first ad.
        long t = SystemClock.uptimeMillis();
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 50, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 120, 50, 0));
        // The up event repeats the last move's point and time, so the release adds no distance;
        // the 100 px travelled over 100 ms is what must be taken as a fling.
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 50, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ads.get(0), shownAd(ad));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After the swipe the pages go 1, then 2, then 0, so paging wraps from the last ad to the
        // first instead of stopping or turning back.
        assertEquals(Arrays.asList(1, 0, 1, 2, 0), selected);
        assertEquals(ads.get(0), shownAd(ad));
        // Wrapping must not add pages: the view still holds exactly the three children it was
        // given.
        assertEquals(3, ad.getChildCount());
    }

    /**
     * Returns the tag of the child whose left edge equals the scroll offset and whose width equals
     * the view's, that is the page exactly filling the view, or null while no page is aligned.
     */
    private static Object shownAd(AdScrollView ad) {
        for (int i = 0; i < ad.getChildCount(); i++) {
            View page = ad.getChildAt(i);
            if (page.getLeft() == ad.getScrollX() && page.getWidth() == ad.getWidth()) {
                return page.getTag();
            }
        }
        return null;
    }
}
