/*
 * Opens whatever activity the manifest declares as launcher, runs it through its whole start-up
 * against the replacement server, waits for the loading view to hide and the task pool to drain,
 * then walks the visible view tree depth-first and prints each non-empty text in layout order.
 */
package com.wellarel.hotel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (mvn -q -Pstart test): starts the replacement server, opens the manifest's launcher activity, lets
 * its first requests finish and prints the texts its screen shows.
 */
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component gives only a class name, so the class is loaded and narrowed to Activity
        // before Robolectric can build it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // ServerTest.await also waits for the task pool to empty, so the texts printed include the
        // answers to the first requests.
        await(() -> !screen.findViewById(R.id.loading).isShown());
        print(screen);
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so returning here skips its children as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
