package com.wellarel.hotel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.HotelServer;

import com.seldenia.logger.Logg;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.UserInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.task.LoginTask;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.ToastUtils;

/**
 * Base of the tests against the replacement server: a fresh server per test, and the app's static
 * state that the sandbox keeps from the test before reset (BootApp itself resets Constant's user,
 * city and version info).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected HotelServer server;

    @Before
    public void startServer() throws Exception {
        // Static fields outlive a test in the sandbox, so each one is set back before the server
        // starts.
        Task.isUTtimeout = false;
        set(Constant.class, "CACHE_ROOT_PATH", null);
        Logg.setLogFilePath(Constant.getCacheRootPath() + "/log");  // as BootApp, under this test's cache root
        set(DBHelper.class, "INSTANCE", null);
        set(ToastUtils.class, "sToast", null);
        set(SharedPreferencesUtil.class, "sPres",
                RuntimeEnvironment.getApplication().getSharedPreferences("sp_info", Context.MODE_PRIVATE));
        // Started only after the app's static state is reset, so the first request already sees
        // it.
        server = HotelServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idles the main looper until the condition holds, then until the app's tasks in flight have
     * reported (a condition on the server's log holds before the answer reaches the screen); fails
     * after 10 s.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // TaskManager's pool is private, so it is read by reflection.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) get(TaskManager.getInstance(), "mExe");
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // All three must hold at once. Otherwise a condition on the server's log could pass
            // while the answer is still on its way to the screen.
            if (condition.getAsBoolean() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()) {
                // Runs what the last task posted after the check above.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // Fails the test once the 10 s are up, not at the first false condition.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the app's tasks in flight have posted their answers, without handling them on the main thread. */
    protected static void posted() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) get(TaskManager.getInstance(), "mExe");
        // The main looper is not idled here, so posted answers stay queued until the caller idles
        // it.
        while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Opens a screen while the server holds its answers back, and closes it once the answers are posted to the main
     * thread but before it handles them, as when the user leaves before they arrive.
     */
    protected void leaveBeforeTheAnswers(Supplier<? extends ActivityController<?>> open) throws InterruptedException {
        ActivityController<?> screen;
        // Holding the server state's lock holds back its answers while the screen starts its
        // requests. They go out once the lock is released.
        synchronized (server.state()) {
            screen = open.get();
        }
        posted();
        // The screen is destroyed before the looper runs, so the queued answers reach a destroyed
        // screen.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the task on the app's TaskManager and waits until it reports to its listener. */
    protected static <T extends Task> T execute(T task) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // Replaces any listener the task had, so the caller gets no other report.
        task.listener = t -> done.set(true);
        task.execute();
        await(done::get);
        return task;
    }

    /** The text of the TextView with that id under the view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Logs in with LoginTask and stores the user as LoginActivity does. */
    protected static UserInfo logIn(String phone, String password) throws InterruptedException {
        LoginTask task = new LoginTask(null);
        task.params = new Object[] {phone, password};
        UserInfo user = (UserInfo) execute(task).resData;
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUserinfo(user);
        SharedPreferencesUtil.setUserid(user.userid);
        SharedPreferencesUtil.setUserName(user.username);
        return user;
    }
}
