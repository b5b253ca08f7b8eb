/*
 * Checks MainActivity as the app's shell: tab switching, a second back press to exit, the
 * timestamp format of the app's log file, recreation, and return from payment. It also covers the
 * upgrade offer driven by the server's version record. That offer spans several starts: a version
 * that is put off is saved in preferences and not offered again, while refusing a mandatory newer
 * version closes the app.
 */
package com.wellarel.hotel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.seldenia.logger.Logg;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.MainActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.util.SharedPreferencesUtil;

public class ShellTest extends TabTest {

    @Test
    public void tabsShowTheirScreensAndBackTwiceExits() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.main_navbar_5).performClick();
        shown(main, R.id.my_login);
        assertTrue(main.findViewById(R.id.my_register).isShown());
        // The my tab hides the home scroll view.
        assertFalse(main.findViewById(R.id.main_scrollview).isShown());

        main.findViewById(R.id.main_navbar_3).performClick();
        shown(main, R.id.hotel_city);
        assertFalse(main.findViewById(R.id.my_login).isShown());
        main.findViewById(R.id.main_navbar_1).performClick();
        shown(main, R.id.main_scrollview);

        back(main);
        // The first back only warns with a toast; the shell finishes only on the second.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        // the app's log file stamps each entry to the millisecond
        long before = System.currentTimeMillis();
        Logg.i("ShellTest", "exit");
        long after = System.currentTimeMillis();
        List<String> log = Files.readAllLines(Paths.get(Constant.getCacheRootPath(), "log"), Charset.forName("GB2312"));
        // The first 21 characters of the last line match the pattern: yy-MM-dd is 8, one space,
        // then HH:mm:ss.SSS is 12.
        String stamp = log.get(log.size() - 1).substring(0, 21);
        long logged = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS").parse(stamp).getTime();
        // The stamp is parsed in the default time zone, so the log must write local time to the
        // millisecond for it to fall between the two readings.
        assertTrue(stamp, before <= logged && logged <= after);
    }

    @Test
    public void aRecreatedShellLeavesTheHomeTabWhenAnotherIsChosen() throws Exception {
        // recreate rebuilds the shell from saved state before any tab is chosen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        shown(main, R.id.main_scrollview);
        main.findViewById(R.id.main_navbar_3).performClick();
        shown(main, R.id.hotel_city);
        assertFalse(main.findViewById(R.id.main_scrollview).isShown());
    }

    @Test
    public void aPaidOrderBringsTheShellBackOnTheMyTab() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shown(c.get(), R.id.main_scrollview);
        c.pause().stop().saveInstanceState(new Bundle());  // the order screens lie over it
        // The shell is given a payment-return intent and restarted, which must bring it up on the
        // my tab.
        c.newIntent(new Intent().putExtra("from", "paySuccess")).restart().start().resume();
        shown(c.get(), R.id.my_login);
        assertFalse(c.get().findViewById(R.id.main_scrollview).isShown());
    }

    @Test
    public void aNewerVersionIsOfferedUntilPutOffAndAMustUpdateClosesTheApp() throws Exception {
        start();
        await(() -> server.log().contains("upgrade 0000 成功"));
        // Before the server reports a newer version, the upgrade answer arrives and no dialog is
        // shown.
        assertNull(ShadowDialog.getLatestDialog());

        // With version 1.4 on the server, the dialog shows its intro, and confirming opens its
        // source URL with ACTION_VIEW while the shell keeps running.
        server.state().version.version = "1.4";
        MainActivity main = start();
        Dialog dialog = dialogAfter(null);
        assertEquals(server.state().version.intro, ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        Intent download = next(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.state().version.sourceurl, download.getDataString());
        assertFalse(main.isFinishing());

        start();
        dialog = dialogAfter(dialog);
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        // Cancelling records the put-off version under verson_reminded.
        assertEquals("1.4", SharedPreferencesUtil.getString("verson_reminded", ""));
        // Clearing versionInfo lets the next start's upgrade answer be awaited, after which the
        // latest dialog must still be the old one.
        Constant.versionInfo = null;
        start();
        await(() -> Constant.versionInfo != null);
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        server.state().version.version = "1.5";
        // A newer mandatory version is offered despite 1.4 being put off, and cancelling it
        // finishes the shell.
        server.state().version.ismust = 1;
        main = start();
        dialogAfter(dialog).findViewById(R.id.dialog_button_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a whole press, down then up.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
