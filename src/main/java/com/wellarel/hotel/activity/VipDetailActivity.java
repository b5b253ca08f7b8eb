/*
 * Shows member lists by level, with a level dropdown in the title bar. There is one
 * MyVipDetailListFragment per entry of levelName, each given its index as the "level" argument.
 * The starting level comes from the intent extra "level" (default 1), and only that fragment is
 * added at first. Picking a level in the popup hides the current fragment and adds the new one on
 * its first visit or shows it later, so fragments already added stay in the manager while hidden.
 * onTaskCallback does nothing.
 */
package com.wellarel.hotel.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.fragment.MyVipDetailListFragment;

/**
 * vip详情
 */
public class VipDetailActivity extends BaseActivity {

    /** 每个会员等级对应一个列表 */
    private MyVipDetailListFragment[] mFragments;

    /**
     * Each index is the level handed to the fragment and the row in the dropdown, with 0 meaning
     * all members.
     */
    private String[] levelName = { "全部会员", "一级会员", "二级会员", "三级会员" };
    
    /**
     * Built on the first tap of the title and reused for later taps.
     */
    private PopupWindow mLevelPop;
    
    private TextView mTextLevel;

    /**
     * Index into levelName and mFragments of the fragment on screen. LevelAdapter reads it to
     * place the tick.
     */
    private int selectLevel;

    private LevelAdapter mLevelAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored, since the screen creates and adds its tab fragments anew.
        super.onCreate(null);
        setContentView(R.layout.activity_vip_detail);
        findViewById(R.id.title_img_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        initFragments();
        initView();
    }

    private void initFragments() {
        // Sized from levelName so index i of the fragments matches index i of the names.
        mFragments = new MyVipDetailListFragment[levelName.length];
        for (int i = 0; i != mFragments.length; i++) {
            mFragments[i] = new MyVipDetailListFragment();
            Bundle b = new Bundle();
            // Fragment i receives level i, for example index 2 for 二级会员.
            b.putInt("level", i);
            mFragments[i].setArguments(b);
        }
    }

    private void initView() {
        findViewById(R.id.title_text_level).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mLevelPop == null) {
                            View popView = LayoutInflater.from(
                                    VipDetailActivity.this).inflate(
                                    R.layout.popupwindow_vip_level, null);
                            ListView lv = (ListView) popView
                                    .findViewById(R.id.popupwindow_listview);
                            mLevelAdapter = new LevelAdapter();
                            lv.setAdapter(mLevelAdapter);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterview,
                                        View view, int position, long id) {
                                    // Tapping the current level only closes the popup. Otherwise
                                    // switchContent must get the old index before selectLevel is
                                    // overwritten, so it can hide that fragment.
                                    if(selectLevel != position){
                                        switchContent(selectLevel, position);
                                        selectLevel = position;
                                        mLevelAdapter.notifyDataSetChanged();
                                        mTextLevel.setText(levelName[selectLevel]);
                                    }
                                    mLevelPop.dismiss();
                                }
                            });
                            // The popup is as wide as the tapped title view. Being focusable and
                            // outside-touchable with a non-null background lets a touch outside it
                            // dismiss it.
                            mLevelPop = new PopupWindow(popView, v.getWidth(),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            mLevelPop.setFocusable(true);
                            mLevelPop.setOutsideTouchable(true);
                            mLevelPop.setBackgroundDrawable(new ColorDrawable());
                        }
                        // Anchored below the title bar and shifted by the tapped view's left edge,
                        // so it lines up under that view.
                        mLevelPop.showAsDropDown(
                                findViewById(R.id.titlebar), v.getLeft(),
                                0);
                    }
                });
        mTextLevel = (TextView) findViewById(R.id.title_text);
        // Without an extra the screen opens on level 1. The value must be 0 to 3, since it indexes
        // both arrays.
        selectLevel = getIntent().getIntExtra("level", 1);
        mTextLevel.setText(levelName[selectLevel]);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the starting fragment is added. The others are added when first picked.
        transaction.add(R.id.myvip_container, mFragments[selectLevel]).commit();
    }

    @Override
    protected void onTaskCallback(Task task) {
    }
    
    /**
     * Starting on 1 and picking 3 hides 1 and adds 3. Picking 1 again hides 3 and shows 1, because
     * 1 is already added.
     */
    private void switchContent(int from, int to){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!mFragments[to].isAdded()){
            transaction.hide(mFragments[from]).add(R.id.myvip_container, mFragments[to]).commit();
        }else{
            transaction.hide(mFragments[from]).show(mFragments[to]).commit();
        }
    }

    private class LevelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return levelName.length;
        }

        @Override
        public Object getItem(int position) {
            return levelName[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old views, so the tick's visibility is set in both cases.
            // INVISIBLE rather than GONE keeps the row width steady.
            if(convertView == null){
                convertView = LayoutInflater.from(VipDetailActivity.this).inflate(R.layout.component_vip_level, parent, false);
            }
            TextView textview = (TextView) convertView.findViewById(R.id.pop_level_text);
            textview.setText(levelName[position]);
            if(selectLevel == position){
                convertView.findViewById(R.id.pop_level_select).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.pop_level_select).setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }
}
