/*
 * Shows one level of filter options of mixed kinds in a single list. Each row is labelled by its
 * item's runtime type: category, plain string, area, price range or sort column. The row at index
 * select is coloured orange and the rest grey. setSelect moves the highlight and refreshes; select
 * starts at 0, so the first row is highlighted until it is set.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.bean.Area;
import com.wellarel.hotel.bean.Column;
import com.wellarel.hotel.bean.ProductCategory;
import com.wellarel.hotel.bean.Range;

import java.util.ArrayList;

/**
 * 商品列表过滤筛选适配器
 */
public class ConditionAdapter extends BaseAdapter {

	private ArrayList<?> mData;
	private Context mContext;
	private int select;

	public ConditionAdapter(Context context, ArrayList<?> aData) {
		mContext = context;
		mData = aData;
	}

	public void setSelect(int select) {
		this.select = select;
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_condition,
					null);
		}

		Object obj = mData.get(position);
		// The inflated view is cast directly, so list_item_condition must have a TextView as its
		// root.
		TextView text = (TextView) convertView;
		// 过滤条件有几个样式
		if (obj instanceof ProductCategory) {
			// 种类
			ProductCategory data = (ProductCategory) obj;
			text.setText(data.title);
		} else if (obj instanceof String) {
			// 平台
			text.setText(obj.toString());
		} else if (obj instanceof Area) {
			// 城市
			Area data = (Area) obj;
			text.setText(data.title);
		} else if (obj instanceof Range) {
			// 价格
			Range data = (Range) obj;
			// A max of "-1" marks the unbounded option, shown as 全部. Otherwise the range is shown
			// as min-max, so min 100 and max 300 show 100-300.
			if ("-1".equals(data.max)) {
				text.setText("全部");
			} else {
				text.setText(data.min + "-" + data.max);
			}
		} else if (obj instanceof Column) {
			// 排序栏目
			Column column = (Column) obj;
			text.setText(column.title);
		}

		// The colour is set on every bind because a recycled row keeps its previous colour.
		if (position == select) {
			text.setTextColor(0xFFFF7200);
		} else {
			text.setTextColor(0xFF666666);
		}
		return convertView;
	}

}
