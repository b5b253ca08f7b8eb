/*
 * Drives the profile, settings and feedback screens against the replacement server, reusing
 * AccountTest's helpers for clicks, toasts and started screens. Photo picking is faked end to end:
 * Pictures stands in for the device's MediaStore and answers every query with one file the test
 * writes, a picker's result is delivered with receiveResult, and successful uploads are read back
 * from the server log. Each change is checked both on the screen and in the server's state.
 */
package com.wellarel.hotel.account;

import static com.wellarel.hotel.account.AccountTest.clickForToast;
import static com.wellarel.hotel.account.AccountTest.open;
import static com.wellarel.hotel.account.AccountTest.startOnMyTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import backend.State;

import com.wellarel.hotel.R;
import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.activity.AboutActivity;
import com.wellarel.hotel.activity.FeedbackActivity;
import com.wellarel.hotel.activity.SettingActivity;
import com.wellarel.hotel.activity.UserDetailActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.component.wheelview.WheelView;
import com.wellarel.hotel.db.DBHelper;

/** Jobs 34 and 47-48: edit the profile, settings, feedback. */
public class ProfileTest extends ServerTest {

    /** The device's pictures (MediaStore): every row is the one file the test wrote. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by the test before any query; every row returned names this file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection and selection are ignored, so any MediaStore lookup resolves to
            // the same single file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts report a new row with id 1.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }

    @Test
    public void editTheProfileWithAPhotoNameSexAndBirthday() throws Exception {
        logIn("13800000001", "123456");
        Activity my = startOnMyTab().get();
        my.findViewById(R.id.user_detail).performClick();
        UserDetailActivity detail = open(UserDetailActivity.class);
        assertEquals("13800000001", text(detail, R.id.user_phone));
        // Registers Pictures under MediaStore's authority, so the app's media queries reach it
        // instead of a real store.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // Copies the test resource photo into the app's files dir, where Pictures says the picture
        // lives.
        Files.write(photo.toPath(), getClass().getResourceAsStream("/backend/photo.png").readAllBytes());
        Pictures.path = photo.getPath();

        IntentForResult camera = pickPhoto(detail, R.id.dialog_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data intent.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Only successful uploads count, so the camera photo must have been read and sent.
        await(() -> uploads().size() == 1);
        IntentForResult gallery = pickPhoto(detail, R.id.dialog_photograph);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        // A media-documents id, which the app resolves through MediaStore, here answered by
        // Pictures.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:1");
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> uploads().size() == 2);

        type(detail, R.id.user_name, "张小三");
        detail.findViewById(R.id.user_radioFemale).performClick();
        detail.findViewById(R.id.user_birth).performClick();
        Dialog ymd = ShadowDialog.getLatestDialog();
        ((WheelView) ymd.findViewById(R.id.wheelcity_p)).setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) - 1995);
        ((WheelView) ymd.findViewById(R.id.wheelcity_c)).setCurrentItem(4);
        ((WheelView) ymd.findViewById(R.id.wheelcity_a)).setCurrentItem(2);
        ymd.findViewById(R.id.dialog_btn_finish).performClick();
        assertEquals("1995 05 03", text(detail, R.id.user_birth_year) + " " + text(detail, R.id.user_birth_month)
                + " " + text(detail, R.id.user_birth_day));
        clickForToast(detail, R.id.user_confirm_btn, "修改成功！");
        assertTrue(detail.isFinishing());
        State.User user = server.state().user("10001");
        // Sex 2 is the value the female radio button saves.
        assertEquals("张小三 2 1995-05-03", user.nickname + " " + user.sex + " " + user.borndate);
        // The saved logo is the fileurl of the second upload, so the later photo replaces the
        // first.
        assertTrue(uploads().get(1).contains("\"fileurl\":\"" + user.logo + "\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张小三", text(my, R.id.my_name));
        // Counts user detail requests, opens the my tab again and waits for a new one, so the name
        // below comes from the server.
        long details = server.log().stream().filter(l -> l.startsWith("userdetail")).count();
        Activity again = startOnMyTab().get();
        await(() -> server.log().stream().filter(l -> l.startsWith("userdetail")).count() > details);
        assertEquals("张小三", text(again, R.id.my_name));
    }

    @Test
    public void aNicknameWithMarkupIsSavedAsTyped() throws Exception {
        logIn("13800000001", "123456");
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        // Angle brackets and the ampersand must reach the server unchanged.
        type(detail, R.id.user_name, "<小张>&猫");
        clickForToast(detail, R.id.user_confirm_btn, "修改成功！");
        assertEquals("<小张>&猫", server.state().user("10001").nickname);
    }

    @Test
    public void aPhotoPickedFromTheDownloadsBecomesTheAvatar() throws Exception {
        logIn("13800000002", "123456");
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:7");
        // The downloads document is not in MediaStore, so its bytes are served straight through
        // the content resolver.
        shadowOf(detail.getContentResolver()).registerInputStream(picked, getClass().getResourceAsStream("/backend/photo.png"));
        IntentForResult gallery = pickPhoto(detail, R.id.dialog_photograph);
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits until the latest dialog is dismissed, which marks the end of the upload.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        clickForToast(detail, R.id.user_confirm_btn, "修改成功！");
        // User 10002 starts without a logo, so a .png name shows the upload was saved.
        assertTrue(server.state().user("10002").logo.endsWith(".png"));
    }

    @Test
    public void savingOnlyTheSexKeepsTheNickname() throws Exception {
        logIn("13800000001", "123456");
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        detail.findViewById(R.id.user_radioFemale).performClick();
        clickForToast(detail, R.id.user_confirm_btn, "修改成功！");
        // Saving with an untouched name field leaves the seeded nickname in place.
        assertEquals("小张 2", server.state().user("10001").nickname + " " + server.state().user("10001").sex);
    }

    @Test
    public void aProfileIsNotSavedWithoutAnAvatar() throws Exception {
        logIn("13800000002", "123456");
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        // User 10002 has no avatar, so saving is refused with the upload-an-avatar toast and the
        // logo stays empty.
        clickForToast(detail, R.id.user_confirm_btn, "请上传头像");
        assertEquals("", server.state().user("10002").logo);
    }

    @Test
    public void settingsClearTheCacheCheckForAnUpdateAndShowAbout() throws Exception {
        // A 2 KB file in the cache root and a history row give the clear something to remove.
        File cached = new File(Constant.getCacheRootPath(), "cached.data");
        Files.write(cached.toPath(), new byte[2048]);
        ProductParam seen = new ProductParam();
        seen.productId = "1";
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertHistory(seen);
        startOnMyTab().get().findViewById(R.id.my_setting).performClick();
        SettingActivity setting = open(SettingActivity.class);
        String size = text(setting, R.id.setting_cachesize);
        assertFalse(size.isEmpty());
        setting.findViewById(R.id.setting_clear_cache).performClick();
        assertEquals("是否清除缓存？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // The size shown before clearing is repeated in the confirmation.
        assertEquals("本次清除缓存" + size, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
        assertFalse(cached.exists());
        assertTrue(DBHelper.getInstance(setting).queryHistory().isEmpty());
        assertEquals("", text(setting, R.id.setting_cachesize));
        // After clearing, the size text is blank and the entry is disabled.
        assertFalse(setting.findViewById(R.id.setting_clear_cache).isEnabled());

        clickForToast(setting, R.id.setting_update_version, "当前已是最新版本");
        // With the seeded version the check reports up to date; raising it to 1.4 makes the next
        // check offer an update.
        server.state().version.version = "1.4";
        // The previous dialog is kept so the wait ends only when a new one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        setting.findViewById(R.id.setting_update_version).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals(server.state().version.intro,
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // Confirming the update opens the server's source url.
        assertEquals(server.state().version.sourceurl, shadowOf(setting).getNextStartedActivity().getDataString());

        setting.findViewById(R.id.setting_about).performClick();
        assertEquals("当前版本：V" + Constant.VERSION, text(open(AboutActivity.class), R.id.about_text2));
    }

    @Test
    public void sendFeedback() throws Exception {
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_feedback).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        clickForToast(feedback, R.id.feedback_btn, "请输入标题");
        type(feedback, R.id.feedback_title, "早餐");
        clickForToast(feedback, R.id.feedback_btn, "请输入你的建议");
        type(feedback, R.id.feedback_content, "希望早餐更丰富");
        // The counter shows 7 characters typed out of a limit of 500.
        assertEquals("7/500", text(feedback, R.id.feedback_content_words));
        clickForToast(feedback, R.id.feedback_btn, "提交成功！");
        assertEquals("希望早餐更丰富", server.state().feedbacks.get(0).content);
        assertFalse(feedback.isFinishing());
        // The screen stays open after the success toast and finishes only once a 1 s delay has
        // passed on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackWithMarkupArrivesAsTyped() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.feedback_title, "<早餐>");
        type(feedback, R.id.feedback_content, "牛奶&面包");
        clickForToast(feedback, R.id.feedback_btn, "提交成功！");
        State.Feedback f = server.state().feedbacks.get(0);
        // Title and content both arrive as typed, markup included.
        assertEquals("<早餐> 牛奶&面包", f.title + " " + f.content);
    }

    /** Opens the photo dialog from the avatar and picks the source; the started picker. */
    private static IntentForResult pickPhoto(Activity detail, int source) {
        detail.findViewById(R.id.user_head_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // The picker is started for a result, so the test can answer it with receiveResult.
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    /** The server's answers to photo uploads that succeeded. */
    private List<String> uploads() {
        // Only upload answers with resultcode "1" are kept, i.e. the successful ones, in the order
        // the server logged them.
        return server.log().stream().filter(l -> l.startsWith("upload {\"resultcode\":\"1\"")).collect(Collectors.toList());
    }
}
