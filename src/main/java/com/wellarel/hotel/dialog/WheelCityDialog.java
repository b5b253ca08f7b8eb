/*
 * Shows a bottom sheet with three linked wheels for province, city and area, read from the asset
 * a.json into a Pca by JsonParser.parseArea. Pca.provinces is an array, citys maps a province id
 * to its cities, and areas maps a city id to its areas. Each lower wheel is therefore derived from
 * the current item of the wheel above it. The constructor calls show(), which runs onCreate, so
 * setOnFinishClick can find its button right after construction. Finishing tags the button with
 * the three chosen Texts and passes it to the listener.
 */
package com.wellarel.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wellarel.hotel.R;
import com.wellarel.hotel.bean.Pca;
import com.wellarel.hotel.bean.Texts;
import com.wellarel.hotel.component.wheelview.AbstractWheelTextAdapter;
import com.wellarel.hotel.component.wheelview.OnWheelScrollListener;
import com.wellarel.hotel.component.wheelview.WheelView;
import com.wellarel.hotel.json.JsonParser;
import com.wellarel.hotel.util.FileUtil;

public class WheelCityDialog extends Dialog{
	private WheelView mWheelViewP;
	private WheelView mWheelViewC;
	private WheelView mWheelViewA;
	private Pca mPca;
	/**
	 * Adapters for the city and area wheels are kept so their data can be swapped when an upper
	 * wheel stops. The province wheel's adapter never changes.
	 */
	private CountryAdapter mAdapterC;
	private CountryAdapter mAdapterA;

	public WheelCityDialog(Context context) {
		super(context);
		try {
			show();
		} catch (Exception e) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_wheel_cities);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		setCanceledOnTouchOutside(false);
		
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		try {
			
			// Any failure while reading or parsing the asset, or while wiring the wheels, is
			// printed and ends onCreate early. The cancel button is already bound by then.
			byte[] data = FileUtil.getInstance().readAsset(getContext(), "a.json");
			mPca = (Pca) JsonParser.parseArea(data);
			
			mWheelViewP = (WheelView) findViewById(R.id.wheelcity_p);
			mWheelViewP.setVisibleItems(3);
			mWheelViewP.setViewAdapter(new CountryAdapter(getContext(), mPca.provinces));
	
			mWheelViewC = (WheelView) findViewById(R.id.wheelcity_c);
			mWheelViewA = (WheelView) findViewById(R.id.wheelcity_a);
			
			// The initial state matches item 0 of each upper wheel: the cities of the first
			// province and the areas of that province's first city.
			mWheelViewC.setViewAdapter(mAdapterC = new CountryAdapter(getContext(), mPca.citys.get(mPca.provinces[0].id)));
			mWheelViewA.setViewAdapter(mAdapterA = new CountryAdapter(getContext(), mPca.areas.get(mPca.citys.get(mPca.provinces[0].id)[0].id)));
			mWheelViewP.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {}
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// For example, stopping on province 2 loads citys.get(provinces[2].id) and
					// resets the city wheel to 0. It then loads the areas of the first city in
					// that list.
					updateCities(mWheelViewC, wheel.getCurrentItem());
					updateAreas(mWheelViewA, wheel.getCurrentItem(), 0);
				}
			});
			mWheelViewC.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {}
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// Reads the province wheel's current item so the area lookup goes through the
					// same province the city wheel shows.
					updateAreas(mWheelViewA, mWheelViewP.getCurrentItem(), wheel.getCurrentItem());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public WheelCityDialog setOnFinishClick(final View.OnClickListener listener){
		findViewById(R.id.dialog_btn_finish).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(listener != null){
					int indexp = mWheelViewP.getCurrentItem();
					int indexc = mWheelViewC.getCurrentItem();
					int indexa = mWheelViewA.getCurrentItem();
					// Resolves each index through the same maps that filled the wheels, giving
					// province, city and area in that order.
					Texts[] data = new Texts[]{mPca.provinces[indexp],mPca.citys.get(mPca.provinces[indexp].id)[indexc],mPca.areas.get(mPca.citys.get(mPca.provinces[indexp].id)[indexc].id)[indexa]};
					v.setTag(data);
					listener.onClick(v);
				}
				// Dismisses even when the listener is null, without reading the wheels.
				dismiss();
			}
		});
		return this;
	}
	/**
	 * Always updates mAdapterC. The view argument only has its position reset to 0, so the index
	 * stays inside the new, possibly shorter list.
	 */
	private void updateCities(WheelView view,int index){
		mAdapterC.setData(mPca.citys.get(mPca.provinces[index].id));
		view.setCurrentItem(0);
	}
	private void updateAreas(WheelView view,int provinceIndex,int cityIndex){
		mAdapterA.setData(mPca.areas.get(mPca.citys.get(mPca.provinces[provinceIndex].id)[cityIndex].id));
		view.setCurrentItem(0);
	}

	private class CountryAdapter extends AbstractWheelTextAdapter{
		private Texts[] countries;
		/**
		 * Swapping the array and firing the invalidation lets the wheel redraw with the new items
		 * and count.
		 */
		public void setData(Texts[] aData){
			countries = aData;
			notifyDataInvalidatedEvent();
		}
		protected CountryAdapter(Context context,Texts[] aData){
			super(context, R.layout.list_item_wheel, 0);
			setItemTextResource(R.id.item_name);
			countries = aData;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		@Override
		public int getItemsCount() {
			// The wheel's item count comes straight from the current array.
			return countries.length;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return countries[index].name;
		}
	}
}
