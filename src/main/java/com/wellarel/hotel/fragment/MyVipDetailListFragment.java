/*
 * Shows a paged, pull-to-refresh list of member records for the level given in the fragment
 * arguments and opens VipLogActivity for a tapped record. Every request goes through load(), which
 * queues a VipdetailTask with the page number and level. onTaskCallback hands each result to
 * mHandler, which replaces the list after the first load or a refresh and appends to it after a
 * load-more. curPage, loading and more are shared by the scroll listener and the handler: reaching
 * the last item asks for page curPage + 1 only when no load-more is running and the server total
 * is larger than what has been loaded.
 */
package com.wellarel.hotel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.VipLogActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.Vipuser;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.VipdetailTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MyVipDetailListFragment extends BaseFragment{
    private PullToRefreshListView mListView;
    private DataAdapter mAdapter;
    private ArrayList<Vipuser> mData;
    /**
     * The last page held in mData: set to 1 by the first load and by each refresh, and raised by
     * one for each appended page.
     */
    private int curPage = 1;
    /**
     * Set when a load-more is sent and cleared when its result arrives, stale or not, so only one
     * load-more runs at a time.
     */
    private boolean loading;
    /**
     * Set by hasMore() from the latest total; it stays false until the first result arrives, so
     * scrolling asks for nothing before then.
     */
    private boolean more;
    /**
     * Read from the "level" argument in onActivityCreated and sent with every request, so the
     * fragment needs its arguments set before it is attached.
     */
    private int level;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_list_refresh, null, false);
        view.setBackgroundColor(0xfff7f7f7);
        mListView=(PullToRefreshListView)view.findViewById(R.id.fragment_listview);
        mListView.setPullToRefreshOverScrollEnabled(false);
        mListView.setAdapter(mAdapter = new DataAdapter());
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(loading == false && more) {
                    loading = true;
                    load(Constant.UserInfos.VIPDETAIL_LOADMORE, curPage + 1);
                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always asks for page 1, whatever page is shown; its result sets
                // curPage back to 1.
                load(Constant.UserInfos.VIPDETAIL_REFRESH, 1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no data the single row's item is null, so tapping the no-data row fails the
                // instanceof check and opens nothing.
                Object obj=parent.getItemAtPosition(position);
                if(obj instanceof Vipuser) {
                    Intent intent=new Intent(getActivity(),VipLogActivity.class);
                    intent.putExtra("id",((Vipuser)obj).vipuserid);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        level=getArguments().getInt("level");
        // The argument is ignored: loadData always asks for page 1 with the VIPDETAIL type, whose
        // result is the one that hides the loading view.
        loadData(0);
    }

    @Override
    protected void loadData(int requestPage) {
        load(Constant.UserInfos.VIPDETAIL, 1);
    }
    private void load(int aType, int page){
        VipdetailTask task = new VipdetailTask(this);
        task.type = aType;
        // The page comes first in params; the handler reads params[0] back to spot a stale
        // load-more reply.
        task.params = new Object[]{page,level};
        TaskManager.getInstance().addCommand(task);
    }
    /**
     * Replaces the whole list. mData is created here, and addData can rely on it because a
     * load-more is sent only after a first result has run setData and set more.
     */
    private void setData(ArrayList<Vipuser> aData) {
        if(mData == null){
            mData = new ArrayList<Vipuser>();
        }
        mData.clear();
        mData.addAll(aData);
        mAdapter.notifyDataSetChanged();
    }
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Task task=(Task)msg.obj;
            // The view is gone once the user has left the screen, so a late result is dropped.
            if (getView() == null) {
                return false;
            }
            if(task.type==Constant.UserInfos.VIPDETAIL) {
                if ("0000".equals(task.rspCode)) {
                    setData((ArrayList<Vipuser>) task.resData);
                    curPage = 1;
                    hasMore(((VipdetailTask)task).totalcount);
                    // The list becomes visible and the loading view is hidden only on a successful
                    // first load.
                    mListView.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.loading).setVisibility(View.GONE);
                } else {
                    reload(0);
                }
            }else if(task.type==Constant.UserInfos.VIPDETAIL_REFRESH) {
                if ("0000".equals(task.rspCode)) {
                    setData((ArrayList<Vipuser>) task.resData);
                    curPage = 1;
                    hasMore(((VipdetailTask)task).totalcount);
                }else{
                    Toast.makeText(getActivity(),task.rspDesc,Toast.LENGTH_SHORT).show();
                }
                mListView.onRefreshComplete();
            }else if(task.type==Constant.UserInfos.VIPDETAIL_LOADMORE && (Integer) task.params[0] != curPage + 1) {
                // A page asked for before a refresh that has since answered is stale: it is not appended.
                loading = false;
            }else if(task.type==Constant.UserInfos.VIPDETAIL_LOADMORE) {
                // Example: with curPage 2, a load-more for page 3 is sent; if a refresh answers
                // first and sets curPage to 1, then 3 != 2 and the branch above drops the reply.
                if ("0000".equals(task.rspCode)) {
                    addData((ArrayList<Vipuser>) task.resData);
                    curPage++;
                    hasMore(((VipdetailTask)task).totalcount);
                }else{
                    Toast.makeText(getActivity(),task.rspDesc,Toast.LENGTH_SHORT).show();
                }
                // Cleared on success and on failure alike, so a failed page can be asked for again
                // the next time the last item comes into view.
                loading = false;
            }
            return false;
        }
    });

    private void addData(ArrayList<Vipuser> aData){
        mData.addAll(aData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Takes 20 records per page. With totalCount 45, page 2 gives 40 < 45 and more stays true;
     * page 3 gives 60 and more turns false. A total of 0 always gives false.
     */
    private void hasMore(int totalCount) {
        if(curPage*20<totalCount) {
            more = true;
        }else {
            more = false;
        }
    }
    @Override
    protected void onTaskCallback(Task task) {
        Message msg=new Message();
        msg.obj=task;
        mHandler.sendMessage(msg);
    }
    private class DataAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // An empty or missing list still reports one row so the no-data view can appear;
            // getItem and getItemViewType use the same test, which keeps the three methods in
            // step.
            return (mData == null || mData.size() == 0)?1:mData.size();
        }

        @Override
        public Object getItem(int position) {
            return (mData == null || mData.size() == 0)?null:mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return (mData == null || mData.size() == 0)?0:1;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the list from recycling a no-data view into a record row or the
            // other way round.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if(type==0){
                if(convertView == null){
                    convertView = View.inflate(getActivity(), R.layout.component_no_data, null);
                }
                convertView.setBackgroundColor(0xffffffff);
            }else {
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.list_item_my_vipdetail, null);
                }
                Vipuser data= mData.get(position);
                TextView textRemtime=(TextView)convertView.findViewById(R.id.item_text_remtime);
                TextView textName=(TextView)convertView.findViewById(R.id.item_text_name);
                TextView textLevel=(TextView)convertView.findViewById(R.id.item_text_level);
                textRemtime.setText("推荐时间:"+data.remtime);
                textName.setText("会员："+data.username);
                textLevel.setText("级别："+data.level);
            }
            return convertView;
        }
    }
}
