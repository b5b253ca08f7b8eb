/*
 * Presents a full-width sheet pinned to the bottom of the screen with album, camera and cancel
 * actions. The first two actions are forwarded to listeners supplied by the caller.
 */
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
 * Bottom sheet with two actions. The album listener serves dialog_photograph and the camera
 * listener dialog_camera. Each action runs its listener if one is set, then dismisses.
 */
public class UploadPhotoDialog extends Dialog {
	/**
	 * Read at click time, so the setters work before or after the dialog is shown. A null listener
	 * means the action only dismisses.
	 */
	private View.OnClickListener mOnAlbumClickListener;
	private View.OnClickListener mOnCameraClickListener;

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
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		findViewById(R.id.dialog_photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The caller's listener receives the tapped row view and runs before the
				// dismissal.
				if(mOnAlbumClickListener != null)mOnAlbumClickListener.onClick(view);
				dismiss();
			}
		});
		findViewById(R.id.dialog_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnCameraClickListener != null)mOnCameraClickListener.onClick(view);
				dismiss();
			}
		});
		// Cancel runs no listener.
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	/**
	 * Returns this so both setters can be chained right after construction.
	 */
	public UploadPhotoDialog setOnAlbumClick(View.OnClickListener listener){
		mOnAlbumClickListener = listener;
		return this;
	}
	public UploadPhotoDialog setOnCameraClick(View.OnClickListener listener){
		mOnCameraClickListener = listener;
		return this;
	}
}
