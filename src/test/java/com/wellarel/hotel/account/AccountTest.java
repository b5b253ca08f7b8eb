/*
 * Drives the account screens end to end against the replacement server: clicks on real views,
 * typed fields, toasts read through ShadowToast, and activities started by one screen fetched with
 * nextStarted and built by open. Server answers are awaited through ServerTest.await, which idles
 * the main looper and waits for the task pool, and outcomes are checked in three places: the
 * screen, the local store (DBHelper, SharedPreferencesUtil, the push alias) and the server's state
 * or log. Helpers are package-static so ProfileTest reuses them.
 */
package com.wellarel.hotel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.wellarel.hotel.R;
import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.activity.ChangePhonePwdActivity;
import com.wellarel.hotel.activity.LoginActivity;
import com.wellarel.hotel.activity.MainActivity;
import com.wellarel.hotel.activity.PasswordActivity;
import com.wellarel.hotel.activity.RegisterActivity;
import com.wellarel.hotel.activity.TextActivity;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.task.LoginTask;
import com.wellarel.hotel.util.SharedPreferencesUtil;

/** Jobs 29-33 and 49-50: log in, register, reset and change the password, the my tab, log out, forced logout. */
public class AccountTest extends ServerTest {
    /**
     * Holds the controller from the last myTab call, so a test can hand later intents to the same
     * MainActivity with main.newIntent.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void logInFromTheMyTab() throws Exception {
        Activity my = myTab();
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_unlogin_layout).getVisibility());
        my.findViewById(R.id.my_login).performClick();
        LoginActivity login = open(LoginActivity.class);
        // With both fields empty the click is answered by the fill-in-everything toast.
        clickForToast(login, R.id.login_btn, "请填写完整信息");
        type(login, R.id.login_edit_account, "13800000001");
        type(login, R.id.login_edit_pwd, "654321");
        // A wrong password for the seeded account 13800000001 gets the
        // account-or-password-incorrect toast.
        clickForToast(login, R.id.login_btn, "账号或密码不正确");
        type(login, R.id.login_edit_pwd, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // await drains the task pool, so by the time the screen is finishing the user id, user
        // record and alias have been stored.
        await(login::isFinishing);
        assertEquals("10001", SharedPreferencesUtil.getUserid());
        assertEquals("13800000001", DBHelper.getInstance(login).getUserinfo().telephone);
        // setJPushAlias gets the user id, so pushes for 10001 go to this device.
        assertEquals("10001", jpushAlias());
        // The my tab asks for the user details after the login; the server logs the successful
        // answer before it reaches the screen.
        await(() -> server.log().contains("userdetail 0000 成功"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", text(my, R.id.my_name));
        assertEquals(View.GONE, my.findViewById(R.id.my_unlogin_layout).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_logout_layout).getVisibility());
    }

    @Test
    public void leavingTheMyTabBeforeTheUserDetailsArrive() throws Exception {
        // A stored login makes the my tab request the user details, whose answers then arrive
        // after the screen is destroyed; the test passes if handling them raises nothing.
        logIn("13800000001", "123456");
        leaveBeforeTheAnswers(AccountTest::startOnMyTab);
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        Activity my = myTab();
        my.findViewById(R.id.my_register).performClick();
        RegisterActivity reg = open(RegisterActivity.class);
        reg.findViewById(R.id.register_text_protocol).performClick();
        TextActivity agreement = open(TextActivity.class);
        // Waits for the agreement's webview to be shown; the title then confirms it is the
        // agreement screen.
        await(() -> agreement.findViewById(R.id.webview).getVisibility() == View.VISIBLE);
        assertEquals("用户注册协议", text(agreement, R.id.title_text_normal));

        type(reg, R.id.register_edit_phone, "13900000009");
        TextView getCode = reg.findViewById(R.id.register_get_verifycode);
        getCode.performClick();
        // Asking for a code disables the button and starts a countdown, shown as 30 in its text.
        await(() -> !getCode.isEnabled());
        assertEquals("获取验证码(30)", getCode.getText().toString());
        type(reg, R.id.register_edit_username, "王五");
        // The referrer is the seeded user's phone; the server stores it as that user's id, 10001,
        // checked below.
        type(reg, R.id.register_edit_referrer, "13800000001");
        type(reg, R.id.register_edit_pwd1, "abc123");
        type(reg, R.id.register_edit_pwd2, "abc123");
        String code = smsCode("13900000009");
        // substring(1) drops the first digit, so a code such as 123456 is typed as 23456 and must
        // be refused.
        type(reg, R.id.register_edit_verifycode, code.substring(1));
        clickForToast(reg, R.id.register_btn, "验证码错误或已过期");
        type(reg, R.id.register_edit_verifycode, code);
        clickForToast(reg, R.id.register_btn, "注册成功");
        // Registration starts MainActivity with from=register; as main already exists, the intent
        // goes to it through newIntent, which selects the first bottom tab.
        Intent home = nextStarted();
        assertEquals("register", home.getStringExtra("from"));
        main.newIntent(home);
        assertTrue(((ViewGroup) my.findViewById(R.id.main_bottombar)).getChildAt(0).isSelected());
        assertEquals("10001", server.state().userByPhone("13900000009").referrer);
        assertEquals("王五", text(my, R.id.my_name));

        // Advancing the main looper's clock by 31 s runs the whole 30 s countdown, so the button
        // gets its plain text back and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void registerRefusesBadFieldsBeforeAskingTheServer() throws Exception {
        // Each click is answered by a local check, one field at a time, in the order shown.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.register_edit_phone, "1390000000");
        clickForToast(reg, R.id.register_get_verifycode, "请输入正确手机号");
        clickForToast(reg, R.id.register_btn, "请填写完整信息");
        type(reg, R.id.register_edit_username, "王五");
        type(reg, R.id.register_edit_verifycode, "123456");
        type(reg, R.id.register_edit_pwd1, "abc12");
        type(reg, R.id.register_edit_pwd2, "abc12");
        // A referrer, when given, must be a valid phone; "138" is refused, and clearing it lets
        // the next check run.
        type(reg, R.id.register_edit_referrer, "138");
        clickForToast(reg, R.id.register_btn, "请输入正确手机号");
        type(reg, R.id.register_edit_referrer, "");
        clickForToast(reg, R.id.register_btn, "请输入长度为6-16位的密码");
        type(reg, R.id.register_edit_pwd1, "abc123");
        clickForToast(reg, R.id.register_btn, "输入的密码不一致");
        type(reg, R.id.register_edit_pwd2, "abc123");
        // The agreement box starts checked, so this click unchecks it.
        reg.findViewById(R.id.register_protocol_check).performClick();
        clickForToast(reg, R.id.register_btn, "请同意使用协议");
        // The empty server log proves no request left the app for any of these refusals.
        assertTrue(server.log().isEmpty());
    }

    @Test
    public void resetAForgottenPasswordAndLogInWithIt() throws Exception {
        // The login screen is kept so that, after the reset screen finishes, the new password is
        // tried on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_pwd).performClick();
        PasswordActivity pwd = open(PasswordActivity.class);
        type(pwd, R.id.pwd_edit_phone, "13800000001");
        TextView getCode = pwd.findViewById(R.id.pwd_get_verifycode);
        getCode.performClick();
        await(() -> !getCode.isEnabled());
        clickForToast(pwd, R.id.pwd_btn, "请填写完整信息");
        // smsCode reads the code the server logged for the phone.
        type(pwd, R.id.pwd_edit_verifycode, smsCode("13800000001"));
        type(pwd, R.id.pwd_edit_newpwd, "654321");
        type(pwd, R.id.pwd_edit_newpwd2, "654320");
        clickForToast(pwd, R.id.pwd_btn, "输入的新密码不一致");
        type(pwd, R.id.pwd_edit_newpwd2, "654321");
        clickForToast(pwd, R.id.pwd_btn, "修改成功");
        assertTrue(pwd.isFinishing());

        type(login, R.id.login_edit_account, "13800000001");
        type(login, R.id.login_edit_pwd, "654321");
        login.findViewById(R.id.login_btn).performClick();
        await(login::isFinishing);
    }

    @Test
    public void changeThePasswordFromTheMyTab() throws Exception {
        logIn("13800000001", "123456");
        myTab().findViewById(R.id.my_change_pwd).performClick();
        ChangePhonePwdActivity change = open(ChangePhonePwdActivity.class);
        // The change screen shows the phone of the stored user, so it needs the logIn above.
        assertEquals("13800000001", text(change, R.id.change_text_phone));
        clickForToast(change, R.id.change_btn, "请填写完整信息");
        type(change, R.id.change_edit_oldpwd, "123456");
        type(change, R.id.change_edit_newpwd1, "123456");
        type(change, R.id.change_edit_newpwd2, "123456");
        // Equal old and new passwords are refused before the new passwords are compared with each
        // other.
        clickForToast(change, R.id.change_btn, "新旧密码不能相同");
        type(change, R.id.change_edit_newpwd1, "654321");
        clickForToast(change, R.id.change_btn, "输入的新密码不一致");
        type(change, R.id.change_edit_newpwd2, "654321");
        type(change, R.id.change_edit_oldpwd, "111111");
        clickForToast(change, R.id.change_btn, "原密码错误");
        type(change, R.id.change_edit_oldpwd, "123456");
        clickForToast(change, R.id.change_btn, "修改成功");
        assertTrue(change.isFinishing());
        // The new password is checked in the server's own state for user 10001.
        assertEquals("654321", server.state().user("10001").password);
    }

    @Test
    public void logOutFromTheMyTab() throws Exception {
        logIn("13800000001", "123456");
        Activity my = myTab();
        my.findViewById(R.id.my_logout).performClick();
        // Logging out asks for confirmation first; only the confirm button clears the login.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("是否要退出登录", text(alert.getWindow().getDecorView(), R.id.dialog_text));
        alert.findViewById(R.id.dialog_button_confirm).performClick();
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_unlogin_layout).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.my_logout_layout).getVisibility());
        assertNull(DBHelper.getInstance(my).getUserinfo());
        assertEquals("", jpushAlias());
        // Once logged out, the change password entry sends the user to LoginActivity with a
        // log-in-first toast.
        my.findViewById(R.id.my_change_pwd).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("请先登录再进行该操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginElsewhereLogsOutAndOpensTheLoginScreen() throws Exception {
        logIn("13800000001", "123456");
        // A second login for the same account, not stored by the app, stands for a login on
        // another device; the app still holds the first login.
        LoginTask elsewhere = new LoginTask(null);
        elsewhere.params = new Object[] {"13800000001", "123456"};
        execute(elsewhere);
        Activity my = myTab();
        // The my tab's request with the first login is answered with the logged-in-elsewhere
        // toast.
        await(() -> "您的帐号已经在其它地方登录".equals(ShadowToast.getTextOfLatestToast()));
        Intent timeout = nextStarted();
        // MainActivity is asked to start again with token_timeout; giving it that intent opens
        // LoginActivity and clears the stored user.
        assertTrue(timeout.getBooleanExtra("token_timeout", false));
        main.newIntent(timeout);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(DBHelper.getInstance(my).getUserinfo());
        assertEquals("", SharedPreferencesUtil.getUserid());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_unlogin_layout).getVisibility());
    }

    /**
     * Used where the test later delivers intents to the same MainActivity.
     */
    Activity myTab() {
        main = startOnMyTab();
        return main.get();
    }

    /** MainActivity showing the my tab. */
    static ActivityController<MainActivity> startOnMyTab() {
        // Child 2 of the bottom bar is the my tab; idling lets the click's posted work run before
        // the caller inspects the tab.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.main_bottombar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Each call takes the next started activity off Robolectric's queue, so calls must follow the
     * order the screens started them.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the screen under test asked for. */
    static <T extends Activity> T open(Class<T> type) {
        // Fails at once if the screen started a different activity than the test expects.
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks and waits for the toast that answers the click. */
    static void clickForToast(Activity activity, int id, String toast) throws InterruptedException {
        // Counting toasts before the click stops an earlier toast with the same text from
        // satisfying the wait.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The last code the server texted to the phone. */
    private String smsCode(String phone) {
        // reduce keeps the last matching line, so a resent code wins; get throws when no SMS to
        // that phone was logged.
        String sms = server.log().stream().filter(l -> l.startsWith("SMS to " + phone)).reduce((a, b) -> b).get();
        // Keeps only the digits after the code marker, e.g. "…验证码是123456…" gives "123456".
        return sms.replaceAll(".*验证码是(\\d+).*", "$1");
    }

    static Object jpushAlias() throws Exception {
        // Reads JPushInterface's static sAlias by reflection to see the alias setAlias left.
        Field alias = JPushInterface.class.getDeclaredField("sAlias");
        alias.setAccessible(true);
        return alias.get(null);
    }
}
