/*
 * Exercises the member screens for user 10001 against the test server: level totals, one level's
 * member list and a member's purchases, paging and pull refresh of those lists, a level switch
 * from the title popup, a recreate, leaving before replies arrive, and the recommend screen.
 * Members and orders are added straight into the server state before the screen that reads them is
 * built. Screens are reached either through the my tab and the intents they start, or built
 * directly with the extras they read, such as level and id.
 */
package com.wellarel.hotel.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.State;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.MyVipActivity;
import com.wellarel.hotel.activity.RecommendActivity;
import com.wellarel.hotel.activity.SearchActivity;
import com.wellarel.hotel.activity.VipDetailActivity;
import com.wellarel.hotel.activity.VipLogActivity;

public class MembersTest extends WalletScreens {

    @Test
    public void myMembersByLevelAndAMembersPurchases() throws Exception {
        MyVipActivity vip = fromMyTab(R.id.my_vip, MyVipActivity.class);
        await(() -> vip.findViewById(R.id.vip_content).getVisibility() == View.VISIBLE);
        // The seeded data gives user 10001 two members, one at level one and one at level two.
        assertEquals("2人", text(vip, R.id.vip_totalcount));
        assertEquals("1人", text(vip, R.id.vip_total1));
        assertEquals("1人", text(vip, R.id.vip_total2));
        assertEquals("0人", text(vip, R.id.vip_total3));

        vip.findViewById(R.id.vip_vip1).performClick();
        // Tapping the first level opens the detail screen for level one.
        VipDetailActivity detail = next(vip, VipDetailActivity.class);
        assertEquals("一级会员", text(detail, R.id.title_text));
        ListView members = shown(detail.findViewById(R.id.fragment_listview));
        assertEquals("会员：李四", text(row(members, 0), R.id.item_text_name));
        assertEquals("级别：一级", text(row(members, 0), R.id.item_text_level));

        // The click passes a fresh row view with position and id 0, as a tap on the first member
        // would.
        members.performItemClick(row(members, 0), 0, 0);
        VipLogActivity log = next(detail, VipLogActivity.class);
        ListView purchases = shown(log.findViewById(R.id.listview));
        // The amount and time come from that member's purchase held by the server.
        assertEquals("金额：599", text(row(purchases, 0), R.id.item_text_price));
        assertEquals("时间：2024-03-01 12:00", text(row(purchases, 0), R.id.item_text_buytime));

        click(vip, "推荐会员");
        Intent search = shadowOf(vip).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The recommend entry opens search with the int extra from set to 2.
        assertEquals(2, search.getIntExtra("from", 0));
    }

    @Test
    public void memberListsLoadMoreRefreshAndSwitchLevel() throws Exception {
        for (int i = 10; i < 35; i++) {
            // Adds ids 20010 to 20034, all referred by 10001 at the same time; with the seeded
            // level-one member this makes 26.
            member("200" + i, "10001", "2024-03-02 10:00");
        }
        logIn("13800000001", "123456");
        VipDetailActivity detail = Robolectric.buildActivity(VipDetailActivity.class,
                new Intent().putExtra("level", 1)).setup().get();
        PullToRefreshListView view = detail.findViewById(R.id.fragment_listview);
        ListView members = shown(view);
        assertEquals(20, members.getAdapter().getCount());
        // Selecting row 19, the last of the first page, is what makes the list request the next
        // page.
        members.setSelection(19);
        await(() -> members.getAdapter().getCount() == 26);

        // The later registration time puts this member first once the list reloads.
        member("20099", "10001", "2024-04-01 10:00");
        members.setSelection(0);  // a pull starts at the top
        await(() -> members.getFirstVisiblePosition() == 0);
        view.setRefreshing();
        // A refresh drops the loaded pages and shows a single first page of 20 again.
        await(() -> members.getAdapter().getCount() == 20);
        assertEquals("会员：会员20099", text(row(members, 0), R.id.item_text_name));

        detail.findViewById(R.id.title_text_level).performClick();
        PopupWindow levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = levels.getContentView().findViewById(R.id.popupwindow_listview);
        // Choice 2 of the popup switches to the second level.
        choices.performItemClick(row(choices, 2), 2, 2);
        assertEquals("二级会员", text(detail, R.id.title_text));
        ViewGroup container = detail.findViewById(R.id.myvip_container);
        // The level-one fragment stays, so the level-two list is child 1 of the container.
        await(() -> container.getChildCount() == 2);
        ListView second = shown(container.getChildAt(1).findViewById(R.id.fragment_listview));
        assertEquals(1, second.getAdapter().getCount());
        assertEquals("会员：王五", text(row(second, 0), R.id.item_text_name));
        assertEquals("级别：二级", text(row(second, 0), R.id.item_text_level));

        for (int i = 10; i < 22; i++) {
            State.Order order = new State.Order();
            order.userid = "10002";
            // Only status 2 orders are added, and the count below shows they are listed as this
            // member's purchases.
            order.status = 2;
            // Costs run from 1000 to 2100. Row 0 shows 21, so the cost is in fen and the latest
            // order comes first.
            order.cost = 100 * i;
            order.borndate = "2024-04-01 10:" + i;
            server.state().orders.add(order);
        }
        VipLogActivity log = Robolectric.buildActivity(VipLogActivity.class, new Intent().putExtra("id", "10002"))
                .setup().get();
        ListView purchases = shown(log.findViewById(R.id.listview));
        // The purchases page holds 10 rows. Selecting row 9 loads the next page, and a count of 13
        // means one more order for 10002 was already on the server.
        assertEquals(10, purchases.getAdapter().getCount());
        purchases.setSelection(9);
        await(() -> purchases.getAdapter().getCount() == 13);
        assertEquals("金额：21", text(row(purchases, 0), R.id.item_text_price));
    }

    @Test
    public void membersShowOneListAfterTheScreenIsRecreated() throws Exception {
        logIn("13800000001", "123456");
        VipDetailActivity detail = Robolectric.buildActivity(VipDetailActivity.class,
                new Intent().putExtra("level", 1)).setup().recreate().get();
        shown(detail.findViewById(R.id.fragment_listview));
        // A recreate must leave a single fragment in the container.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.myvip_container)).getChildCount());
    }

    @Test
    public void leavingTheMembersBeforeTheListArrives() throws Exception {
        logIn("13800000001", "123456");
        leaveBeforeTheAnswers(() -> Robolectric.buildActivity(VipDetailActivity.class, new Intent().putExtra("level", 1)).setup());
    }

    @Test
    public void sharingWhenTheCodeFailedDoesNothing() throws Exception {
        // With no login and no sellerid extra, the code request fails and the screen shows its
        // failure toast.
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取二维码失败"));
        recommend.findViewById(R.id.share_wx).performClick();
        // Sharing without a code shows that failure again; startsWith allows any text after the
        // fixed part.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取二维码失败"));
    }

    /** The host's ImageDecoder cannot read a file in legacy graphics: decode it as BitmapFactory does. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            // Hands the decoded bitmap to the Bitmap overload, so only this path-taking overload
            // is replaced.
            return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(path), name, description);
        }
    }

    /**
     * The shadow is active only for this test.
     */
    @Test
    @Config(shadows = ShadowMedia.class)
    public void recommendShowsTheCodeCopiesItSavesTheQrAndShares() throws Exception {
        logIn("13800000001", "123456");
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class,
                new Intent().putExtra("sellerid", "301")).setup().get();
        await(() -> !text(recommend, R.id.recommend_code).isEmpty());
        // The recommend code shown is the logged-in user's phone number.
        assertEquals("13800000001", text(recommend, R.id.recommend_code));

        recommend.findViewById(R.id.recommend_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) recommend.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code puts it on the clipboard as the first item of the primary clip.
        assertEquals("13800000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        recommend.findViewById(R.id.share_wx).performClick();
        // Without the WeChat package installed, sharing fails with an error toast.
        assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package with that name in the shadow package manager is enough for the
        // next share to succeed.
        shadowOf(recommend.getPackageManager()).installPackage(wechat);
        recommend.findViewById(R.id.share_wx).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        ImageView qr = recommend.findViewById(R.id.recommend_qrcode);
        await(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 240);  // the server's QR code, not the stub
        qr.performClick();
        // Tapping the QR image saves it to the gallery and confirms with a toast.
        assertEquals("图片已存放到本地相册，可到相册进行查看。", ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertTrue(scan.getData().getPath().endsWith(".jpg") && new File(scan.getData().getPath()).length() > 0);
    }

    private void member(String id, String referrer, String regtime) {
        State.User u = new State.User();
        u.id = id;
        // The list shows the username, so this member reads as the member label followed by the
        // id. The phone number also carries the id, which keeps it distinct for each member.
        u.phone = "139" + id;
        u.username = "会员" + id;
        u.referrer = referrer;
        u.regtime = regtime;
        server.state().users.add(u);
    }
}
