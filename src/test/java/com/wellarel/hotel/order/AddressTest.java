/*
 * Drives the shipping-address screens against the test server for user 10001, who starts with one
 * saved address. Each test acts on views and checks both the list on screen and the addresses the
 * server holds. A form opened for a result is built by hand from the intent the manage screen
 * recorded, and its result is passed back with receiveResult, so the order is click, form, save,
 * then check. The second test uses the same pick path from the confirm screen of a goods order.
 */
package com.wellarel.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.State;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.AddressAddActivity;
import com.wellarel.hotel.activity.AddressManageActivity;
import com.wellarel.hotel.activity.OrderConfirmActivity;
import com.wellarel.hotel.bean.AddressParam;
import com.wellarel.hotel.component.wheelview.WheelView;

/** Job 35: shipping addresses, and picking one for a goods order. */
public class AddressTest extends OrderScreens {

    @Test
    public void addEditMakeDefaultAndDeleteAddresses() throws Exception {
        logIn("13800000001", "123456");
        AddressManageActivity manage = start(AddressManageActivity.class, new Intent());
        ListView list = addresses(manage);
        // The one saved address; the added one must land at position 1.
        assertEquals(1, list.getAdapter().getCount());

        manage.findViewById(R.id.address_btn).performClick();
        // The add form is opened with request code 0; the edit form below uses 1.
        AddressAddActivity add = form(manage, "新增收货地址", 0);
        type(add, R.id.address_name, "李雷");
        type(add, R.id.address_phone, "1380000");
        type(add, R.id.address_address2, "文三路2号");
        type(add, R.id.address_postalcode, "310012");
        // The region is still empty and the phone has only 7 digits; the empty region is reported
        // first, and the phone message only appears once a region is chosen.
        clickForToast(add.findViewById(R.id.address_add_btn), "请填写完整信息");
        add.findViewById(R.id.address_address1).performClick();
        // Choosing the region opens a wheel dialog; moving the province wheel to item 1 and
        // finishing fills the region text checked next.
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) wheels.findViewById(R.id.wheelcity_p)).setCurrentItem(1);
        wheels.findViewById(R.id.dialog_btn_finish).performClick();
        assertEquals("浙江省杭州市西湖区", text(add, R.id.address_address1));
        clickForToast(add.findViewById(R.id.address_add_btn), "手机号码有误，请重新输入");
        type(add, R.id.address_phone, "13900000009");
        save(manage, add);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("浙江省杭州市西湖区文三路2号", text(row(list, 1), R.id.item_text_address));
        // The server keeps the region as three codes plus the postcode, joined into one string so
        // a failure shows every field at once.
        State.Address added = server.state().addresses.get(1);
        assertEquals("李雷 330000 330100 330106 310012",
                added.consignee + " " + added.province + " " + added.city + " " + added.area + " " + added.postcode);

        row(list, 1).findViewById(R.id.item_btn_edit).performClick();
        AddressAddActivity edit = form(manage, "修改收货地址", 1);
        assertEquals("李雷", text(edit, R.id.address_name));
        type(edit, R.id.address_name, "韩梅梅");
        save(manage, edit);
        assertEquals("韩梅梅", text(row(list, 1), R.id.item_text));
        // added is the server object read before editing, so its new name shows the edit changed
        // that entry in place instead of appending one.
        assertEquals("韩梅梅 330106", added.consignee + " " + added.area);

        row(list, 1).findViewById(R.id.item_check_default).performClick();
        // The default flag is set asynchronously; once item 1 has it, item 0 must have lost it
        // both on screen and on the server.
        await(() -> address(list, 1)._default == 1);
        assertEquals(0, address(list, 0)._default);
        assertEquals(1, added.isdefault);
        assertEquals(0, server.state().addresses.get(0).isdefault);

        row(list, 0).findViewById(R.id.item_btn_delete).performClick();
        // Deleting the first, seeded address leaves only the edited one.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("韩梅梅", text(row(list, 0), R.id.item_text));
        assertEquals(1, server.state().addresses.size());
    }

    @Test
    public void goodsGoToTheAddressPickedForTheOrder() throws Exception {
        logIn("13800000001", "123456");
        OrderConfirmActivity a = confirmGoods(2);
        // No address has been picked yet, so the hint shows; 2 goods at 99 give the 198 to pay.
        assertEquals(View.VISIBLE, a.findViewById(R.id.orderconfirm_selectaddr_hint).getVisibility());
        assertEquals("实付款：￥198", text(a, R.id.orderconfirm_price));
        type(a, R.id.orderconfirm_name2, "张三");
        type(a, R.id.orderconfirm_phone2, "13800000001");
        a.findViewById(R.id.pay_weixin).performClick();
        // Switches from WeChat to the wallet balance, so the only failure left is the missing
        // address.
        a.findViewById(R.id.orderconfirm_use_coin).performClick();
        clickForToast(a.findViewById(R.id.orderconfirm_topay), "请填写联系方式");

        a.findViewById(R.id.orderconfirm_selectaddress).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        AddressManageActivity manage = start(AddressManageActivity.class, pick.intent);
        ListView list = addresses(manage);
        // Tapping a row in pick mode finishes the manage screen with that address as its result,
        // which is forwarded to the confirm screen by hand.
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(manage.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals("收件人：张三", text(a, R.id.orderconfirm_name));
        assertEquals("广东省广州市天河区花城大道1号", text(a, R.id.orderconfirm_address));

        a.findViewById(R.id.orderconfirm_topay).performClick();
        confirm("确定使用理财余额支付？");
        await(a::isFinishing);
        State.Order o = last();
        // The order keeps buy count 2, cost 19800 for the 198 paid, and only the street part as
        // consigneeaddress; status 2 follows the balance payment.
        assertEquals("2 2 19800 花城大道1号", o.status + " " + o.lines.get(0).buycount + " " + o.cost + " "
                + o.consigneeaddress);
    }

    @Test
    public void anAddressWithMarkupIsSavedAsTyped() throws Exception {
        logIn("13800000001", "123456");
        AddressManageActivity manage = start(AddressManageActivity.class, new Intent());
        row(addresses(manage), 0).findViewById(R.id.item_btn_edit).performClick();
        AddressAddActivity edit = form(manage, "修改收货地址", 1);
        type(edit, R.id.address_name, "<张三>");
        type(edit, R.id.address_address2, "花城大道1号A&B座");
        save(manage, edit);
        State.Address a = server.state().addresses.get(0);
        // Angle brackets and the ampersand come back from the server unchanged.
        assertEquals("<张三> 花城大道1号A&B座", a.consignee + " " + a.consigneeaddress);
    }

    private static ListView addresses(AddressManageActivity manage) throws InterruptedException {
        // The list is only usable once the page shows, after the server's answer arrives.
        await(() -> manage.findViewById(R.id.address_manage_page).getVisibility() == View.VISIBLE);
        return manage.findViewById(R.id.address_list);
    }

    /** The address form the manage screen opened for the request code. */
    private static AddressAddActivity form(Activity manage, String title, int request) {
        // Takes the latest start-for-result of the manage screen; its request code separates the
        // add path (0) from the edit path (1).
        IntentForResult opened = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(request, opened.requestCode);
        AddressAddActivity form = start(AddressAddActivity.class, opened.intent);
        assertEquals(title, text(form, R.id.title_text_normal));
        return form;
    }

    /** Saves the form and hands its result to the manage screen. */
    private static void save(Activity manage, AddressAddActivity form) throws InterruptedException {
        form.findViewById(R.id.address_add_btn).performClick();
        await(form::isFinishing);
        // Robolectric does not link the two activities, so the form's result is handed to the
        // manage screen here, with the form's own intent as the request it answers.
        shadowOf(manage).receiveResult(form.getIntent(), shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
    }

    private static AddressParam address(ListView list, int position) {
        // The adapter's items are AddressParam beans, whose _default field the test reads.
        return (AddressParam) list.getAdapter().getItem(position);
    }
}
