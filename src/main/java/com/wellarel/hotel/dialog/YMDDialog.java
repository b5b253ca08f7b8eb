/*
 * Shows a full-width dialog anchored to the bottom of the screen, with three cyclic wheels for
 * year, month and day, preselected from a dash-separated birth string, and passes the chosen date
 * to a caller's listener. Constructing the dialog calls show(), and the first show() runs
 * onCreate, which inflates the layout, builds the year list and positions the wheels.
 * setOnFinishClick looks up the finish button in that layout, so call it after construction. The
 * wheel fields and the years array are shared between onCreate and the finish handler.
 */
package com.wellarel.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wellarel.hotel.R;
import com.wellarel.hotel.component.wheelview.AbstractWheelTextAdapter;
import com.wellarel.hotel.component.wheelview.WheelView;
import com.wellarel.hotel.util.DateUtil;

import java.util.Calendar;

public class YMDDialog extends Dialog {

    private WheelView mWheelViewY;
    private WheelView mWheelViewM;
    private WheelView mWheelViewD;

    private String[] years;
    /**
     * Labels carry their 月 and 日 suffixes so the finish handler can join them straight into the
     * yyyy年mm月dd日 pattern.
     */
    private String[] months = {"01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"};
    private String[] days = {"01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日",
            "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日",
            "26日", "27日", "28日", "29日", "30日", "31日"};

    private String birth;

    public YMDDialog(Context context, String birth) {
        super(context);
        this.birth = birth;
        // Showing from the constructor is what triggers onCreate; any exception from show() is
        // swallowed so construction still returns.
        try {
            show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wheel_cities);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        try {

            Calendar calendar = Calendar.getInstance();

            // Years run from the current year down to 1900 inclusive, so index 0 is the current
            // year; for a current year 120 past 1900, size is 121 and years[120] is 1900年.
            int y_start = 1900;
            int y_end = calendar.get(Calendar.YEAR);
            int size = y_end - y_start + 1;
            years = new String[size];
            for (int i = 0; i < size; i++) {
                years[i] = (y_end - i) + "年";
            }

            int y = 0;
            int m = 0;
            int d = 0;
            // Each part of birth is matched by substring against the labels and the first match
            // wins; for example a month part "05" stops at index 4, "05月". With a null or empty
            // birth, all wheels start at index 0: the current year, 01月 and 01日. A birth with
            // fewer than three dash parts throws here, the catch prints it, and the wheels below
            // are never configured.
            if (birth != null && !"".equals(birth)) {
                String[] s = birth.split("-");
                for (int i = 0; i < years.length; i++) {
                    if (years[i].contains(s[0])) {
                        y = i;
                        break;
                    }
                }
                for (int i = 0; i < months.length; i++) {
                    if (months[i].contains(s[1])) {
                        m = i;
                        break;
                    }
                }
                for (int i = 0; i < days.length; i++) {
                    if (days[i].contains(s[2])) {
                        d = i;
                        break;
                    }
                }
            }

            mWheelViewY = (WheelView) findViewById(R.id.wheelcity_p);
            // Only the year wheel sets a visible item count; the month and day wheels keep the
            // WheelView default.
            mWheelViewY.setVisibleItems(3);
            mWheelViewY.setCyclic(true);
            mWheelViewY.setViewAdapter(new TextAdapter(getContext(), years));
            mWheelViewY.setCurrentItem(y);

            mWheelViewM = (WheelView) findViewById(R.id.wheelcity_c);
            mWheelViewM.setCyclic(true);
            mWheelViewD = (WheelView) findViewById(R.id.wheelcity_a);
            mWheelViewD.setCyclic(true);

            mWheelViewM.setViewAdapter(new TextAdapter(getContext(), months));
            mWheelViewD.setViewAdapter(new TextAdapter(getContext(), days));
            mWheelViewM.setCurrentItem(m);
            mWheelViewD.setCurrentItem(d);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On tap, reads the three wheel positions, joins their labels and converts them with DateUtil
     * into the view's tag before calling listener, so the listener can read v.getTag(). The dialog
     * is dismissed whether or not a listener was given, and this is returned for chaining.
     */
    public YMDDialog setOnFinishClick(final View.OnClickListener listener) {
        findViewById(R.id.dialog_btn_finish).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {

                    int indexy = mWheelViewY.getCurrentItem();
                    int indexm = mWheelViewM.getCurrentItem();
                    int indexd = mWheelViewD.getCurrentItem();
                    // 选中的日期以 yyyy-mm-dd 形式放入 tag
                    v.setTag(DateUtil.getDateByFormat(years[indexy] + months[indexm] + days[indexd], "yyyy年mm月dd日", "yyyy-mm-dd"));
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }


    /**
     * Supplies a fixed label array to a wheel, writing each label into the item_name view of
     * list_item_wheel; the item count is the array length, so wheel indices map one-to-one onto
     * array indices.
     */
    private class TextAdapter extends AbstractWheelTextAdapter {
        private String[] texts;

        // Constructor
        protected TextAdapter(Context context, String[] aData) {
            super(context, R.layout.list_item_wheel, 0);

            setItemTextResource(R.id.item_name);
            texts = aData;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return texts.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return texts[index];
        }
    }


}
