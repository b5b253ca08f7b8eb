/*
 * Shows a centered message box, ninety percent of Config.EXACT_SCREEN_WIDTH wide and as tall as
 * its content, with one button that dismisses it. The text defaults to a fixed notice, and the
 * second constructor can replace it. The text is written into dialog_content in onCreate, so it
 * takes effect when the dialog is first shown.
 */
package com.wellarel.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Config;

public class NoticeDialog extends Dialog {
	/**
	 * Default text, kept when the one-argument constructor is used.
	 */
	private CharSequence content = "温馨提示:请在下单前拨打酒店电话询问是否还有房间可以预定！";
	public NoticeDialog(Context context) {
		super(context);
	}
	public NoticeDialog(Context context,CharSequence s) {
		super(context);
		content = s;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notice);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		// Outside touches are ignored, so the OK button is the on-screen way to close it.
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.setWindowAnimations(0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width=Config.EXACT_SCREEN_WIDTH*9/10;
		wl.height=WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity=Gravity.CENTER;
		window.setAttributes(wl);
		TextView textContent = (TextView) findViewById(R.id.dialog_content);
		textContent.setText(content);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
