/*
 * Lists consumption records for the id passed in the intent, ten per page. The first load asks for
 * page 1 and replaces the list. Reaching the last row asks for page curPage + 1 only when no load
 * is running and more pages remain, and appends the result. Results reach onTaskCallback and are
 * handled in mHandler, where hasMore recomputes whether another page exists from the total count.
 * Pull-to-refresh is turned off and refresh results are ignored. An empty list shows a single
 * no-data row.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.Viplog;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.ViplogTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 消费明细
 */
public class VipLogActivity extends BaseActivity {

    /**
     * Kept so setData and addData can notify it after changing mData.
     */
    private LogAdapter mAdapter;

    /**
     * Null until the first successful load; the adapter treats null and empty alike.
     */
    private ArrayList<Viplog> mData;

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            if (task.type == Constant.UserInfos.GETVIPLOG) {
                // Success replaces the data, resets paging to page 1, and reveals the list in
                // place of the loading view. A failure calls reload(0).
                if ("0000".equals(task.rspCode)) {
                    setData((ArrayList<Viplog>) task.resData);
                    curPage = 1;
                    hasMore(((ViplogTask) task).totalcount);
                    mListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.loading).setVisibility(View.GONE);
                } else {
                    reload(0);
                }
            } else if (task.type == Constant.UserInfos.GETVIPLOG_REFRESH) {
                // 刷新结果不做处理
            } else if (task.type == Constant.UserInfos.GETVIPLOG_LOADMORE) {
                // Success appends the page and moves curPage forward. Either way loading is
                // cleared so a later scroll can try again.
                if ("0000".equals(task.rspCode)) {
                    addData((ArrayList<Viplog>) task.resData);
                    curPage += 1;
                    hasMore(((ViplogTask) task).totalcount);
                } else {
                    Toast.makeText(VipLogActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
                }
                loading = false;
            }
            return false;
        }
    });

    private PullToRefreshListView mListView;

    /** 当前页码 */
    private int curPage = 1;
    
    /**
     * Set when a load-more request is queued and cleared when its result arrives, so reaching the
     * last row again cannot queue a second request.
     */
    private boolean loading;

    /**
     * Set only by hasMore, after a successful load, so load-more never starts before the first
     * page has filled mData.
     */
    private boolean more;
    
    /**
     * Sent with every page request.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_log);
        
        id = getIntent().getStringExtra("id");
        
        initTitle(0, "消费记录");
        initView();
        loadData();
    }

    @Override
    protected void loadData() {
        load(Constant.UserInfos.GETVIPLOG, 1);
    }

    private void load(int aType, int page) {
        ViplogTask task = new ViplogTask(VipLogActivity.this);
        task.type = aType;
        // The parameters go in the order page number, then id.
        task.params = new Object[] {page, id};
        TaskManager.getInstance().addCommand(task);
    }

    private void initView() {
        
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setPullToRefreshOverScrollEnabled(false);
        // DISABLED turns off pull gestures, so new pages come only from the last-item listener.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(mAdapter = new LogAdapter());
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            
            @Override
            public void onLastItemVisible() {
                // With curPage 2 this requests page 3, and curPage becomes 3 only when that result
                // succeeds.
                if (!loading && more) {
                    loading = true;
                    load(Constant.UserInfos.GETVIPLOG_LOADMORE, curPage + 1);
                }
            }
        });
    }

    /**
     * Creates the list on first use, then clears it so a reload never duplicates rows.
     */
    private void setData(ArrayList<Viplog> aData) {
        if (mData == null) {
            mData = new ArrayList<Viplog>();
        }
        mData.clear();
        mData.addAll(aData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * mData already exists here, since load-more needs more to be true, and that is set only after
     * a successful first load.
     */
    private void addData(ArrayList<Viplog> aData) {
        mData.addAll(aData);
        mAdapter.notifyDataSetChanged();
    }
    
    /** 每页10条 */
    private void hasMore(int totalcount){
        // With totalcount 25: after page 1, 25 > 10 so more is true; after page 2, 25 > 20 so
        // still true; after page 3, 25 > 30 fails and paging stops.
        if (totalcount > curPage * 10) {
            more = true;
        } else {
            more = false;
        }
    }

    @Override
    protected void onTaskCallback(Task task) {
        // obtainMessage takes a pooled Message already targeted at mHandler, so sendToTarget
        // delivers it there.
        Message msg = mHandler.obtainMessage();
        msg.obj = task;
        msg.sendToTarget();
    }

    private class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty or absent list still reports one row, which holds the no-data view.
            return (mData == null || mData.size() == 0) ? 1 : mData.size();
        }

        @Override
        public Object getItem(int arg0) {
            return (mData == null || mData.size() == 0) ? null : mData.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the no-data row and type 1 a record. With two view types declared, a
            // recycled view is passed back only to a row of the same type.
            return (mData == null || mData.size() == 0) ? 0 : 1;
        }
        
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int arg0, View view, ViewGroup arg2) {
            int viewType = getItemViewType(arg0);
            if (viewType == 0) {
                if (view == null) {
                    view = View.inflate(VipLogActivity.this, R.layout.component_no_data, null);
                }
                view.setBackgroundColor(0xfff7f7f7);
            } else {
                if (view == null) {
                    view = View.inflate(VipLogActivity.this, R.layout.list_item_my_viplog, null);
                }
                // Only reached when mData is non-empty, so arg0 is a valid index.
                Viplog data = mData.get(arg0);
                TextView textBuytime = (TextView) view.findViewById(R.id.item_text_buytime);
                TextView textPrice = (TextView) view.findViewById(R.id.item_text_price);
                textBuytime.setText("时间：" + data.buytime);
                textPrice.setText("金额：" + data.price);
            }
            return view;
        }

    }

}
