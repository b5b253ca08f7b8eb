/*
 * Shows a paged list of account income and expense entries that InOutDetailTask fetches through
 * TaskManager. onCreate requests page 1, and every task result comes back through onTaskCallback
 * to mHandler. The handler builds the list from the first successful page, appends later pages,
 * and replaces the whole list when a pull-to-refresh answers. The scroll listener and the handler
 * share curPage, more and loading: when scrolling comes to rest, the next page is asked for only
 * while more is true and no load is pending. The adapter shows a single placeholder row whenever
 * its list is empty.
 */
package com.wellarel.hotel.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.InOutDetail;
import com.wellarel.hotel.bean.InOutDetails;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.InOutDetailTask;
import com.wellarel.hotel.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class InOutDetailActivity extends BaseActivity {
    /**
     * Sent as the first request parameter on every load and refresh; nothing here changes it from
     * 0.
     */
    private int type=0;
    /**
     * Number of pages received so far; 0 means the list view has not been built yet, and the next
     * page to ask for is always curPage + 1.
     */
    private int curPage=0;
    private int pagesize=20;
    /**
     * The latest response; the inOutDetails list of the first page becomes the adapter's own list.
     */
    private InOutDetails data;
    /**
     * True while the server's totalcount is more than the loaded pages can hold.
     */
    private boolean more;
    /**
     * Set before a scroll-triggered load and cleared when any IN_OUT_DETAIL result arrives, so
     * repeated scroll pauses do not queue a second request.
     */
    private boolean loading;
    private PullToRefreshListView mListView;
    private InOutDetailAdapter mAdapter;
    private View mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inout_detail);
        initTitle(0,"收支明细");
        mLoading=findViewById(R.id.loading);
        // Pages are numbered from 1.
        loadData(curPage+1);
    }

    /**
     * Runs once, after the first page succeeds, because the adapter is built around that page's
     * list.
     */
    private void initView() {
        mListView=(PullToRefreshListView) this.findViewById(R.id.in_out_detaillist);
        mListView.setPullToRefreshOverScrollEnabled(false);
        mListView.setAdapter(mAdapter=new InOutDetailAdapter(this,data.inOutDetails));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView parent, int scrollState) {
                if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if(more&&!loading){
                        loading=true;
                        loadData(curPage+1);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                InOutDetailActivity.this.refreshData();
            }
        });
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onTaskCallback(Task task) {
        Message msg = mHandler.obtainMessage();
        msg.obj = task;
        msg.sendToTarget();
    }

    private Handler mHandler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            Task task = (Task)msg.obj;
            // Example: with curPage 3, a scroll asks for page 4; a refresh then answers and sets
            // curPage to 1, so when page 4 arrives, 4 is not 2 and it is dropped. The cast relies
            // on params[1] holding the Integer page set by loadData.
            if(task.type== Constant.UserInfos.IN_OUT_DETAIL&&curPage>0&&(Integer)task.params[1]!=curPage+1){
                // A page asked for before a refresh that has since answered is stale: it is not appended.
                loading=false;
            }else if(task.type== Constant.UserInfos.IN_OUT_DETAIL){
                loading=false;
                if("0000".equals(task.rspCode)){
                    data = (InOutDetails)task.resData;
                    // curPage 0 means this is the first page, so the list is created rather than
                    // appended to.
                    if(curPage==0){
                        initView();
                        mLoading.setVisibility(View.GONE);
                    }
                    else{
                        mAdapter.addData(data.inOutDetails);
                    }
                    // Example: with totalcount 45 and pagesize 20, curPage 1 gives 45 > 20 and
                    // curPage 2 gives 45 > 40, so more stays true; curPage 3 gives 45 > 60, so
                    // more becomes false.
                    curPage++;
                    if(data.totalcount> curPage *pagesize){
                        more=true;
                    } else {
                        more=false;
                    }
                }   else {
                    ToastUtils.showToast(task.rspDesc);
                    // A failed first page leaves no list on screen, so reload(0) from the base
                    // class is called.
                    if(curPage==0){
                        reload(0);
                    }
                }
            }else if(task.type== Constant.UserInfos.IN_OUT_DETAIL_REFRESH){
                // A refresh always fetches page 1, so on success paging restarts from there.
                if("0000".equals(task.rspCode)){
                    curPage=1;
                    data=(InOutDetails)task.resData;
                    mAdapter.setData(data.inOutDetails);
                    if(data.totalcount> curPage *pagesize){
                        more=true;
                    }else {
                        more=false;
                    }
                } else {
                    ToastUtils.showToast(task.rspDesc);
                }
                // Called on success and failure alike, so the pull indicator is always released.
                mListView.onRefreshComplete();
            }
            return false;
        }
    });

    /**
     * Feeds the list one "no data" row (view type 0) when its list is null or empty, and otherwise
     * one row per entry (view type 1). It keeps the list it is given, and setData and addData
     * change that same list in place.
     */
    public class InOutDetailAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<InOutDetail> mData;
        public InOutDetailAdapter(Context context,ArrayList<InOutDetail> aData){
            this.mContext=context;
            this.mData=aData;
        }
        /**
         * Clears and refills the existing list rather than swapping references, so the adapter
         * keeps working on the list object it was built with.
         */
        public void setData(ArrayList<InOutDetail> datas){
            this.mData.clear();
            this.mData.addAll(datas);
            this.notifyDataSetChanged();
        }
        public void addData(ArrayList<InOutDetail> datas){
            if(this.mData==null){
                this.mData=new ArrayList<InOutDetail>();
            }
            this.mData.addAll(datas);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty list still reports one row, so the placeholder can be shown.
            return this.mData==null||this.mData.size()==0?1:this.mData.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mData==null||this.mData.size()==0?null:this.mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return this.mData==null||this.mData.size()==0?0:1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Two view types keep recycled placeholder views and entry views from being reused for
            // each other.
            int viewType=getItemViewType(position);
            if(viewType==0){
                if(convertView==null){
                    convertView=View.inflate(mContext, R.layout.component_no_data,null);
                    convertView.setBackgroundColor(0xffffffff);
                }
                TextView tv_desc=(TextView)convertView.findViewById(R.id.textView_no_data_desc);
                tv_desc.setText("暂无明细");
            }else {
                if(convertView==null){
                    convertView= LinearLayout.inflate(mContext,R.layout.list_item_verify,null);
                }
                InOutDetail item=mData.get(position);
                TextView tv= (TextView)convertView.findViewById(R.id.item_time);
                tv.setText(item.time);
                TextView tv_state = (TextView)convertView.findViewById(R.id.item_state);
                tv_state.setText(item.intro);
                int type=0;
                // A type that is missing or not a number is treated as 0, which matches no case
                // and leaves the label empty.
                try {
                    type = Integer.valueOf(item.type);
                }catch (Exception e){};
                String texType="";
                switch (type){
                    case 1://充值
                        texType="充值";
                        break;
                    case 2://转出
                        texType="转出";
                        break;
                    case 3://收益
                        texType="收益";
                        break;
                    case 4://消费
                        texType="消费";
                        break;
                    case 5://冻结
                        texType="冻结";
                        break;
                    case 6://已返现
                        texType="已返现";
                        break;
                    case 7://分销佣金
                        texType="分销佣金";
                        break;
                    case 8://提现
                        texType="提现";
                        break;
                    case 9://已提现
                        texType="已提现";
                        break;
                    case 10://提现审核中
                        texType="提现审核中";
                        break;
                    // Only this type also shows the entry's reason, in parentheses after the
                    // label.
                    case 11://提现返还
                        texType="提现返还 (原因："+ item.reason + ")";
                        break;
                    case 12://退款
                        texType="退款";
                        break;
                }
                TextView tv_cashback = (TextView)convertView.findViewById(R.id.item_tv_cashback);
                tv_cashback.setText(texType);
                TextView tv_income = (TextView)convertView.findViewById(R.id.item_tv_income);
                tv_income.setText("账户余额");
                TextView tv_cashback_price = (TextView)convertView.findViewById(R.id.item_cashback);
                tv_cashback_price.setText(item.price);
                TextView tv_income_balance = (TextView)convertView.findViewById(R.id.item_income);
                tv_income_balance.setText(item.balance);
            }
            return convertView;
        }
    }

    @Override
    protected void loadData(int page) {
        InOutDetailTask task = new InOutDetailTask(InOutDetailActivity.this);
        task.type = Constant.UserInfos.IN_OUT_DETAIL;
        task.params = new Object[]{type,page,pagesize};
        TaskManager.getInstance().addCommand(task);
    }
    /**
     * Unlike loadData, tags the task as a refresh so the handler replaces the list instead of
     * appending to it.
     */
    protected void refreshData() {
        InOutDetailTask task = new InOutDetailTask(InOutDetailActivity.this);
        task.type = Constant.UserInfos.IN_OUT_DETAIL_REFRESH;
        task.params = new Object[]{type,1,pagesize};
        TaskManager.getInstance().addCommand(task);
    }
}
