package com.wellarel.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wellarel.hotel.R;

/**
 * Bottom sheet with two actions. listener1 serves dialog_photograph and listener2 serves
 * dialog_camera. Each action runs its listener if one is set, then dismisses.
 */
public class UploadPhotoDialog extends Dialog {
	private View.OnClickListener mOnClickListener1;
	private View.OnClickListener mOnClickListener2;

	public UploadPhotoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_upload_photo);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Spans the full width, docked to the bottom edge.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		findViewById(R.id.dialog_photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnClickListener1 != null)mOnClickListener1.onClick(view);
				dismiss();
			}
		});
		findViewById(R.id.dialog_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnClickListener2 != null)mOnClickListener2.onClick(view);
				dismiss();
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	/**
	 * Read only at click time, so it may be set before or after the dialog is shown.
	 */
	public UploadPhotoDialog setListener1(View.OnClickListener listener){
		mOnClickListener1 = listener;
		return this;
	}
	public UploadPhotoDialog setListener2(View.OnClickListener listener){
		mOnClickListener2 = listener;
		return this;
	}
}
