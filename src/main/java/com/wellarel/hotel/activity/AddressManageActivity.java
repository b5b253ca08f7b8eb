/*
 * Lists the user's delivery addresses and lets each row be deleted, edited or toggled as default;
 * the list is fetched by a task on create. The page stays on its loading view until the list
 * arrives; initView then binds the adapter and reveals the page, while a failed fetch calls
 * reload(0). Row buttons carry their position as a tag, which the adapter stores as mOperateIndex.
 * doClick and the later server reply both act on that same index. When opened from order
 * confirmation, tapping a row returns that address with result code 1. Add and edit go to
 * AddressAddActivity, and the address it returns is appended or replaces the operated row.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AddressParam;
import com.wellarel.hotel.bean.Shaddress;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.AddressListTask;
import com.wellarel.hotel.task.CommonTask;

import java.util.ArrayList;

/**
 * 地址管理页面
 * 
 * 
 */
public class AddressManageActivity extends BaseActivity {

	private LoadingDialog mLoadingDialog;
	private AddressManageAdapter mAdapter;
	private ArrayList<AddressParam> mData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		initTitle(0,"收货地址管理");
		loadData();
	}
	
	/**
	 * 请求地址列表数据
	 */
	@Override
	protected void loadData() {
		AddressListTask task = new AddressListTask(this);
		task.type = Constant.UserInfos.SHADDRESSLIST;
		task.params=new Object[] { 0, 0, 0 };
		TaskManager.getInstance().addCommand(task);
	}
	
	/**
	 * 初始化
	 */
	private void initView(ArrayList<AddressParam> data){
		mLoadingDialog = new LoadingDialog(this);
		mData = data;
		ListView listview = (ListView) findViewById(R.id.address_list);
		mAdapter = new AddressManageAdapter();
		listview.setAdapter(mAdapter);
		// Row selection is wired only when the caller passed from=orderconfirm; elsewhere rows
		// respond only through their buttons.
		if ("orderconfirm".equals(getIntent().getStringExtra("from"))) {//来自订单确认页
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View arg1, int position,
						long arg3) {
					Intent intent = new Intent();
					AddressParam address = (AddressParam) adapter.getAdapter().getItem(position);
					intent.putExtra("data", address);
					AddressManageActivity.this.setResult(1, intent);
					AddressManageActivity.this.finish();
				}
			});
		}
		
		this.findViewById(R.id.address_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(AddressManageActivity.this,AddressAddActivity.class);
						AddressManageActivity.this.startActivityForResult(intent,0);
					}
				});
		// The page is revealed only after data arrives, so the loading view covers it until then.
		findViewById(R.id.address_manage_page).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
		
	}
	
	/**
	 * 绑定列表数据
	 */
	private class AddressManageAdapter extends BaseAdapter implements View.OnClickListener{

		/**
		 * Set in onClick from the tapped button's tag before doClick runs; getOperateItem,
		 * deleteData and updateData all read it.
		 */
		private int mOperateIndex;//正在操作的item

		/**
		 * 添加新增数据
		 */
		public void addData(AddressParam aParam) {
			// The initial fetch may have supplied no list, so one is created here to let an add
			// still work.
			if (mData == null) {
				mData = new ArrayList<AddressParam>();
			}
			mData.add(aParam);
			notifyDataSetChanged();
		}
		/**
		 * 删除某项数据
		 */
		public void deleteData() {
			// The size check skips removal on an empty list; the view is refreshed either way.
			if (mData.size() > 0) {
				mData.remove(mOperateIndex);
			}
			notifyDataSetChanged();
		}
		/**
		 * 更新某项列表数据
		 */
		public void updateData(AddressParam aParam){
			mData.set(mOperateIndex, aParam);
			notifyDataSetChanged();
		}
		/**
		 * 获取正在操作的item对象
		 */
		public AddressParam getOperateItem(){
			return mData.get(mOperateIndex);
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a missing or empty list instead of indexing into it.
			return mData == null || mData.size() == 0 ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// Listeners are attached only when a row is inflated, and recycled views keep them.
			// The tags below are reset on every bind, so a click reports the row currently shown.
			if (view == null) {
				view = View.inflate(AddressManageActivity.this, R.layout.list_item_address, null);
				view.findViewById(R.id.item_btn_delete).setOnClickListener(this);
				view.findViewById(R.id.item_btn_edit).setOnClickListener(this);
				view.findViewById(R.id.item_check_default).setOnClickListener(this);
			}
			AddressParam aParam = mData.get(position);
			TextView text1 = (TextView) view.findViewById(R.id.item_text);
			text1.setText(aParam.name);
			TextView text2 = (TextView) view.findViewById(R.id.item_text_phone);
			text2.setText(aParam.phone);
			TextView text3 = (TextView) view.findViewById(R.id.item_text_address);
			text3.setText(aParam.address1+aParam.address2);
			Button btn3 = (Button) view.findViewById(R.id.item_check_default);
			// A value of 0 shows the unchecked icon; any other value is drawn as the default.
			if (aParam._default==0) {
				btn3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off,
						0, 0, 0);
			}else{
				btn3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on,
						0, 0, 0);
			}
			btn3.setTag(position);
			Button btn1 = (Button) view.findViewById(R.id.item_btn_delete);
			btn1.setTag(position);
			Button btn2 = (Button) view.findViewById(R.id.item_btn_edit);
			btn2.setTag(position);
			return view;
		}
		
		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView, so toString plus parseInt recovers
			// it.
			mOperateIndex = Integer.parseInt(v.getTag().toString());
			doClick(v);
		}
	}
	
	
	/**
	 * item中button的点击处理
	 */
	private void doClick(View v){
		// Read before branching, because all three actions work on the row chosen in onClick.
		AddressParam address = mAdapter.getOperateItem();
		if (v.getId()==R.id.item_btn_delete) {
			mLoadingDialog.show();
			CommonTask task = new CommonTask(AddressManageActivity.this);
			task.type = Constant.UserInfos.DELETESHADDRESS;
			task.param = address.id;
			TaskManager.getInstance().addCommand(task);
		}else if(v.getId()==R.id.item_btn_edit){
			Intent i = new Intent(this, AddressAddActivity.class);
			i.putExtra("data", address);
			// Request code 1 marks an edit, so onActivityResult replaces the operated row rather
			// than appending.
			startActivityForResult(i,1);
		}else if(v.getId()==R.id.item_check_default){
			mLoadingDialog.show();
			int d = address._default==0?1:0;//反转默认标志
			// A copy carrying the flipped flag is sent, so the listed item keeps its current flag
			// until the server confirms; mHandler then applies the change locally.
			AddressParam ad = new AddressParam();
			ad.id = address.id;
			ad.name = address.name;
			ad.address2 = address.address2;
			ad.phone = address.phone;
			ad._default = d;
			ad.province = address.province;
			ad.city = address.city;
			ad.area = address.area;
			ad.address1 = address.address1;
			ad.postalcode = address.postalcode;
			CommonTask task = new CommonTask(AddressManageActivity.this);
			task.type = Constant.UserInfos.UPDATESHADDRESS;
			task.param = ad;
			TaskManager.getInstance().addCommand(task);
		}
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type==Constant.UserInfos.SHADDRESSLIST) {
				if ("0000".equals(task.rspCode)) {
					Shaddress shaddress = (Shaddress) task.resData;
					// On success the fetched list goes to initView, which creates the adapter and
					// loading dialog used by the later handlers.
					initView(shaddress.addresses);
				}else{
					reload(0);
				}
			}else if (task.type==Constant.UserInfos.UPDATESHADDRESS) {
				if ("0000".equals(task.rspCode)) {
					AddressParam aParam = mAdapter.getOperateItem();
					// A row that was not default becomes the sole default by clearing every row
					// first. For example, if row 0 was default and row 1 is toggled, row 0 drops
					// to 0 and row 1 becomes 1.
					if (aParam._default==0) {
						for (int i = 0; i < mData.size(); i++) {
							mData.get(i)._default = 0;
						}
						aParam._default = 1;
					}else{
						// Toggling the current default off leaves no row flagged.
						aParam._default = 0;
					}
					mAdapter.updateData(aParam);
				}else{
					Toast.makeText(AddressManageActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				mLoadingDialog.dismiss();
			}else if (task.type==Constant.UserInfos.DELETESHADDRESS) {
				if ("0000".equals(task.rspCode)) {
					// Removes the row at mOperateIndex, the one whose delete request this reply
					// answers.
					mAdapter.deleteData();
				}else{
					Toast.makeText(AddressManageActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				mLoadingDialog.dismiss();
			}
			return false;
		}
	});
	
	@Override
	protected void onTaskCallback(Task task) {
		// Moves the task result onto mHandler so list and dialog updates run on its looper thread.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is what AddressAddActivity sets on success. Request 0 is an add and
		// request 1 is an edit; any other outcome leaves the list untouched.
		if (resultCode==1) {
			if (requestCode==0) {
				AddressParam address = (AddressParam) data.getSerializableExtra("address");
				mAdapter.addData(address);
			}else if (requestCode==1) {
				AddressParam address = (AddressParam) data.getSerializableExtra("address");
				mAdapter.updateData(address);
			}
		}
	}

}
