/*
 * Runs a sign-up screen: one button requests an SMS verification code for the entered phone
 * number, another validates the form and submits a registration request, and a tappable label
 * opens the agreement text. Both requests are queued as CommonTask objects on the TaskManager
 * singleton. Their results come back through onTaskCallback, which forwards them to a Handler.
 * That Handler also runs a once-per-second countdown that keeps the code button disabled after a
 * code is sent. On successful registration the new user is saved to the database and shared
 * preferences, a status broadcast is sent, and the app moves to MainActivity.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.CommonParam;
import com.wellarel.hotel.bean.UserInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.Utils;

public class RegisterActivity extends BaseActivity{

	private TextView mGetCode;
	private LoadingDialog mLoadingDialog;
	private String mVerifycode;
	/**
	 * Seconds shown on the code button during the countdown; it is reset to 30 when the countdown
	 * ends, so the next request starts from the full value.
	 */
	private int time = 30;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register);
		
		initTitle(0, "注册");
		
		init();
	}
	
	private void init(){
		
		// Non-cancelable, so the user cannot dismiss it while a request is pending; the Handler
		// dismisses it once a GETPHONECODE or REGIST result arrives.
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		
		mGetCode = (TextView)findViewById(R.id.register_get_verifycode);
		mGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText edit = (EditText)findViewById(R.id.register_edit_phone);
				String phone = edit.getText().toString();
				// The dialog is shown and the request queued only for a number that passes
				// Utils.isPhoneNumberValid; otherwise only a toast appears.
				if(Utils.isPhoneNumberValid(phone)){
					mLoadingDialog.show();
					CommonTask task = new CommonTask(RegisterActivity.this);
					task.type = Constant.UserInfos.GETPHONECODE;
					task.params = new Object[]{phone, 1};
					TaskManager.getInstance().addCommand(task);
				}else{
					Toast.makeText(RegisterActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EditText editph = (EditText)findViewById(R.id.register_edit_phone);
				EditText editvc = (EditText)findViewById(R.id.register_edit_verifycode);
				EditText editpwd1 = (EditText)findViewById(R.id.register_edit_pwd1);
				EditText editpwd2 = (EditText)findViewById(R.id.register_edit_pwd2);
				EditText editun = (EditText)findViewById(R.id.register_edit_username);
				EditText editrf = (EditText)findViewById(R.id.register_edit_referrer);
				
				String phone = editph.getText().toString();
				String verifycode = editvc.getText().toString();
				String pwd1 = editpwd1.getText().toString();
				String pwd2 = editpwd2.getText().toString();
				String username = editun.getText().toString();
				String referrer = editrf.getText().toString();
				CheckBox cb = (CheckBox)findViewById(R.id.register_protocol_check);
				
				//校验
				if("".equals(phone) || "".equals(verifycode) || "".equals(pwd1) || "".equals(pwd2) || "".equals(username)){
					Toast.makeText(RegisterActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The referrer is optional, but if one is entered it must itself be a valid phone
				// number.
				if( !TextUtils.isEmpty(referrer) && !Utils.isPhoneNumberValid(referrer) ){
					Toast.makeText(RegisterActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				}else if(pwd1.length() > 16 || pwd1.length() < 6){
					Toast.makeText(RegisterActivity.this, "请输入长度为6-16位的密码", Toast.LENGTH_SHORT).show();
				}else if(!pwd1.equals(pwd2)){	
					Toast.makeText(RegisterActivity.this, "输入的密码不一致", Toast.LENGTH_SHORT).show();
				}			
				else{
					if(!cb.isChecked()){
						Toast.makeText(RegisterActivity.this, "请同意使用协议", Toast.LENGTH_SHORT).show();
						return;
					}
					
					mLoadingDialog.show();
					
					CommonTask task = new CommonTask(RegisterActivity.this);
					task.type = Constant.UserInfos.REGIST;
					task.params = new Object[]{phone, verifycode, pwd1, referrer == null ? "" : referrer, username};
					
					// The username travels with the task because the callback takes the stored
					// name from task.param, while userid, phone and ut come from the response.
					task.param = username;
					TaskManager.getInstance().addCommand(task);
				}
				
			}
		});
		
		SpannableStringBuilder spanText = new SpannableStringBuilder("我已看过并同意《乐宿通》协议");
		CharacterStyle underlineSpan = new UnderlineSpan();
		CharacterStyle colorSpan = new ForegroundColorSpan(0xFF099FDE);
		// Indices 7 to 12, end exclusive, cover the five characters of the bracketed title, from
		// the opening bracket at 7 to the closing one at 11.
		spanText.setSpan(underlineSpan, 7, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spanText.setSpan(colorSpan, 7, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView protocolText = (TextView)findViewById(R.id.register_text_protocol);
		protocolText.setText(spanText);
		protocolText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(RegisterActivity.this, TextActivity.class);
				it.putExtra("page", 0);
				startActivity(it);
				
			}
		});
	}
	
	@Override
	protected void onTaskCallback(Task task) {
		// A new Message has what equal to 0, so it reaches the task branch of handleMessage, not
		// the countdown branch.
		Message msg = new Message();
		msg.obj= task;
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Each tick shows the current value and then decrements it. Starting from 30, the
			// button reads 30 down to 1. On the tick that would show 0, time drops to -1, and the
			// plain label and blue background replace the number at once, about 30 seconds after
			// the first tick.
			if(msg.what == 1){//倒计时
				mGetCode.setText("获取验证码("+time+")");
				time--;
				if(time<0){
					time = 30;
					mGetCode.setText("获取验证码");
					mGetCode.setEnabled(true);
					mGetCode.setBackgroundResource(R.drawable.bg_blue);
				}else{
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				
			}else{
				Task task = (Task)msg.obj;
				if(task.type == Constant.UserInfos.GETPHONECODE){
					if("0000".equals(task.rspCode)){
						//成功
						CommonParam cp = (CommonParam)task.resData;
						mVerifycode = cp.code;
						
						mGetCode.setEnabled(false);
						mGetCode.setBackgroundResource(R.drawable.bg_gray);
						// Starts the countdown immediately; each tick re-posts itself one second
						// later until it ends.
						mHandler.sendEmptyMessage(1);
					}else{
						Toast.makeText(RegisterActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
					}
					
					mLoadingDialog.dismiss();
				}else if(task.type == Constant.UserInfos.REGIST){
					if("0000".equals(task.rspCode)){
						// Clears the shared Task.isUTtimeout flag now that a fresh ut has been
						// received.
						Task.isUTtimeout = false;
						
						CommonParam cp = (CommonParam)task.resData;
						
						UserInfo info = new UserInfo();
						info.userid = cp.userid;
						info.telephone = cp.phone;
						info.username = (String)task.param;
						info.ut = cp.ut;
						
						DBHelper dbhelper = DBHelper.getInstance(getApplicationContext());
						dbhelper.insertUserinfo(info);
						
						SharedPreferencesUtil.setUserid(info.userid);
						SharedPreferencesUtil.setUserName((String)task.param);
						
						Intent intent = new Intent(Constant.Broadcast.UPDATE_MY_STATUS);
						intent.putExtra("from", "register");
						sendBroadcast(intent);
						
						Toast.makeText(RegisterActivity.this, "注册成功" , Toast.LENGTH_SHORT).show();
						
						Intent it = new Intent(RegisterActivity.this, MainActivity.class);
						it.putExtra("from", "register");
						startActivity(it);
						// Finishing after starting MainActivity means Back does not return to the
						// sign-up form.
						finish();
						
					}else{
						Toast.makeText(RegisterActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
					}
					
					mLoadingDialog.dismiss();
				}
			}
			return false;
		}
	});
	
	
}
