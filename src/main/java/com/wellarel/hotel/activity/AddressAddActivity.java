/*
 * Shows a form for creating a delivery address or for editing one passed in under the "data"
 * extra, then sends it to the server as an update task. Province, city and area codes come from a
 * wheel picker and are kept in fields until submit. On submit, those codes and the typed text are
 * copied into mAddress. The task result comes back through onTaskCallback into mHandler. On
 * success, the server-returned id is set on mAddress and the address goes back to the caller with
 * result code 1; otherwise the server's message is shown.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AddressParam;
import com.wellarel.hotel.bean.CommonParam;
import com.wellarel.hotel.bean.Texts;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.dialog.WheelCityDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.util.Utils;

/**
 * 新增收货地址
 * 
 * 
 */
public class AddressAddActivity extends BaseActivity {

	private LoadingDialog mLoadingDialog;
	private AddressParam mAddress;//可能是输入对象，也可能用来获取用户输入的地址信息保存起来
	private WheelCityDialog mCityDialog;
	/**
	 * Codes of the chosen province, city and area; prefilled from an edited address, overwritten
	 * by each picker confirm, and copied into mAddress on submit.
	 */
	private String code_p;
	private String code_c;
	private String code_a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		// A null extra means add mode; a non-null one picks the edit title here and drives the
		// prefill in init.
		mAddress = (AddressParam) getIntent().getSerializableExtra("data");
		if (mAddress!=null) {
			initTitle(0,"修改收货地址");
		}else{
			initTitle(0,"新增收货地址");
		}
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		mLoadingDialog = new LoadingDialog(this);
		final TextView edit3 = (TextView) findViewById(R.id.address_address1);
		if (mAddress!=null) {
			EditText edit1 = (EditText) findViewById(R.id.address_name);
			EditText edit2= (EditText) findViewById(R.id.address_phone);
			EditText edit4 = (EditText) findViewById(R.id.address_address2);
			EditText edit5 = (EditText) findViewById(R.id.address_postalcode);
			edit1.setText(mAddress.name);
			edit2.setText(mAddress.phone);
			edit3.setText(mAddress.address1);
			edit4.setText(mAddress.address2);
			edit5.setText(mAddress.postalcode);
			code_p = mAddress.province;
			code_c = mAddress.city;
			code_a = mAddress.area;
			
		}else{
			// In add mode a fresh object is created so the submit handler can fill mAddress
			// without a null check.
			mAddress = new AddressParam();
		}
		edit3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is built once and reused, so its finish listener is attached only on
				// the first open.
				if (mCityDialog==null) {
					mCityDialog = new WheelCityDialog(AddressAddActivity.this);
					mCityDialog.setOnFinishClick(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The picker hands its choice over as the view's tag: three Texts for
							// province, city and area, whose ids are kept as codes and whose names
							// are joined for display.
							Texts[] texts = (Texts[]) view.getTag();
							code_p = texts[0].id;
							code_c = texts[1].id;
							code_a = texts[2].id;
							edit3.setText(texts[0].name+texts[1].name+texts[2].name);
						}
					});
				}
				mCityDialog.show();
			}
		});
		this.findViewById(R.id.address_add_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						EditText edit1 = (EditText) findViewById(R.id.address_name);
						EditText edit2 = (EditText) findViewById(R.id.address_phone);
						TextView edit3 = (TextView) findViewById(R.id.address_address1);
						EditText edit4 = (EditText) findViewById(R.id.address_address2);
						EditText edit5 = (EditText) findViewById(R.id.address_postalcode);
						String name = edit1.getText().toString();
						String phone = edit2.getText().toString();
						String address1 = edit3.getText().toString();
						String address2 = edit4.getText().toString();
						String postalcode = edit5.getText().toString();
						// Every field must be non-empty before the phone format is checked;
						// address1 is the picker's display text, so it stays empty in add mode
						// until a region is chosen.
						if ("".equals(name)||"".equals(phone)||"".equals(address1)||"".equals(address2)||"".equals(postalcode)) {
							Toast.makeText(AddressAddActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
						}else if (!Utils.isPhoneNumberValid(phone)) {
							Toast.makeText(AddressAddActivity.this, "手机号码有误，请重新输入", Toast.LENGTH_SHORT).show();
						}else {
							mLoadingDialog.show();
							mAddress.name = name;
							mAddress.address2 = address2;
							mAddress.phone = phone;
							mAddress.province = code_p;
							mAddress.city = code_c;
							mAddress.area = code_a;
							mAddress.address1 = address1;
							mAddress.postalcode = postalcode;
							// Add and edit both use the same update task type; the only difference
							// is whether mAddress started from the passed-in record.
							CommonTask task = new CommonTask(AddressAddActivity.this);
							task.type = Constant.UserInfos.UPDATESHADDRESS;
							task.param = mAddress;
							TaskManager.getInstance().addCommand(task);
						}
					}
				});

	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			
			if (task.type==Constant.UserInfos.UPDATESHADDRESS) {
				// The server's address id is written back so the caller receives a complete
				// record, whether this was an add or an edit.
				if ("0000".equals(task.rspCode)) {
					String addressid = ((CommonParam)task.resData).addressid;
					mAddress.id = addressid;
					Intent intent = new Intent();
					intent.putExtra("address", mAddress);
					AddressAddActivity.this.setResult(1, intent);
					AddressAddActivity.this.finish();
				}else{
					Toast.makeText(AddressAddActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				// The loading dialog is closed on both outcomes, but only for this task type.
				mLoadingDialog.dismiss();
			}
			
			return false;
		}
	});
	
	@Override
	protected void onTaskCallback(Task task) {
		// Task callbacks are handed to mHandler so the Toast, result and finish calls run on the
		// thread that owns the handler's looper.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

}
