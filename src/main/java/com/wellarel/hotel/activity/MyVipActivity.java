/*
 * Loads member statistics by queuing a MyvipTask on TaskManager. onTaskCallback forwards each
 * finished task to mHandler, which fills the count views and swaps the loading view for the
 * content. On failure it calls reload(0) and shows the response description. The two public view
 * handlers open the level detail screen or the search screen.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.MyvipTask;

public class MyVipActivity extends BaseActivity {

	/**
	 * The handler is created when the activity is constructed, so it runs on the main looper,
	 * where touching views is allowed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.UserInfos.MYVIP) {
				if ("0000".equals(task.rspCode)) {
					// The result must hold at least five strings: data[0] is the new count,
					// data[1] is the total, and data[2] to data[4] are levels 1 to 3.
					String[] data = (String[]) task.resData;
					TextView text_newcount = (TextView) findViewById(R.id.vip_newcount);
					TextView text_totalcount = (TextView) findViewById(R.id.vip_totalcount);

					TextView text_total1 = (TextView) findViewById(R.id.vip_total1);
					TextView text_total2 = (TextView) findViewById(R.id.vip_total2);
					TextView text_total3 = (TextView) findViewById(R.id.vip_total3);

					text_newcount.setText(data[0]);// 新增
					text_totalcount.setText(data[1] + "人");// 总共

					text_total1.setText(data[2] + "人");// vip1
					text_total2.setText(data[3] + "人");// vip2
					text_total3.setText(data[4] + "人");// vip3

					findViewById(R.id.vip_content).setVisibility(View.VISIBLE);
					findViewById(R.id.loading).setVisibility(View.GONE);
				} else {
					reload(0);
					Toast.makeText(MyVipActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}
			}
			// Returning false lets the handler's own handleMessage run as well, which for a plain
			// Handler does nothing.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_vip);
		initTitle(0, "我的会员");
		loadData();
	}

	@Override
	protected void loadData() {
		MyvipTask task = new MyvipTask(this);
		task.type = Constant.UserInfos.MYVIP;
		TaskManager.getInstance().addCommand(task);
	}

	public void toDetail(View v) {
		// An id other than the three level views leaves level at 0, and that 0 is sent to
		// VipDetailActivity.
		int level = 0;
		switch (v.getId()) {
		case R.id.vip_vip1:
			level = 1;
			break;
		case R.id.vip_vip2:
			level = 2;
			break;
		case R.id.vip_vip3:
			level = 3;
			break;
		}
		Intent intent = new Intent(this, VipDetailActivity.class);
		intent.putExtra("level", level);
		startActivity(intent);
	}

	public void toShare(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("from", 2);
		startActivity(intent);
	}

	@Override
	protected void onTaskCallback(Task task) {
		// The task is handed to mHandler so the views are changed on the handler's thread.
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}
}
