/*
 * Collects a feedback title, body and email and sends them as one FEEDBACK task once title and
 * body are non-empty. A loading dialog stays up from sending until the reply reaches mHandler. On
 * success a toast shows and the screen closes one second later; otherwise the reply's description
 * is shown and the form stays open for another try.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;

public class FeedbackActivity extends BaseActivity {
	private LoadingDialog mLoadingDialog;
	private TextView mTextWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
	}

	private void init() {
		initTitle(0, "意见反馈");
		findViewById(R.id.feedback_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send();
			}
		});
		EditText editContent = (EditText) findViewById(R.id.feedback_content);
		editContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 500, e.g. 12/500 after twelve characters;
				// mTextWords is assigned later in init, but before any user edit can fire this.
				mTextWords.setText(s.length() + "/500");
			}
		});
		mTextWords = (TextView) findViewById(R.id.feedback_content_words);
		mLoadingDialog = new LoadingDialog(this);
	}

	private void send() {
		EditText edit_title = (EditText) findViewById(R.id.feedback_title);
		EditText edit_content = (EditText) findViewById(R.id.feedback_content);
		String text_title = edit_title.getText().toString();
		String text_content = edit_content.getText().toString();
		// The title is checked before the body, so only the first missing field is reported.
		if ("".equals(text_title)) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
		} else if ("".equals(text_content)) {
			Toast.makeText(this, "请输入你的建议", Toast.LENGTH_SHORT).show();
		} else {
			mLoadingDialog.show();
			EditText edit_email = (EditText) findViewById(R.id.feedback_email);
			CommonTask task = new CommonTask(this);
			task.type = Constant.UserInfos.FEEDBACK;
			// The email is optional and sent as typed, possibly empty.
			task.params = new Object[] { text_title, text_content, edit_email.getText().toString() };
			TaskManager.getInstance().addCommand(task);
		}
	}

	@Override
	protected void onTaskCallback(Task task) {
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.UserInfos.FEEDBACK) {
				if ("0000".equals(task.rspCode)) {
					Toast.makeText(FeedbackActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
					// finish runs 1000 ms later, after the success toast has appeared.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							FeedbackActivity.this.finish();
						}
					}, 1000);
				} else {
					Toast.makeText(FeedbackActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}
			}
			// Dismissed for every message, whatever its type or result.
			mLoadingDialog.dismiss();
			return false;
		}
	});
}
