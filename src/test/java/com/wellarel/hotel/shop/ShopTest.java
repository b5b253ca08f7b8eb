package com.wellarel.hotel.shop;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.ProductParam;

/** Helpers of the shopping tests: start a screen, read its texts, click list rows. */
abstract class ShopTest extends ServerTest {

    /**
     * Extras come as key, value pairs. An odd count makes extras[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static boolean shown(View root, int id) {
        // Throws NullPointerException if root has no view with this id. Only VISIBLE counts;
        // ancestors are not checked.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks row i of the list with a row view the adapter makes, as a tap on it would. */
    static void clickRow(ListView list, int i) {
        // A null convert view makes the adapter build a fresh row. The position is also passed as
        // the row id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The titles of the goods, hotels or cart lines a list shows (none for its no-data row). */
    static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows of any other type, such as a no-data row, add no title.
            if (item instanceof ProductParam || item instanceof BuycarItem) {
                titles.add(item instanceof ProductParam ? ((ProductParam) item).title : ((BuycarItem) item).title);
            }
        }
        return titles;
    }

    /** Taps the view id in row i of the list, in a row view the adapter makes. */
    static void tap(ListView list, int i, int id) {
        list.getAdapter().getView(i, null, list).findViewById(id).performClick();
    }

    /** The activity the screen started last, or null. */
    static Intent started(Activity activity) {
        // Robolectric removes the intent it returns, so a second call gives the one before it, or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen started last and its extra, as ".activity.Name value". */
    static String opened(Activity activity, String extra) {
        Intent it = started(activity);
        // Throws NullPointerException when nothing was started. The short class name is relative
        // to the app package.
        return it.getComponent().getShortClassName() + " " + it.getStringExtra(extra);
    }
}
