/*
 * Shows a right-aligned, full-height two-level picker: a list of categories and, for the tapped
 * category, a second list of options. Two index arrays, one slot per category, hold the option
 * chosen in the second list. secondColumnIndexsTmp is edited while the dialog is open, and
 * secondColumnIndexs keeps the last confirmed state. The confirm button reports the working
 * indices and marks the dismissal as a commit. Every other dismissal copies the confirmed indices
 * back and reports a cancel through OnSelectListener.
 */
package com.wellarel.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.FilterFirstAdapter;
import com.wellarel.hotel.adapter.FilterSecondAdapter;
import com.wellarel.hotel.base.Config;

public class FilterDialog extends Dialog{
	private Context mContext;
	private String[] filter_category_one;
	/**
	 * Confirmed option index per category, parallel to filter_category_one; both index arrays
	 * start at zero for every category.
	 */
	private int[] secondColumnIndexs;
	private int[] secondColumnIndexsTmp;
	/**
	 * The category whose second list is open. The first list sets it and the second list reads it
	 * when an option is tapped.
	 */
	private int oneColumnIndex;
	private OnSelectListener mOnSelectListener;
	private FilterFirstAdapter mAdapterOne;
	private FilterSecondAdapter mAdapterSecond;
	/**
	 * Only the confirm button sets this. The dismiss listener reads and clears it to tell a commit
	 * from a cancel.
	 */
	private boolean confirm;
	
	public FilterDialog(Context context,String[] categorys) {
		super(context);
		mContext = context;
		filter_category_one = categorys;
		secondColumnIndexs = new int[categorys.length];
		secondColumnIndexsTmp = new int[categorys.length];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_filter);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setWindowAnimations(0);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Ninety percent of Config.EXACT_SCREEN_WIDTH in integer math, so a width of 1080 gives
		// 972.
		wl.width=Config.EXACT_SCREEN_WIDTH*9/10;
		wl.height=WindowManager.LayoutParams.MATCH_PARENT;
		wl.gravity=Gravity.TOP|Gravity.RIGHT;
		window.setAttributes(wl);
		
		ListView listview_one = (ListView) findViewById(R.id.filter_first);
		mAdapterOne = new FilterFirstAdapter(mContext, filter_category_one);
		listview_one.setAdapter(mAdapterOne);
		listview_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				findViewById(R.id.filter_first_layout).setVisibility(View.GONE);
				findViewById(R.id.filter_second_layout).setVisibility(View.VISIBLE);
				String s = parent.getItemAtPosition(position).toString();
				TextView textTitle = (TextView) findViewById(R.id.dialog_second_title);
				textTitle.setText(s);
				if (mOnSelectListener != null) {
					// Passes the working index, not the confirmed one, so reopening a category
					// shows the option picked earlier while the dialog was open.
					mOnSelectListener.onNext(mAdapterSecond, position, secondColumnIndexsTmp[position]);
				}
				// Stored after onNext so the second list's click handler knows which category slot
				// to update.
				oneColumnIndex = position;
			}
		});
		ListView listview_second = (ListView) findViewById(R.id.filter_second);
		// Created with null data. This dialog only hands it to onNext, so its rows come from the
		// listener.
		mAdapterSecond = new FilterSecondAdapter(mContext, null);
		listview_second.setAdapter(mAdapterSecond);
		listview_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				secondColumnIndexsTmp[oneColumnIndex] = position;
				// Shows the picked option's label beside its category, using the tag the second
				// adapter set on the row view.
				mAdapterOne.setSelectData(oneColumnIndex, view.getTag().toString());
				findViewById(R.id.filter_first_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.filter_second_layout).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		findViewById(R.id.dialog_btn_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Must be set before dismiss(), because the dismiss listener reads it to decide
				// whether to commit.
				confirm = true;
				if (mOnSelectListener != null) {
					// Hands over the working array itself, not a copy.
					mOnSelectListener.onFinish(secondColumnIndexsTmp);
				}
				dismiss();
			}
		});
		findViewById(R.id.dialog_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.filter_first_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.filter_second_layout).setVisibility(View.GONE);
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(confirm){
					for(int i=0;i<secondColumnIndexs.length;i++){
						secondColumnIndexs[i] = secondColumnIndexsTmp[i];
					}
					confirm = false;
					return;
				}
				// Any dismissal that did not come from confirm discards the edits made since the
				// last commit.
				for(int i=0;i<secondColumnIndexs.length;i++){
					secondColumnIndexsTmp[i] = secondColumnIndexs[i];
				}
				if (mOnSelectListener != null) {
					// The first adapter is passed along with the confirmed indices because its
					// labels may still show picks that were not confirmed.
					mOnSelectListener.onCancel(mAdapterOne, secondColumnIndexs);
				}
			}
		});
	}
	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}
	
	public interface OnSelectListener{
		void onNext(FilterSecondAdapter adapter,int indexOne,int indexSecond);
		void onFinish(int[] columnIndexs);
		void onCancel(FilterFirstAdapter adapter,int[] columnIndexs);
	}
}
