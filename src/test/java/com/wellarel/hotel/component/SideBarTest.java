/*
 * Lays out a SideBar 270 px tall, giving each of its 27 letters a 10 px band, then feeds it a
 * scripted touch sequence. A letter is reported when the finger enters a new band, not again while
 * it stays there, and again on a fresh press.
 */
package com.wellarel.hotel.component;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

    @Test
    public void touchAndDragReportEachNewLetterUnderTheFinger() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 30, 270); // 27 letters of 10 px
        final List<String> letters = new ArrayList<String>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN };
        // y 5 and 8 share the first band (A, reported once); 255 is in band 25 (Z) and 265 in band
        // 26 (#); the up reports nothing, and the new press at 265 reports # again.
        float[] ys = { 5, 8, 255, 265, 265, 265 };
        for (int i = 0; i < actions.length; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
        }
        assertEquals(Arrays.asList("A", "Z", "#", "#"), letters);
    }
}
