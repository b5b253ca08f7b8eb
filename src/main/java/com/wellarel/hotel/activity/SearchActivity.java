/*
 * Runs the search screen: typing asks the server for keyword hints shown in a drop-down under the
 * box, and picking a hint, a hot word, or pressing the search button sends a result request chosen
 * by the intent's "type" extra. Every server reply comes back through onTaskCallback, is posted to
 * mHandler and is sorted there by task type. The combined search (type 0) takes two round trips:
 * the hotel reply fills the result list and then sends a product request for the same keyword, and
 * that reply appends its products and shows the list. Choosing a result opens a recommendation
 * screen or hands the product to doClickList, depending on the "from" extra. With "from" 2 the
 * screen also offers a button whose reply opens a share panel.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.CommodityAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.ProductList;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.bean.ShareInfo;
import com.wellarel.hotel.component.IconEditText;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.FindProductTask;
import com.wellarel.hotel.task.HotelListTask;
import com.wellarel.hotel.task.ProductListTask;
import com.wellarel.hotel.task.ReferCodeTask;
import com.wellarel.hotel.task.param.ProductListTaskParam;
import com.wellarel.hotel.util.ToastUtils;
import com.wellarel.hotel.util.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

/**
 * @title SearchActivity 搜索列表
 */
public class SearchActivity extends BaseActivity {

    /**
     * Hint drop-down, created on the first request to show it and reused afterwards.
     */
    private PopupWindow mHintPop;
    private IconEditText mEdit;
    private GridView gridHot;

    /**
     * Last keyword passed to search(); the chained product request of the combined search reads
     * it.
     */
    private String keyword;
    private int curPage = 1;

    private ListView resultView;
    private CommodityAdapter resultAdapter;
    /**
     * Results currently shown; replaced by reference for types 1 and 2, but cleared and refilled
     * in place by the combined search.
     */
    private ArrayList<ProductParam> resultData;

    private ArrayList<String> gridData,hintData;
    private HintAdapter hintAdapter,gridAdapter;

    /**
     * quickSearch lets one programmatic setText skip the hint lookup; isPopNeedShow records
     * whether a late hint reply may still open the drop-down.
     */
    private boolean quickSearch,isPopNeedShow;

    /**
     * dataType picks the request in search() (0, 1 or 2; any other value sends nothing); from == 2
     * enables the share button and sends result clicks to RecommendActivity.
     */
    private int dataType,from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        dataType = getIntent().getIntExtra("type", 1);
        from =getIntent().getIntExtra("from", 0);
        // init() must run before the checks below, since it wires the views they rely on.
        init();

        // Both branches hide the hot-word panel; only the from == 2 branch shows and wires the
        // share button.
        if(from !=2) {
            findViewById(R.id.linear_search_hot).setVisibility(View.GONE);
        }else {
            findViewById(R.id.linear_search_hot).setVisibility(View.GONE);
            findViewById(R.id.recommond_onlyapp).setVisibility(View.VISIBLE);

            findViewById(R.id.recommond_onlyapp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply is handled under REFFER_CODE in mHandler, which opens the share
                    // panel.
                    ReferCodeTask task = new ReferCodeTask(SearchActivity.this);
                    task.param ="";
                    task.type = Constant.UserInfos.REFFER_CODE;
                    TaskManager.getInstance().addCommand(task);
                }
            });
        }
    }

    private void init() {
        findViewById(R.id.title_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drop-down so no popup is left attached to the window as the screen
                // finishes.
                showHintPop(false);
                finish();
            }
        });
        gridData = new ArrayList<>();
        hintData = new ArrayList<>();
        // Both adapters keep a reference to these lists, so the reply handler changes their
        // contents with clear/addAll rather than assigning new lists.
        hintAdapter = new HintAdapter(hintData, R.layout.list_item_search_hint);
        gridAdapter = new HintAdapter(gridData, R.layout.list_item_search_hot);
        gridHot = (GridView) findViewById(R.id.search_hot_grid);
        gridHot.setAdapter(gridAdapter);
        gridHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local shadows the keyword field; search() stores it in the field.
                String keyword = gridData.get(position);
                search(keyword, curPage);
                // Must be set before setText, because setText calls afterTextChanged at once; the
                // flag makes that call skip the hint request and reset itself.
                quickSearch = true;
                mEdit.setText(keyword);
                // Puts the cursor after the inserted word.
                mEdit.setSelection(mEdit.getText().length());
            }
        });

        mEdit = (IconEditText) findViewById(R.id.et_search);
        mEdit.setOnRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.title_tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box sends nothing.
                if (!TextUtils.isEmpty(mEdit.getText().toString())) {
                    if (mHintPop != null && mHintPop.isShowing()) {
                        mHintPop.dismiss();
                    }
                    search(mEdit.getText().toString(), curPage);
                }
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set by a hint or hot-word click: consume the flag and send no hint request.
                if (quickSearch) {
                    quickSearch = false;
                } else if (s.length() > 0) {
                    // The reply opens the drop-down only if this is still true when it arrives;
                    // clearing the text or starting a search sets it back to false.
                    isPopNeedShow = true;
                    FindProductTask task = new FindProductTask(SearchActivity.this);
                    task.params = new Object[]{s.toString(), 2};
                    task.type = Constant.Column.HINT_SEARCH;
                    TaskManager.getInstance().addCommand(task);
                } else {
                    isPopNeedShow = false;
                    showHintPop(isPopNeedShow);
                }
            }
        });
        resultView = (ListView) findViewById(R.id.search_product_list);
        // Starts with no data; showResult() supplies the list once a reply arrives.
        resultView.setAdapter(resultAdapter = new CommodityAdapter(this, null));
        resultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof ProductParam) {
                    ProductParam param = (ProductParam) obj;
                    // from == 2 passes the product id as the seller id to RecommendActivity; any
                    // other value hands the product type and id to doClickList.
                    if (from == 2) {
                        Intent intent = new Intent(SearchActivity.this, RecommendActivity.class);
                        intent.putExtra("sellerid", param.productId);
                        startActivity(intent);
                    } else {
                        doClickList(param.producttype, param.productId);
                    }
                }
            }
        });
    }

    private void showResult() {
        resultAdapter.setData(resultData);
        resultView.setVisibility(View.VISIBLE);
        findViewById(R.id.linear_search_hot).setVisibility(View.GONE);
    }

    private void showHot() {
        resultAdapter.setData(null);
        resultView.setVisibility(View.GONE);
        findViewById(R.id.linear_search_hot).setVisibility(View.VISIBLE);
    }

    /**
     * Posts the task to mHandler, created on the thread that built the activity, so the view
     * updates in handleMessage run on that thread whichever thread makes this call.
     */
    @Override
    protected void onTaskCallback(Task task) {
        Message msg = mHandler.obtainMessage();
        msg.obj = task;
        msg.sendToTarget();
    }

    /**
     * Always requests page reqPage; replies reset curPage to 1, so every call site fetches the
     * first page. Any open hint drop-down is closed first, and a pending hint reply does not reopen
     * it.
     */
    private void search(String keyWord, int reqPage) {
        isPopNeedShow = false;
        if (mHintPop != null && mHintPop.isShowing()) {
            mHintPop.dismiss();
        }
        keyword = keyWord;
        // Type 1 asks for products of type 1, 40 per page; type 2 for hotels with no city code, 40
        // per page; type 0 for hotels in the current city, 20 per page, and the hotel reply then
        // sends the product request.
        if(dataType ==1){
            ProductListTaskParam params = new ProductListTaskParam();
            params.producttype = 1;
            params.pageNo = reqPage;
            params.pageSize = 40;
            params.keyword = keyWord;

            ProductListTask task = new ProductListTask(this);
            task.param = params;
            task.type = Constant.Column.PRODUCTLIST;
            TaskManager.getInstance().addCommand(task);
        }else if(dataType ==2){
            ProductListTaskParam params = new ProductListTaskParam();
            params.pageNo =reqPage;
            params.pageSize=40;
            params.keyword =keyWord;
            params.citycode ="";

            HotelListTask task =new HotelListTask(this);
            task.type = Constant.Column.HOTELLIST;
            task.param = params;
            TaskManager.getInstance().addCommand(task);
        }else if(dataType ==0) {

            ProductListTaskParam params = new ProductListTaskParam();
            params.pageNo = reqPage;
            params.pageSize = 20;
            params.keyword = keyWord;
            // A null city code is sent as an empty string.
            params.citycode = Constant.getCitycode() == null ? "" : Constant.getCitycode() ;

            HotelListTask task =new HotelListTask(this);
            task.type = Constant.Column.HOTELLIST_SEARCH;
            task.param = params;
            TaskManager.getInstance().addCommand(task);
        }
    }

    private void showHintPop(boolean isShow) {
        if (isShow) {
            // The popup is built only once; its width is the edit box width at that moment and is
            // not updated later.
            if (mHintPop == null || !mHintPop.isShowing()) {
                if (mHintPop == null) {
                    View popView = LayoutInflater.from(this).inflate(R.layout.component_search_hint_pop, null);
                    ListView lv = (ListView) popView.findViewById(R.id.search_hint_list);
                    lv.setAdapter(hintAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String keyword = hintData.get(position);
                            // Same steps as a hot-word click: search first, then set the flag
                            // before setText so no hint request follows.
                            search(keyword, curPage);
                            quickSearch = true;
                            mEdit.setText(keyword);
                            mEdit.setSelection(mEdit.getText().length());
                        }
                    });
                    mHintPop = new PopupWindow(popView, mEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Anchors the popup just below the search box.
                mHintPop.showAsDropDown(mEdit);
            }
        } else {
            if (mHintPop != null && mHintPop.isShowing()) {
                mHintPop.dismiss();
            }
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each branch treats rspCode "0000" as success; on failure most branches show rspDesc
            // in a toast.
            Task task = (Task) msg.obj;
            if (task.type == Constant.Column.HOT_SEARCH) {
                if ("0000".equals(task.rspCode)) {
                    gridData.clear();
                    gridData.addAll((ArrayList<String>) task.resData);
                    gridAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(task.rspDesc);
                }
            } else if (task.type == Constant.Column.HINT_SEARCH) {
                if ("0000".equals(task.rspCode)) {
                    hintData.clear();
                    hintData.addAll((ArrayList<String>) task.resData);
                    hintAdapter.notifyDataSetChanged();
                    // Example: the user types "a", then presses search before the hint reply
                    // arrives; search() has set isPopNeedShow to false, so the list is refreshed
                    // but the drop-down stays closed. An empty hint list also keeps it closed.
                    showHintPop(isPopNeedShow && hintData.size() > 0);
                } else {
                    ToastUtils.showToast(task.rspDesc);
                }

            } else if (task.type == Constant.Column.PRODUCTLIST) {

                if ("0000".equals(task.rspCode)) {
                    curPage = 1;
                    ProductList data = (ProductList) task.resData;
                    // Shows the reply's own list; a failed reply leaves the earlier results on
                    // screen.
                    resultData = data.products;
                    showResult();
                } else {

                    ToastUtils.showToast(task.rspDesc);
                }

            }else if (task.type == Constant.Column.HOTELLIST) {

                if ("0000".equals(task.rspCode)) {
                    curPage =1;
                    ProductList data = (ProductList) task.resData;
                    // Utils.getDistance is applied to the hotels before they are shown.
                    Utils.getDistance(data.products);
                    resultData = data.products;

                    showResult();
                } else {

                    ToastUtils.showToast(task.rspDesc);
                }

            }else if (task.type == Constant.Column.HOTELLIST_SEARCH) {

                if ("0000".equals(task.rspCode)) {
                    ProductList data = (ProductList) task.resData;
                    Utils.getDistance(data.products);

                    // The list is reused so the product reply can append to it; after a failure it
                    // is null and the product reply starts a new one.
                    if(resultData==null){
                        resultData=new ArrayList<>();
                    }else{
                        resultData.clear();
                    }

                    resultData.addAll(data.products);
                } else {
                    ToastUtils.showToast(task.rspDesc);
                    resultData = null;
                }
                    // Sent even when the hotel request failed, so the product results still appear,
                    // without the earlier results.
                    ProductListTaskParam params = new ProductListTaskParam();
                    params.producttype = 1;
                    // Always the first page, 20 products of type 1.
                    params.pageNo = 1;
                    params.pageSize = 20;
                    // Reads the field rather than the hotel request, so a newer search() started
                    // meanwhile changes the keyword used here.
                    params.keyword = keyword;
                    ProductListTask taskProduct = new ProductListTask(SearchActivity.this);
                    taskProduct.param = params;
                    taskProduct.type = Constant.Column.PRODUCTLIST_SEARCH;
                    TaskManager.getInstance().addCommand(taskProduct);
            }else if (task.type == Constant.Column.PRODUCTLIST_SEARCH) {

                // A failed product reply shows no toast and adds nothing.
                if ("0000".equals(task.rspCode)) {
                    curPage =1;
                    ProductList data = (ProductList) task.resData;
                    // Example: 3 hotels then 5 products give 8 rows, hotels first; if the hotel
                    // request failed, only the 5 products appear.
                    if(resultData==null){
                        resultData =new ArrayList<>();
                    }
                    resultData.addAll(data.products);
                }
                // With both requests failed resultData stays null and the previous list remains
                // visible.
                if(resultData!=null){
                    showResult();
                }

            }else if (task.type == Constant.UserInfos.REFFER_CODE) {
                if ("0000".equals(task.rspCode)) {
                    ShareInfo data = (ShareInfo) task.resData;
                    // The returned ewmcontent becomes the link opened by the shared message.
                    shareWap = data.ewmcontent;
                    SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.SINA, SHARE_MEDIA.QQ};

                    // Opens the Umeng share panel limited to the four platforms above, with text
                    // and title from resources and the app logo as image.
                    new ShareAction(SearchActivity.this).setDisplayList(displaylist)

                            .withText(getResources().getString(R.string.text_share_text))
                            .withTitle(getResources().getString(R.string.text_share_title))
                            .withTargetUrl(shareWap)
                            .withMedia(new UMImage(mContext, R.drawable.logo))

                            .open();
                } else {

                    ToastUtils.showToast(task.rspDesc);
                }

            }
            // Returning false lets the Handler's own handleMessage run as well; the Handler here
            // does not override it.
            return false;
        }
    });

    /**
     * Link used by the last share panel; empty until a REFFER_CODE reply succeeds.
     */
    private String shareWap ="";

    /**
     * Simple string adapter for both the hint list and the hot-word grid; resId chooses the row
     * layout.
     */
    private class HintAdapter extends BaseAdapter {
        private ArrayList<String> datas;
        private int resId;

        public HintAdapter(ArrayList<String> datas, int resId) {
            super();
            this.datas = datas;
            this.resId = resId;
        }

        @Override
        public int getCount() {
            // A null list counts as empty rather than failing.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when given one; the row layout's root must be a TextView,
            // since the row is cast to one below.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(resId, parent, false);
            }
            ((TextView) convertView).setText(datas.get(position));
            return convertView;
        }

    }
}
