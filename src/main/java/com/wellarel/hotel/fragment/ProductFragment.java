/*
 * Shows a product catalogue screen made of an ad banner, a category list and a subcategory grid.
 * Once the activity is created it queues a category-list task. onTaskCallback hands the finished
 * task to mHandler, so initView and the other view work run on the handler's looper thread. A
 * "0000" response builds the screen, and any other code calls reload(0). Both adapters share the
 * categorys field. Tapping a category selects it and loads that category's subcategories into the
 * grid. Tapping a subcategory, or the all button, opens ProductListActivity with a category id.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.ProductListActivity;
import com.wellarel.hotel.activity.SearchActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.ProductCategory;
import com.wellarel.hotel.bean.SecondPage;
import com.wellarel.hotel.component.AdScrollView;
import com.wellarel.hotel.component.PageStateSmallView;
import com.wellarel.hotel.component.TransformViewPager;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.CategoryListTask;
import com.wellarel.hotel.task.param.CategoryListTaskParam;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 产品类Fragment
 *
 */
public class ProductFragment extends BaseFragment{

	/** 广告滚动条 **/
	private AdScrollView mAdScrollView;

	/**
	 * Holds the ad container. The page-change listener looks up the page indicator inside it each
	 * time the page changes.
	 */
	private View mAdLayout;
	
	/**
	 * Replaced by every successful result. Both adapters and the click handlers index into it
	 * directly. It stays null until the first result arrives, so CategoryAdapter reports 0 items
	 * until then.
	 */
	private ArrayList<ProductCategory> categorys;
	
	private CategoryAdapter mAdapterCategory;
	
	private SubCategoryAdapter mAdapterSubCategory;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product, null, false);
		// A new view is built again by the next result, as initView checks mAdScrollView.
		mAdScrollView = null;
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() is non-null when a normal result is handled.
		loadCategoryList();
	}
	
	private void loadCategoryList(){
		CategoryListTaskParam param = new CategoryListTaskParam();
		param.categorytype = 1;
		param.isall = 1;
		CategoryListTask task = new CategoryListTask(this, param);
		// The type tag is what handleMessage compares with CATEGORYLIST to pick out this task's
		// result.
		task.type = Constant.Column.CATEGORYLIST;
		TaskManager.getInstance().addCommand(task);
	}

	@Override
	protected void loadData(int requestType) {
		// Every request type reloads the same category list; requestType is not used.
		loadCategoryList();
	}
	private void initView(SecondPage data) {

		// categorys is updated on every result, but the setup below runs only while mAdScrollView
		// is null, which means once per created view.
		categorys = data.categorys;
		
		// 广告栏
		if (mAdScrollView == null) {
			mAdLayout = getView().findViewById(R.id.product_ad);
			mAdScrollView = (AdScrollView) mAdLayout
					.findViewById(R.id.ad);
			mAdScrollView
					.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							PageStateSmallView stateView = (PageStateSmallView) mAdLayout
									.findViewById(R.id.ad_page_state);
							// Moves the indicator's focus to the banner's current page, so both
							// show the same page number.
							stateView.setFocus(position);
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			mAdScrollView.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The clicked ad view's tag is read as its AdParam.
					AdParam ad = (AdParam) v.getTag();
					doClickAd(ad);
				}
			});
			// Without ads, neither the banner nor the indicator gets any pages.
			if (data.ads != null) {
				mAdScrollView.addAds(data.ads, false);
				PageStateSmallView stateView = (PageStateSmallView) mAdLayout
						.findViewById(R.id.ad_page_state);
				// Gives the indicator one page per ad, starting at page 0. For example, 3 ads give
				// pages 0 to 2, with page 0 in focus.
				stateView.addPages(data.ads.size(), 0);
			}
			
			
			ListView listView = (ListView) getView().findViewById(R.id.product_category_list);
			listView.setAdapter(mAdapterCategory = new CategoryAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes categorys directly. setSelectIndex redraws the list so
					// the highlight moves, and setData then swaps the grid to that category's
					// subcategories.
					mAdapterCategory.setSelectIndex(position);
					mAdapterSubCategory.setData(categorys.get(position).subCategorys);
				}
			});
			GridView gridView = (GridView) getView().findViewById(R.id.product_subcategory_grid);
			// The first category's subcategories are shown initially, matching CategoryAdapter's
			// default select index of 0; without categories the grid stays empty.
			gridView.setAdapter(mAdapterSubCategory = new SubCategoryAdapter(
					mAdapterCategory.getCount() == 0 ? null : categorys.get(0).subCategorys));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Goes through SubCategoryAdapter.getItem, so the item comes from whatever
					// list the grid currently holds.
					ProductCategory data = (ProductCategory) parent.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(), ProductListActivity.class);
					intent.putExtra("categoryid", data.categoryId);
					startActivity(intent);
					
				}
				
			});
			
			getView().findViewById(R.id.product_btn_all).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without this guard, an empty list would still report select index 0, and
					// categorys.get(0) would throw.
					if (mAdapterCategory.getCount() == 0) {
						return;
					}
					Intent intent = new Intent(getActivity(), ProductListActivity.class);
					// Uses the selected category, which is index 0 until a category is tapped.
					intent.putExtra("categoryid", categorys.get(mAdapterCategory.getSelectIndex()).categoryId);
					startActivity(intent);
				}
			});
			
			initTitle();
			
			getView().findViewById(R.id.product_search).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SearchActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			});
			// The loading view is hidden only when the screen is first built. After a failed
			// response it stays visible.
			getView().findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onTaskCallback(Task task) {
		// Hands the task to mHandler instead of touching views here, so all view work happens on
		// the handler's thread.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			// The view is gone once the user has left the screen, so a late result is dropped.
			if (getView() == null) {
				return false;
			}
			if (task.type == Constant.Column.CATEGORYLIST) {
				// Any other code, including a null rspCode, goes to reload(0).
				if("0000".equals(task.rspCode)){
					initView((SecondPage)task.resData);
				}else{
					reload(0);
				}
			}
			return false;
		}
	});
	
	/**
	 * Reads the fragment's categorys field rather than its own copy, so getCount always reflects
	 * the last stored result.
	 */
	private class CategoryAdapter extends BaseAdapter{
		/**
		 * Starts at 0 to match the grid's initial subcategories. It is not reset when categorys
		 * changes.
		 */
		private int mSelectIndex = 0;
		public int getSelectIndex() {
			return mSelectIndex;
		}

		public void setSelectIndex(int index) {
			this.mSelectIndex = index;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return categorys == null ? 0 : categorys.size();
		}

		@Override
		public Object getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. Only a new row is inflated.
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.list_item_product_category, null);
			}
			ProductCategory data = categorys.get(position);
			TextView textview = (TextView) convertView.findViewById(R.id.item_text);
			textview.setText(data.title);
			// Both branches set the selected state, because a recycled row may still be marked
			// selected from its earlier position.
			if(position == mSelectIndex){
				textview.setSelected(true);
			}else{
				textview.setSelected(false);
			}
			return convertView;
		}
		
	}
	/**
	 * Holds the subcategory list passed in or set later. A null list shows an empty grid.
	 */
	private class SubCategoryAdapter extends BaseAdapter{
		private ArrayList<ProductCategory> mData;
		public SubCategoryAdapter(ArrayList<ProductCategory> aData) {
			mData = aData;
		}
		
		public void setData(ArrayList<ProductCategory> aData){
			mData = aData;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.gird_item_subcategory, null);
			}
			ProductCategory data = mData.get(position);
			TextView textTitle = (TextView) convertView.findViewById(R.id.gird_item_text_title);
			textTitle.setText(data.title);
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.gird_item_image_logo);
			// The logo is displayed into the row's ImageView through the shared ImageLoader, using
			// the display options from Constant.getOptions().
			ImageLoader.getInstance().displayImage(data.logo, imageView, Constant.getOptions());
			
			return convertView;
		}
		
	}
}
