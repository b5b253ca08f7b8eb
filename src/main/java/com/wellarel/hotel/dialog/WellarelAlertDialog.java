/*
 * Shows a centered alert with a message and confirm and cancel buttons, configured by chained
 * setters that each return the dialog. The constructor calls show(), which runs onCreate and
 * inflates dialog_alert. Because of that, the setters find their views as soon as the object
 * exists. Any exception from show() is caught and dropped.
 */
package com.wellarel.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wellarel.hotel.R;

public class WellarelAlertDialog extends Dialog{

	public WellarelAlertDialog(Context context) {
		super(context);
		try {
			show();
		} catch (Exception e) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		setCanceledOnTouchOutside(false);
	}
	public WellarelAlertDialog setMessage(String message){
		TextView textview = (TextView) findViewById(R.id.dialog_text);
		textview.setText(message);
		return this;
	}
	/**
	 * Sets the gravity before the text. For example, Gravity.LEFT left-aligns a long message.
	 */
	public WellarelAlertDialog setMessage(String message,int gravity){
		TextView textview = (TextView) findViewById(R.id.dialog_text);
		textview.setGravity(gravity);
		textview.setText(message);
		return this;
	}
	/**
	 * Each call replaces the button's previous handler. The dialog dismisses after the listener
	 * returns, or at once if the listener is null.
	 */
	public WellarelAlertDialog setOnConfirmClick(String text,final View.OnClickListener listener){
		Button button = (Button) findViewById(R.id.dialog_button_confirm);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onClick(view);
				}
				WellarelAlertDialog.this.dismiss();
			}
		});
		return this;
	}
	/**
	 * Same behavior as setOnConfirmClick, applied to dialog_button_cancel.
	 */
	public WellarelAlertDialog setOnCancelClick(String text,final View.OnClickListener listener){
		Button button = (Button) findViewById(R.id.dialog_button_cancel);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onClick(view);
				}
				WellarelAlertDialog.this.dismiss();
			}
		});
		return this;
	}
}
