/*
 * Shows one seller's page: on create it asks the server for the seller's details and keeps a
 * loading view up until the reply arrives. A successful reply, delivered through onTaskCallback
 * and mHandler, fills the header and builds three tab fragments: two product lists for the seller
 * and an HTML introduction. Only the first tab is attached at build time; switchContent attaches
 * the others when first chosen and from then on hides and shows them, moving the tab highlight
 * along. A failed reply calls reload(0).
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.SellerDetail;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.fragment.SellerDetailProductFragment;
import com.wellarel.hotel.fragment.WebViewFragment;
import com.wellarel.hotel.task.SellerDetailTask;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SellerDetailActivity extends BaseActivity {

    /**
     * These keys serve both to read this screen's intent and as argument keys for the tab
     * fragments.
     */
    public static final String INTENT_PARAM_PRODUCTTYPE = "producttype";
    public static final String INTENT_PARAM_SELLERID = "sellerid";
    public static final String INTENT_PARAM_TYPE = "type";
    public static final String INTENT_PARAM_HTML_CONTENT = "content";

    /**
     * Falls back to 1 when the intent has no product type.
     */
    private int mProductType = 1;
    /**
     * Index into mFragments of the tab now shown; switchContent uses it as the tab to hide.
     */
    private int mCurIndex = 0;

    private SellerDetail mDetail;
    private Fragment[] mFragments;
    
    private View mLoading;
    private String sellerid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored, since the screen creates and adds its tab fragments anew.
        super.onCreate(null);

        setContentView(R.layout.activity_sellerintro);

        sellerid = getIntent().getStringExtra(SellerDetailActivity.INTENT_PARAM_SELLERID);
        mProductType = getIntent().getIntExtra(SellerDetailActivity.INTENT_PARAM_PRODUCTTYPE, 1);
        
        mLoading = findViewById(R.id.loading);
        // Stays visible until initFragments has added the first tab.
        mLoading.setVisibility(View.VISIBLE);

        // Nothing else is built here; the views are filled only when the SELLER_DETAIL reply
        // succeeds.
        loadData();         
    }
	/**
	 * Needs mDetail to be set, so it is called only from the success branch of mHandler.
	 */
	private void init() {
        initTitle(0, null);
        initSearch(1);

        ImageView logo = (ImageView) findViewById(R.id.detail_seller_icon);
        ImageLoader.getInstance().displayImage(mDetail.sellerlogo, logo);
        
        TextView name = (TextView) findViewById(R.id.detail_seller_name);
        name.setText(mDetail.uname);
        
        TextView score = (TextView) findViewById(R.id.detail_seller_score);
        score.setText("评分：" + mDetail.score);

        TextView collectCount=(TextView) findViewById(R.id.detail_collect_count);	
        // The collect count is always hidden on this screen.
        collectCount.setVisibility(View.GONE);

        findViewById(R.id.detail_detail_tab0).setOnClickListener(tabClickListener);
        findViewById(R.id.detail_detail_tab1).setOnClickListener(tabClickListener);
        findViewById(R.id.detail_detail_tab2).setOnClickListener(tabClickListener);
        // Matches the first fragment, which initFragments adds.
        findViewById(R.id.detail_detail_tab0).setSelected(true);

        initFragments();
	}

	private void initFragments() {
		mFragments = new Fragment[3];
		SellerDetailProductFragment discount = new SellerDetailProductFragment();
		Bundle b1 = new Bundle();
		// Type 0 and 1 are the only difference between the first two tabs; both get the same
		// seller id and product type.
		b1.putInt(INTENT_PARAM_TYPE, 0);
		b1.putInt(INTENT_PARAM_PRODUCTTYPE, mProductType);
		b1.putString(INTENT_PARAM_SELLERID, sellerid);
		discount.setArguments(b1);
		
		SellerDetailProductFragment activities = new SellerDetailProductFragment();
		Bundle b2 = new Bundle();
		b2.putInt(INTENT_PARAM_TYPE, 1);
		b2.putInt(INTENT_PARAM_PRODUCTTYPE, mProductType);
		b2.putString(INTENT_PARAM_SELLERID, sellerid);
		activities.setArguments(b2);
	
		
		WebViewFragment intro = new WebViewFragment();
		Bundle b3 = new Bundle();
		// The introduction tab gets the seller's intro HTML instead of a seller id.
		b3.putString(INTENT_PARAM_HTML_CONTENT, mDetail.intro);
		intro.setArguments(b3);
		
		mFragments[0] = discount;
		mFragments[1] = activities;
		mFragments[2] = intro;
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Only the first tab is added now; the others are added on first switch and afterwards
		// hidden or shown, which keeps their state. The reply can arrive after the user left and
		// the state was saved, hence commitAllowingStateLoss.
		transaction.add(R.id.container, mFragments[0]).commitAllowingStateLoss();

		mLoading.setVisibility(View.GONE);
	}
	
	private void switchContent(int from, int to) {
        // Tapping the tab already shown does nothing.
        if (from != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // First visit to a tab adds its fragment; later visits only show it again, and the
            // previous tab is hidden rather than removed so it keeps its views.
            if (!mFragments[to].isAdded()) {
                transaction.hide(mFragments[from]).add(R.id.container, mFragments[to]).commit();
            } else {
                transaction.hide(mFragments[from]).show(mFragments[to]).commit();
            }
            mCurIndex = to;
            // Highlights only the tab that was switched to.
            switch (mCurIndex) {
            case 0:
                findViewById(R.id.detail_detail_tab0).setSelected(true);
                findViewById(R.id.detail_detail_tab1).setSelected(false);
                findViewById(R.id.detail_detail_tab2).setSelected(false);
                break;
            case 1:
                findViewById(R.id.detail_detail_tab0).setSelected(false);
                findViewById(R.id.detail_detail_tab1).setSelected(true);
                findViewById(R.id.detail_detail_tab2).setSelected(false);
                break;
            case 2:
                findViewById(R.id.detail_detail_tab0).setSelected(false);
                findViewById(R.id.detail_detail_tab1).setSelected(false);
                findViewById(R.id.detail_detail_tab2).setSelected(true);
                break;

            default:
                break;
            }
        }
    }
	
    /**
     * Maps each tab view to its index in mFragments.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.detail_detail_tab0:
            	switchContent(mCurIndex, 0);
                break;
            case R.id.detail_detail_tab1:
            	switchContent(mCurIndex, 1);
                break;
            case R.id.detail_detail_tab2:
            	switchContent(mCurIndex, 2);
                break;

            default:
                break;
            }
        }
    };

	@Override
	protected void onTaskCallback(Task task) {
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}

	/**
	 * A SELLER_DETAIL reply with code "0000" stores the detail and builds the page; any other code
	 * calls reload(0); replies of other types are ignored.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.Column.SELLER_DETAIL) {
				if ("0000".equals(task.rspCode)) {
					mDetail = (SellerDetail) task.resData;
					init();
				} else {
					reload(0);
				}
			}
			// False lets the Handler's own handleMessage run as well; it is not overridden here.
			return false;
		}
	});
	/**
	 * Sends the seller id read in onCreate; the reply arrives through onTaskCallback.
	 */
	@Override
	public void loadData() {
        SellerDetailTask task = new SellerDetailTask(this);
        task.type = Constant.Column.SELLER_DETAIL;
        task.param = sellerid;
        TaskManager.getInstance().addCommand(task);
	}
}
