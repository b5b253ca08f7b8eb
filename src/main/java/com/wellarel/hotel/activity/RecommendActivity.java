/*
 * Shows a member-referral screen for the seller id passed in the intent. onCreate wires the four
 * share buttons and requests the referral info; the reply goes through mHandler and, on success,
 * stores shareInfo, shows its telephone field as the referral code, loads its QR image and makes
 * code and image tappable. Share buttons do nothing until shareInfo is set; after that they share
 * fixed text, title and logo with shareInfo's ewmcontent as the target link.
 */
package com.wellarel.hotel.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.ShareInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.ReferCodeTask;
import com.wellarel.hotel.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecommendActivity extends BaseActivity {
	/**
	 * Null until the referral request succeeds; the share listener checks it first.
	 */
	private ShareInfo shareInfo;
	/**
	 * The text shown and copied as the referral code, taken from the reply's telephone field.
	 */
	private String recommendCode;

	/**
	 * One listener serves all four share buttons; the clicked view id picks the platform.
	 * shareInfo is only set after the referral code request succeeds, so a click before that does
	 * nothing.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (shareInfo == null) {
				return;
			}
			// The action is rebuilt on every click from the current shareInfo; only the platform
			// differs per button.
			ShareAction action = new ShareAction(RecommendActivity.this)
					.withText(getResources().getString(R.string.text_share_text))
					.withTitle(getResources().getString(R.string.text_share_title)).withTargetUrl(shareInfo.ewmcontent)
					.withMedia(new UMImage(mContext, R.drawable.logo)).setCallback(new UMShareListener() {

						@Override
						public void onResult(SHARE_MEDIA arg0) {
							ToastUtils.showToast("分享成功");
						}

						@Override
						public void onError(SHARE_MEDIA arg0, Throwable arg1) {
							ToastUtils.showToast("分享出错");
						}

						@Override
						public void onCancel(SHARE_MEDIA arg0) {
							ToastUtils.showToast("分享取消");
						}
					});

			// Picks the share platform from the tapped button's id; the four cases are the four
			// buttons given this listener in onCreate.
			switch (v.getId()) {
			case R.id.share_wxq:
				action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.share_wx:
				action.setPlatform(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.share_qq:
				action.setPlatform(SHARE_MEDIA.QQ);
				break;
			case R.id.share_wb:
				action.setPlatform(SHARE_MEDIA.SINA);
				break;
			}
			action.share();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		initTitle(0, "推荐会员");

		findViewById(R.id.share_wxq).setOnClickListener(clicklistener);
		findViewById(R.id.share_wx).setOnClickListener(clicklistener);
		findViewById(R.id.share_qq).setOnClickListener(clicklistener);
		findViewById(R.id.share_wb).setOnClickListener(clicklistener);

		// 查推荐码
		ReferCodeTask task = new ReferCodeTask(this);
		// The seller id from the intent is the request parameter; the reply comes back through
		// onTaskCallback.
		task.param = getIntent().getStringExtra("sellerid");
		task.type = Constant.UserInfos.REFFER_CODE;
		TaskManager.getInstance().addCommand(task);
	}

	public void copyCode(View v) {
		// Puts the current code on the system clipboard as plain text and confirms with a long
		// toast.
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData cd = ClipData.newPlainText("text", recommendCode);
		cm.setPrimaryClip(cd);
		Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onTaskCallback(Task task) {
		// Takes a pooled Message from the handler and sends it, so the reply is handled on the
		// main thread the handler was created on.
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.UserInfos.REFFER_CODE) {
				if ("0000".equals(task.rspCode)) {
					shareInfo = (ShareInfo) task.resData;
					recommendCode = shareInfo.telephone;

					TextView textCode = ((TextView) RecommendActivity.this.findViewById(R.id.recommend_code));
					textCode.setText(recommendCode);
					// The copy listener is attached only here, after recommendCode has a value.
					textCode.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							copyCode(v);
						}
					});

					final ImageView iv = (ImageView) RecommendActivity.this.findViewById(R.id.recommend_qrcode);
					// Loads the QR image with the shared display options; the click listener below
					// saves whatever drawable the view holds when tapped.
					ImageLoader.getInstance().displayImage(shareInfo.ewmurl, iv, Constant.getOptions());
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							saveImageToGallery(((BitmapDrawable) iv.getDrawable()).getBitmap());
							Toast.makeText(RecommendActivity.this, "图片已存放到本地相册，可到相册进行查看。", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					// On failure the reply's description is shown, and code, image and share
					// buttons stay inactive.
					Toast.makeText(RecommendActivity.this, "获取二维码失败:" + task.rspDesc, Toast.LENGTH_SHORT)
							.show();
				}
			}
			return false;
		}
	});
	
	/** 
	* 保存图片到图库 
	* @param bmp 
	*/  
	public void saveImageToGallery(Bitmap bmp) {  
		// 首先保存图片  
		File appDir = new File(Constant.getCacheRootPath());  
		// Creates the folder if it is missing; mkdir makes only the last level of the path.
		if (!appDir.exists()) {  
			appDir.mkdir();  
		}  
		// Names the file by the current time in milliseconds, so repeated saves get separate
		// files.
		String fileName = System.currentTimeMillis() + ".jpg";  
		File file = new File(appDir, fileName);  
		try {  
			FileOutputStream fos = new FileOutputStream(file);  
			// Quality 100 is the highest JPEG setting; a write error is printed and the method
			// goes on to the gallery steps.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
			fos.flush();  
			fos.close();  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  

		// 其次把文件插入到系统图库  
		try {  
			// insertImage adds the written file to the system image store with fileName as its
			// title.
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(),  
					file.getAbsolutePath(), fileName, null);  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		}  

		// 最后通知图库更新  
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));  
	}  
}
