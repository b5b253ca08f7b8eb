/*
 * Lets the user pick a city from a list grouped under category titles, from a search box, or from
 * the current position. City data is parsed once from the c.json asset into categories, which
 * CityAdapter flattens into one scrolling list with a location header on top; the side bar jumps
 * to a category's title row. Typed text filters every city into a separate search list. A location
 * client fills the header with the matched city. Every selection path ends in selectCity, which
 * either returns the city to the caller or saves it to preferences, and then closes the screen.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellarel.hotel.R;
import com.wellarel.hotel.bean.CityCategory;
import com.wellarel.hotel.bean.CityInfo;
import com.wellarel.hotel.component.SideBar;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.json.JsonParser;
import com.wellarel.hotel.util.FileUtil;
import com.wellarel.hotel.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity {
	/**
	 * Each category's rows are a title followed by its cities. The field stays null if the asset
	 * cannot be read or parsed; the list is then empty and search does nothing.
	 */
	private ArrayList<CityCategory> mDataCitys;
	/**
	 * Cleared and refilled by searchCity and read directly by SearchAdapter.
	 */
	private ArrayList<CityInfo> mDataSearchs = new ArrayList<CityInfo>();
	private CityAdapter mAdapter;
	private SearchAdapter mAdapter_search;
	private TextView mTextLocCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		initTitle(0, "选择城市");

		// The client is created first but started only after init, because the location callback
		// reads mDataCitys and mTextLocCity, which init sets up.
		initLocation();
		init();

		mLocationClient.start();
	}

	private void init() {
		try {
			byte[] data = FileUtil.getInstance().readAsset(getApplicationContext(), "c.json");
			mDataCitys = (ArrayList<CityCategory>) JsonParser.parseCity(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final ListView listview = (ListView) findViewById(R.id.city_listview);
		mAdapter = new CityAdapter();

		View viewHeader = View.inflate(this, R.layout.component_location_city, null);
		mTextLocCity = (TextView) viewHeader.findViewById(R.id.location_city);
		mTextLocCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the header state: "0" after a failed fix (a tap retries), "1"
				// after a match (a tap selects the located city), and "" while locating (taps do
				// nothing). setTag stores Integer 0 or 1, whose toString matches these strings.
				String tag = v.getTag().toString();
				if("0".equals(tag)) {
					mTextLocCity.setText("定位中...");
					mTextLocCity.setTag("");
					mLocationClient.start();
				}else if("1".equals(tag)){
					selectCity(lcitycode, lcityname);
				}
			}
		});
		// The header takes list position 0, so every adapter index is shifted by one in the
		// ListView.
		listview.addHeaderView(viewHeader);
		
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for the header. Title rows return a String and the
				// header carries no item data, so only city rows pass the instanceof check.
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof CityInfo) {
					CityInfo city = (CityInfo) obj;
					selectCity(city.code, city.name);
				}
			}
		});

		SideBar sideBar = (SideBar) findViewById(R.id.city_sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = 0;
				// "#" jumps to the top, which is the location header. Example: with category A of
				// 3 rows and B of 4 rows, "B" maps to adapter index 3 and list position 4.
				if ("#".equals(s)) {
					position = 0;
				} else {
					// +1 skips the location header; a letter without a category stays -1.
					position = mAdapter.getPositionForSection(s);
					if (position != -1) {
						position++;
					}
				}

				if (position != -1) {
					listview.setSelection(position);
				}
			}
		});

		EditText edit_search = (EditText) findViewById(R.id.city_search_edit);
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text refreshes the results and shows the search list over the city
				// list. Clearing the text hides the list without emptying mDataSearchs.
				if (s.length() > 0) {
					searchCity(s.toString());
					findViewById(R.id.city_search_clear).setVisibility(View.VISIBLE);
					findViewById(R.id.city_search_listview).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.city_search_clear).setVisibility(View.INVISIBLE);
					findViewById(R.id.city_search_listview).setVisibility(View.INVISIBLE);
				}
			}
		});

		findViewById(R.id.city_search_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.city_search_edit)).setText("");
			}
		});

	}

	@Override
	protected void onTaskCallback(Task task) {
	}

	/**
	 * Each category contributes its title row at its first index, followed by its cities, so
	 * adapter positions run on across category boundaries.
	 */
	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The sum of every category's row count, titles included; 0 while mDataCitys is null.
			int count = 0;
			if (mDataCitys != null) {
				for (CityCategory category : mDataCitys) {
					count += category.getItemCount();
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if (mDataCitys != null && position >= 0 && position <= getCount()) {
				// Subtracts category sizes until the position falls inside a category. Index 0 of
				// a category is its title String, and later indexes are CityInfo. Example: with
				// sizes 3 and 4, position 5 gives the second category, index 2.
				int categoryFirstIndex = 0;
				for (CityCategory category : mDataCitys) {
					int size = category.getItemCount();
					int categoryIndex = position - categoryFirstIndex;
					if (categoryIndex < size) {
						return category.getItem(categoryIndex);
					}
					categoryFirstIndex += size;
				}
			}
			return null;
		}

		@Override
		public int getItemViewType(int position) {
			if (mDataCitys != null && position >= 0 && position <= getCount()) {
				// A row is a title (type 0) exactly when it is the first index of some category.
				// With sizes 3 and 4, positions 0 and 3 are titles and the rest are type 1.
				int categoryFirstIndex = 0;
				for (CityCategory category : mDataCitys) {
					int size = category.getItemCount();
					int categoryIndex = position - categoryFirstIndex;
					if (categoryIndex == 0) {
						return 0;
					}
					categoryFirstIndex += size;
				}
			}
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			// Two types let the ListView recycle title views and city views separately, so the
			// casts in getView always get the right layout.
			return 2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemViewType = getItemViewType(position);
			switch (itemViewType) {
			case 0: {
				if (convertView == null) {
					convertView = View.inflate(CityActivity.this, R.layout.list_item_city_header, null);
				}
				TextView textView = (TextView) convertView;
				String itemValue = (String) getItem(position);
				textView.setText(itemValue);
			}
				break;
			case 1: {
				if (convertView == null) {
					convertView = View.inflate(CityActivity.this, R.layout.list_item_city, null);
				}
				CityInfo city = (CityInfo) getItem(position);
				TextView textview = (TextView) convertView.findViewById(R.id.item_text_city);
				textview.setText(city.name);
				// The last city of a category hides its divider line. Views are recycled, so the
				// else branch must restore the line for other rows.
				if (city.last) {
					convertView.findViewById(R.id.item_text_city_line).setVisibility(View.INVISIBLE);
				} else {
					convertView.findViewById(R.id.item_text_city_line).setVisibility(View.VISIBLE);
				}
			}
				break;
			}
			return convertView;
		}

		/**
		 * Scans categories by name and returns the adapter index of the matching category's title
		 * row, or -1 when no category has that name.
		 */
		protected int getPositionForSection(String section) {
			int categoryFirstIndex = 0;
			for (CityCategory category : mDataCitys) {
				int size = category.getItemCount();
				String sortStr = category.getCategoryName();
				if (sortStr.equals(section)) {
					return categoryFirstIndex;
				} else {
					categoryFirstIndex += size;
				}
			}
			return -1;
		}
	}

	private class SearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataSearchs.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataSearchs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CityActivity.this, R.layout.list_item_city, null);
			}

			CityInfo city = (CityInfo) getItem(position);
			TextView textview = (TextView) convertView.findViewById(R.id.item_text_city);
			textview.setText(city.name);
			return convertView;
		}
	}

	/**
	 * Case-sensitive substring match over every city in every category; matches are collected in
	 * category order.
	 */
	private void searchCity(String keyword) {
		if (mDataCitys == null) {
			return;
		}

		mDataSearchs.clear();
		for (int i = 0; i < mDataCitys.size(); i++) {
			List<CityInfo> info = mDataCitys.get(i).getItem();
			for (int j = 0; j < info.size(); j++) {
				if (info.get(j).name.contains(keyword)) {
					mDataSearchs.add(info.get(j));
				}
			}
		}

		// The search ListView gets its listener and adapter on the first search only; later
		// searches just notify the existing adapter.
		if (mAdapter_search == null) {
			ListView listview = (ListView) findViewById(R.id.city_search_listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object obj = parent.getItemAtPosition(position);
					if (obj instanceof CityInfo) {
						CityInfo city = (CityInfo) obj;
						selectCity(city.code, city.name);
					}
				}
			});
			mAdapter_search = new SearchAdapter();
			listview.setAdapter(mAdapter_search);
		} else {
			mAdapter_search.notifyDataSetChanged();
		}
	}

	// 定位开始
	private LocationClient mLocationClient = null;
	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS and network fixes are used; any other location type counts as a failure.
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
				SharedPreferencesUtil.setLatitude((float) location.getLatitude());
				SharedPreferencesUtil.setLongitude((float) location.getLongitude());
				String lcity = location.getCity();

				// A city matches when its name appears inside the reported city name, and the last
				// match in category order wins.
				for (int i = 0; i < mDataCitys.size(); i++) {
					List<CityInfo> datas = mDataCitys.get(i).getItem();
					for (int j = 0; j < datas.size(); j++) {
						if (lcity.contains(datas.get(j).name)) {
							lcityname = datas.get(j).name;
							lcitycode = datas.get(j).code;
						}
					}
				}
				if (lcityname == null) {
					locatefail();
				} else {
					// The label shows the full name reported by the location service, while a tap
					// selects using the matched code and name.
					mTextLocCity.setText(lcity);
					mTextLocCity.setTag(1);
				}
			} else {
				locatefail();
			}
			// Each start yields one result: the client stops after every callback, and a retry tap
			// starts it again.
			mLocationClient.stop();
		}

	};

	// 定位选择城市
	private String lcityname, lcitycode;

	// 初始化定位
	private void initLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mLocationListener);

		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		mOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		mOption.setOpenGps(true);
		mOption.setIsNeedAddress(true);// 需要地址信息
		mLocationClient.setLocOption(mOption);
	}

	/**
	 * Tag 0 makes the header click listener treat the next tap as a retry.
	 */
	private void locatefail() {
		mTextLocCity.setText("定位失败，请点击重试");
		mTextLocCity.setTag(0);
	}

	// 停止定位
	private void stopLocation() {
		// Nulling the client after unregistering and stopping it makes a second call do nothing.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	private void selectCity(String code, String name) {
		// Callers that pass from="special" get the code and name back as extras with result code
		// 2. Otherwise the choice is saved as code and name joined by "_" (code "c" with name "n"
		// gives "c_n") with result code 1. The screen closes in both cases.
		if ("special".equals(getIntent().getStringExtra("from"))) {
			Intent data = new Intent();
			data.putExtra("code", code);
			data.putExtra("name", name);
			setResult(2, data);
		} else {
			SharedPreferencesUtil.setCity(code + "_" + name);
			setResult(1);
		}
		finish();
	}

}
