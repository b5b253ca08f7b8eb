/*
 * Shows a paged list of BuycarItem entries, with the kind taken from the "type" argument. It loads
 * the first page on start, the next page when scrolling stops, and removes an entry when its
 * delete button is tapped. Requests go to TaskManager, and results come back through
 * onTaskCallback. They are then posted to mHandler, which updates curPage, more and loading. The
 * product field links a delete request to the entry removed when its result arrives.
 */
package com.wellarel.hotel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.HistoryAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.MybuycarTask;
import com.wellarel.hotel.util.ToastUtils;

import java.util.ArrayList;

public class CollectListFragment extends BaseFragment {
    private ListView mListView;
    private HistoryAdapter mAdapter;
    private BuycarItem product;
    private int type;
    private LoadingDialog mLoadingDialog;
    private int curPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, null, false);
        mAdapter = new HistoryAdapter(getActivity(), null);
        mAdapter.setListener(mOnClickListener);
        mListView = (ListView) view.findViewById(R.id.history_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that comes to rest asks for page curPage + 1 when more is set and no
                // load-more is pending; more starts false, so nothing is requested before the
                // first page reports its total.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!loading && more) {
                        loading = true;
                        load(Constant.UserInfos.GETMYBUYCAR_LOADMORE, curPage + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mLoadingDialog = new LoadingDialog(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be set; a missing "type" reads as 0 and takes the non-1 branch in
        // load.
        type = getArguments().getInt("type");
        loadData(0);
    }

    @Override
    protected void loadData(int requestType) {
        // requestType is ignored, so the first load and every retry from reload fetch page 1.
        load(Constant.UserInfos.GETMYBUYCAR, 1);
    }

    /**
     * The parameter type is the task type, while this.type is the fragment's kind and picks 1 or 3
     * for the third request value.
     */
    private void load(int type, int page) {
        MybuycarTask task = new MybuycarTask(this);
        task.type = type;
        if (this.type == 1) {
            // 商品
            task.params = new Object[]{page, 20, 1, 2};
        } else {
            task.params = new Object[]{page, 20, 3, 2};
        }
        TaskManager.getInstance().addCommand(task);
    }

    private boolean more;
    private boolean loading;

    private void hasMore(int totalpage) {
        // For example, after page 2 with totalpage 3, more stays true; after page 3 it becomes
        // false, as it does when totalpage is 0.
        if (curPage < totalpage) {
            more = true;
        } else {
            more = false;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's tag is the row's entry, kept in product so the REMOVEFROMCAR
            // result removes that same entry.
            product = (BuycarItem) v.getTag();
            if (v.getId() == R.id.item_btn_detail) {
                doClickList(type, product.productId);
            } else if (v.getId() == R.id.item_btn_delete) {
                mLoadingDialog.show();
                CommonTask task = new CommonTask(CollectListFragment.this);
                task.type = Constant.UserInfos.REMOVEFROMCAR;
                task.params = new Object[]{1, product.tag};
                TaskManager.getInstance().addCommand(task);
            }
        }
    };

    @Override
    protected void onTaskCallback(Task task) {
        // The task is handed to mHandler so list and view updates run on that handler's thread.
        Message msg = new Message();
        msg.obj = task;
        mHandler.sendMessage(msg);
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            // The view is gone once the user has left the screen, so a late result is dropped.
            if (getView() == null) {
                return false;
            }
            if (task.type == Constant.UserInfos.GETMYBUYCAR) {
                if ("0000".equals(task.rspCode)) {
                    mAdapter.setData((ArrayList<BuycarItem>) task.resData);
                    // Success replaces the list and resets curPage to 1; failure shows the retry
                    // view, whose tap calls loadData and fetches page 1 again.
                    curPage = 1;
                    hasMore(((MybuycarTask) task).totalpage);
                    mListView.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.loading).setVisibility(View.GONE);
                } else {
                    reload(0);
                }
            } else if (task.type == Constant.UserInfos.GETMYBUYCAR_LOADMORE) {
                if ("0000".equals(task.rspCode)) {
                    mAdapter.addData((ArrayList<BuycarItem>) task.resData);
                    // curPage advances only on success, so after a failed load-more the next idle
                    // scroll requests the same page.
                    curPage += 1;
                    hasMore(((MybuycarTask) task).totalpage);
                } else {
                    Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
                }
                // Cleared on success and on failure so a later idle scroll can start another
                // load-more.
                loading = false;
            } else if (task.type == Constant.UserInfos.REMOVEFROMCAR) {
                if ("0000".equals(task.rspCode)) {
                    mAdapter.remove(product);
                } else {
                    ToastUtils.showToast(task.rspDesc);
                }
                // The loading dialog shown on delete is dismissed here on success and failure
                // alike.
                mLoadingDialog.dismiss();
            }
            return false;
        }
    });

}
