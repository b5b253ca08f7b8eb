/*
 * Shows a borderless loading view from component_loading_layout2 on a transparent background. The
 * three-argument constructor applies the given theme.
 */
package com.wellarel.hotel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.wellarel.hotel.R;

/**
 * 正在加载Dialog
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, int theme, int width) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.component_loading_layout2);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
	}
}
