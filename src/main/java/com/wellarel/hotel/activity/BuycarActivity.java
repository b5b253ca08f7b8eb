/*
 * Shows the user's shopping cart and lets them check items, change quantities, delete checked
 * items and go on to order confirmation. onCreate starts a cart fetch through TaskManager. The
 * result comes back through onTaskCallback into mHandler, which fills carData and only then calls
 * initView, so the views and mAdapter exist only after a successful load. carData is shared by the
 * adapter, the click handlers and the delete path. Each item's isChecked flag decides what goes
 * into totalPrice and totalCoinreturn, which addP/subtractP and addC/subtractC update step by step
 * as selections and quantities change.
 */
package com.wellarel.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.CommonParam;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.MybuycarTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 购物车页面
 */
public class BuycarActivity extends BaseActivity{

	
	private DataAdapter mAdapter;
	private Button mBtnAll;
	private ListView mListView;
	private TextView mTextTotalPrice,mTextTotalCoin;
	private DeleteCheckedReceiver mBroadcast;
	
	/**
	 * Cart rows in display order; indexes here are the adapter positions that getView stores as
	 * view tags.
	 */
	private ArrayList<BuycarItem> carData=new ArrayList<BuycarItem>();
	
	/**
	 * Running sum of pricenow × buycount × days over the checked items, kept as a BigDecimal
	 * string so decimal prices add without binary rounding.
	 */
	private String totalPrice="0";
	private String totalCoinreturn="0";
	
	/**
	 * Mirrors whether every row is checked; the select-all button toggles it and syncSelectAll
	 * recomputes it.
	 */
	private boolean isSelectAll=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycar);
		mBroadcast=new DeleteCheckedReceiver();
		// The order screen broadcasts this action within the app to delete the checked items; the
		// receiver is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcast,new IntentFilter(Constant.Broadcast.DELETE_BUYCAR));
		initTitle(0, "购物车");
		loadData();
	}
	
	@Override
	protected void loadData() {
		MybuycarTask task=new MybuycarTask(this);
		task.type=Constant.UserInfos.GETMYBUYCAR;
		task.params=new Object[]{1,40,0,1};
		// The response arrives later through onTaskCallback; nothing here waits for it.
		TaskManager.getInstance().addCommand(task);
	}
	
	/**
	 * 初始化页面
	 */
	private void initView(){
		
		// Opens the confirmation dialog only if at least one item is checked; the loop breaks at
		// the first checked item so the dialog opens once, and nothing happens when none is
		// checked.
		findViewById(R.id.title_delete).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i=0;i<carData.size();i++){
					if(carData.get(i).isChecked){
						new WellarelAlertDialog(BuycarActivity.this).setMessage("确定要删除选择的商品吗？")
						.setOnCancelClick("取消", null)
						.setOnConfirmClick("确定", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								deleteShoppingCartData();
							}
						})
						.show();
						break;
					}
				}
				
			}
		});
		mListView=(ListView) findViewById(R.id.buycar_list);
		mListView.setAdapter(mAdapter=new DataAdapter());
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The empty-cart placeholder row yields null from getItem, so the instanceof check
				// ignores clicks on it.
				Object obj=parent.getItemAtPosition(position);
				if(obj instanceof BuycarItem){
					BuycarItem buycarItem=(BuycarItem) obj;
					// Type 1 items go through doClickList; any other type opens the hotel detail
					// page for the item's seller.
					if(buycarItem.producttype==1){
						doClickList(1, buycarItem.productId);
					}else{
						Intent intent=new Intent(mContext, HotelDetailActivity.class);
						intent.putExtra("sellerid", buycarItem.sellerid);
						startActivity(intent);
					}
				}
				
			}
		});
		
		mBtnAll=(Button) findViewById(R.id.buycar_select_all);
		mBtnAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isSelectAll=!isSelectAll;
				setAllSelect(isSelectAll);
			}
		});
		mTextTotalPrice=(TextView) findViewById(R.id.buycar_totalprice);
		mTextTotalCoin=(TextView) findViewById(R.id.buycar_coinreturn);
		
		findViewById(R.id.buycar_btn_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<BuycarItem> datas=new ArrayList<BuycarItem>();
				for(int i=0;i<carData.size();i++){
					if(carData.get(i).isChecked){
						datas.add(carData.get(i));
					}
				}
				if(datas.size()>0){
					boolean shouldBuy=true;
					// Every checked item must have the same producttype as the first; for example,
					// a type-1 item checked together with a type-2 item stops the order with a
					// toast.
					for(int i=0;i!=datas.size();i++){
						if(datas.get(0).producttype!=datas.get(i).producttype){
							shouldBuy=false;
						}
					}
					if(shouldBuy==false){
						Toast.makeText(BuycarActivity.this, "酒店用品和房间不能同时下单哦", Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent=new Intent(BuycarActivity.this,OrderConfirmActivity.class);
					intent.putExtra("prodata", datas);
					// The totals passed on are the running strings, which at this point cover
					// exactly the checked items.
					intent.putExtra("price", totalPrice);
					intent.putExtra("coinreturn", totalCoinreturn);
					intent.putExtra("producttype", datas.get(0).producttype);
					startActivity(intent);
				}else{
					Toast.makeText(BuycarActivity.this, "请先选择要购买的商品",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Everything starts checked, so after the first load the totals cover the whole cart.
		isSelectAll=true;
		setAllSelect(isSelectAll);
		findViewById(R.id.buycar_page).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
		if(carData.size()==0){
			findViewById(R.id.buycar_bottom).setVisibility(View.INVISIBLE);
			findViewById(R.id.title_delete).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.title_delete).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 全选
	 */
	private void setAllSelect(boolean isSelect){
		for(int i=0;i<carData.size();i++){
			carData.get(i).isChecked=isSelect;
		}
		mBtnAll.setSelected(isSelect);
		
		mAdapter.notifyDataSetChanged();
		
		// Rebuilds both totals from zero rather than adjusting them: selecting adds every item
		// back, and clearing leaves them at "0". For one item with pricenow "199.5", buycount 2
		// and days 3, totalPrice becomes 199.5 × 2 × 3 = "1197.0".
		totalPrice="0";
		totalCoinreturn="0";
		
		if(isSelect){
			for(int i=0;i<carData.size();i++){
				addP(carData.get(i).pricenow, carData.get(i).buycount,carData.get(i).days);
				addC(carData.get(i).coinreturn, carData.get(i).buycount,carData.get(i).days);
			}
		}
		mTextTotalPrice.setText("合计：￥"+totalPrice);
		mTextTotalCoin.setText("返现："+totalCoinreturn);
	}
	/**
	 * Sets the select-all state from the rows: false at the first unchecked item, true if none is
	 * unchecked, which includes an empty cart.
	 */
	private void syncSelectAll(){
		for(int i=0;i<carData.size();i++){
			if(!carData.get(i).isChecked){
				isSelectAll=false;
				mBtnAll.setSelected(false);
				return;
			}
		}
		isSelectAll=true;
		mBtnAll.setSelected(true);
	}
	
	/**
	 * Adds unit price × count × days to totalPrice. Unlike addC there is no catch, so a price
	 * string BigDecimal cannot parse throws NumberFormatException to the caller.
	 */
	private void addP(String price,int count,int days){
		BigDecimal current=new BigDecimal(totalPrice);
		BigDecimal unit=new BigDecimal(price);
		BigDecimal dayCount=new BigDecimal(days);
		BigDecimal itemCount=new BigDecimal(count);
		
		totalPrice=current.add(unit.multiply(itemCount).multiply(dayCount)).toString();
	}
	
	/**
	 * Inverse of addP; callers pass the same arguments they added with, so the total returns to
	 * its earlier value.
	 */
	private void subtractP(String price,int count,int days){
		BigDecimal current=new BigDecimal(totalPrice);
		BigDecimal unit=new BigDecimal(price);
		BigDecimal dayCount=new BigDecimal(days);
		BigDecimal itemCount=new BigDecimal(count);
		
		totalPrice=current.subtract(unit.multiply(itemCount).multiply(dayCount)).toString();
	}
	
	/**
	 * Same arithmetic on the cash-back total, but any parse failure is swallowed and leaves
	 * totalCoinreturn unchanged.
	 */
	private void addC(String coin,int count,int days){
		try{
			BigDecimal unit=new BigDecimal(coin);
			BigDecimal itemCount=new BigDecimal(count);
			BigDecimal dayCount=new BigDecimal(days);
			
			BigDecimal current=new BigDecimal(totalCoinreturn);
			totalCoinreturn=current.add(unit.multiply(itemCount).multiply(dayCount)).toString();
		}catch(Exception e){}
		
		
	}
	
	private void subtractC(String coin,int count,int days){
		try{
			BigDecimal unit=new BigDecimal(coin);
			BigDecimal itemCount=new BigDecimal(count);
			BigDecimal dayCount=new BigDecimal(days);
			
			BigDecimal current=new BigDecimal(totalCoinreturn);
			totalCoinreturn=current.subtract(unit.multiply(itemCount).multiply(dayCount)).toString();
		}catch(Exception e){}
	}
	
	/**
	 * Removes every checked item locally, keeps the totals in step, then asks the server to remove
	 * the same items by tag.
	 */
	private void deleteShoppingCartData(){
		int length=0;
		StringBuffer whereArgs=new StringBuffer();
		// Walks backwards so that removing index i does not shift the items still to be visited.
		for(int i=carData.size()-1;i>=0;i--){
			BuycarItem item=carData.get(i);
			if(item.isChecked){
				length++;
				whereArgs.append(carData.get(i).tag).append(",");
				carData.remove(i);
				// Each removed item was checked and so counted in the totals; subtracting it
				// avoids a full recompute.
				subtractP(item.pricenow, item.buycount,item.days);
				subtractC(item.coinreturn, item.buycount,item.days);
			}
		}
		if(length>0){
			mAdapter.notifyDataSetChanged();
			if(carData.size()==0){
				isSelectAll=false;
				mBtnAll.setSelected(false);
			}
			mTextTotalPrice.setText("合计：￥"+totalPrice);
			mTextTotalCoin.setText("返现："+totalCoinreturn);
			
			CommonTask task=new CommonTask(this);
			task.type=Constant.UserInfos.REMOVEFROMCAR;
			// substring drops the trailing comma; this is only reached when length>0, so the
			// buffer is never empty here. With tag 5 at index 0 and tag 9 at index 2, the argument
			// is "9,5".
			task.param=task.params=new Object[]{1,whereArgs.substring(0, whereArgs.length()-1)};
			TaskManager.getInstance().addCommand(task);
		}
		if(carData.size()==0){
			findViewById(R.id.buycar_bottom).setVisibility(View.INVISIBLE);
			findViewById(R.id.title_delete).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Renders carData, or a single no-data row when it is empty, and handles the check, plus and
	 * minus buttons of every row through one shared onClick.
	 */
	private class DataAdapter extends BaseAdapter implements OnClickListener{

		@Override
		public int getCount() {
			// Returns 1 for an empty cart so the placeholder row appears, and hides the dividers
			// in that case; this side effect runs on every count query.
			if(carData==null || carData.size()==0){
				mListView.setDividerHeight(0);
				return 1;
			}else{
				mListView.setDividerHeight(1);
			}
			return carData.size();
		}

		@Override
		public Object getItem(int position) {
			if(carData==null || carData.size()==0){
				return null;
			}
			return carData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 0 is the placeholder and type 1 a cart row; with getViewTypeCount at 2,
			// recycled views are only reused for the same type.
			if(carData==null || carData.size()==0){
				return 0;
			}
			return 1;
		}
		
		@Override
		public int getViewTypeCount() {
			
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			if(type==0){
				if(convertView==null){
					convertView=View.inflate(BuycarActivity.this, R.layout.component_no_data, null);
					convertView.setBackgroundResource(0);		
				}
			}else{
				// Listeners are attached once per inflated row; the position they act on comes
				// from the tags refreshed on every bind below.
				if(convertView==null){
					convertView=View.inflate(BuycarActivity.this, R.layout.list_item_buycar, null);
					ImageView imageSelect=(ImageView) convertView.findViewById(R.id.item_check);
					imageSelect.setOnClickListener(this);
					convertView.findViewById(R.id.item_buycount_add).setOnClickListener(this);
					convertView.findViewById(R.id.item_buycount_minus).setOnClickListener(this);
				}
				
				BuycarItem data=carData.get(position);
				TextView textName=(TextView) convertView.findViewById(R.id.item_text);
				TextView textPrice=(TextView) convertView.findViewById(R.id.item_text_price);
				TextView textCoinprice=(TextView) convertView.findViewById(R.id.item_text_coinprice);
				TextView textCoinreturn=(TextView) convertView.findViewById(R.id.item_text_coinreturn);
				final ImageView imageLogo=(ImageView) convertView.findViewById(R.id.item_image);
				ImageLoader.getInstance().displayImage(data.logo,imageLogo, Constant.getOptions());
				
				textName.setText(data.title);
				textPrice.setText("￥"+data.pricenow);
				textCoinprice.setText(data.coinprice);
				textCoinreturn.setText(data.coinreturn);
				
				// Only room-stay rows show check-in, check-out and night count; other rows hide
				// that block, because a recycled view may still show it.
				if(data.producttype==2){//住店费
					TextView textIndate=(TextView) convertView.findViewById(R.id.item_text_indate);
					TextView textOutdate=(TextView) convertView.findViewById(R.id.item_text_outdate);
					TextView textDays=(TextView) convertView.findViewById(R.id.item_text_days);
					
					textIndate.setText("入住："+data.indate);
					textOutdate.setText("离店："+data.outdate);
					textDays.setText("共"+data.days+"晚");
					
					convertView.findViewById(R.id.item_layout_staytime).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.item_layout_staytime).setVisibility(View.GONE);
				}
				
				
				ImageView imageSelect=(ImageView) convertView.findViewById(R.id.item_check);
				imageSelect.setSelected(data.isChecked);
				// The tags carry the current position, so the shared onClick finds the right item
				// even after the row view has been recycled.
				imageSelect.setTag(position);
				convertView.findViewById(R.id.item_buycount_add).setTag(position);
				convertView.findViewById(R.id.item_buycount_minus).setTag(position);
				
				TextView textBuyCount=(TextView) convertView.findViewById(R.id.item_buycount);
				textBuyCount.setText(data.buycount+"");
				
				
				
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Reads the position stored by getView; all three buttons share this handler and are
			// told apart by view id.
			int position=Integer.valueOf(v.getTag().toString());
			BuycarItem itemData=carData.get(position);
			if(v.getId()==R.id.item_check){
				itemData.isChecked=!itemData.isChecked;
				v.setSelected(itemData.isChecked);
				syncSelectAll();
				// Toggling moves the totals by the item's full amount in the matching direction.
				if(itemData.isChecked){
					addP(itemData.pricenow, itemData.buycount,itemData.days);
				    addC(itemData.coinreturn, itemData.buycount,itemData.days);
				}else{
					subtractP(itemData.pricenow, itemData.buycount,itemData.days);
					subtractC(itemData.coinreturn, itemData.buycount,itemData.days);
				}
				
			}else if(v.getId()==R.id.item_buycount_add){
				itemData.buycount++;
				notifyDataSetChanged();
				// Only checked items count, so one more unit adds pricenow × days once; unchecked
				// items change quantity without touching the totals.
				if(itemData.isChecked){
					addP(itemData.pricenow, 1,itemData.days);
				    addC(itemData.coinreturn, 1,itemData.days);
				}
			}else if(v.getId()==R.id.item_buycount_minus){
				// Quantity never drops below 1; at 1 the minus press changes nothing.
				if(itemData.buycount>1){
					itemData.buycount--;
					notifyDataSetChanged();
					if(itemData.isChecked){
						subtractP(itemData.pricenow, 1,itemData.days);
						subtractC(itemData.coinreturn, 1,itemData.days);
					}
				}
			}
			// The labels are refreshed after every button press, even when nothing changed.
			mTextTotalPrice.setText("合计：￥"+totalPrice);
			mTextTotalCoin.setText("返现："+totalCoinreturn);
		}
		
	}
	
	/**
	 * Processes task results passed in by onTaskCallback, branching on the task type.
	 */
	private Handler mHandler=new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Task task=(Task) msg.obj;
			if(task.type==Constant.UserInfos.GETMYBUYCAR){
				// "0000" is the response code treated as success; any other code on the cart fetch
				// calls reload(0).
				if(!"0000".equals(task.rspCode)){
					reload(0);
				}else{
					// Results are appended to carData rather than replacing it.
					carData.addAll((ArrayList<BuycarItem>) task.resData);
					
					int count=((MybuycarTask)task).pcount;
					Intent intent=new Intent(RECEIVER_SHOPPING_CART);
					intent.putExtra("count", count);
					// Sends the cart count from the response app-wide with sendBroadcast, unlike
					// the local delete broadcast.
					sendBroadcast(intent);
					
					initView();
				}
			}else if(task.type==Constant.UserInfos.REMOVEFROMCAR){
				if("0000".equals(task.rspCode)){
					// After a removal the new count is parsed from the response; a failed removal
					// broadcasts nothing, and the local list stays as already edited.
					int count=Integer.valueOf(((CommonParam)task.resData).count);
					Intent intent=new Intent(RECEIVER_SHOPPING_CART);
					intent.putExtra("count", count);
					sendBroadcast(intent);
				}
			}
			return false;
		}
	});
	
	/**
	 * Lets a delete request that arrives by broadcast reuse the same path as the title delete
	 * button.
	 */
	private class DeleteCheckedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			deleteShoppingCartData();
		}
		
	}
	
	@Override
	protected void onTaskCallback(Task task) {
		// Hands the task to mHandler, so the result is processed from its message queue rather
		// than inside the caller.
		Message msg=new Message();
		msg.obj=task;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		if(mBroadcast!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcast);
		}
		super.onDestroy();
	}
}
