/*
 * Lets the user edit their profile. It loads the stored user info from DBHelper and shows the
 * nickname (or username), referrer, phone, avatar, sex and birth date. A new avatar comes from the
 * camera or the gallery: the image is resolved to a file path and uploaded with an
 * UploadPhotoTask, and the returned URL replaces imgPath. The confirm button sends imgPath,
 * nickname, sex and birth in a CommonTask, and only while imgPath is non-empty. Task results reach
 * onTaskCallback, which posts them to mHandler. handleMessage then updates the screen, and on a
 * successful save it writes the values to the local database, broadcasts UPDATE_MY_INFO and
 * finishes.
 */
package com.wellarel.hotel.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.UploadPhotoResult;
import com.wellarel.hotel.bean.UserInfo;
import com.wellarel.hotel.component.RoundImageView;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.dialog.UploadPhotoDialog;
import com.wellarel.hotel.dialog.YMDDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.UploadPhotoTask;
import com.wellarel.hotel.util.CommonUtils;
import com.wellarel.hotel.util.FileUtil;
import com.wellarel.hotel.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class UserDetailActivity extends BaseActivity {

    /** 用户昵称 */
    private TextView nameText;

    /** 用户头像 */
    private RoundImageView headImage;

    /** 头像图片地址 */
    private String imgPath;

    /** 选中性别 1：男 2：女 */
    private int sex;

    /** 加载条 */
    private LoadingDialog mLoadingDialog;

    /** 出生日期 yyyy-MM-dd */
    private String birth = "";

    /** 拍照输出的图片uri */
    private Uri mUri;

    /** 昵称 */
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        initTitle(0, "修改基本资料");
        // Must run after setContentView, because init looks up every view with findViewById.
        init();
    }

    private void init() {
        // The stored UserInfo is read once here. From then on imgPath, nickname, sex and birth are
        // the working copy that the save sends and writes back.
        UserInfo userInfo = DBHelper.getInstance(getApplicationContext()).getUserinfo();
        mLoadingDialog = new LoadingDialog(this);
        nameText = (TextView) findViewById(R.id.user_name);
        headImage = (RoundImageView) findViewById(R.id.user_head_pic);
        // This value is replaced on save by whatever the name field holds, and the name field
        // starts out showing it (the username while no nickname is set).
        nickname = userInfo.nickname;
        imgPath = userInfo.logo;
        // While the image loads, or when imgPath is empty, the default head drawable is shown, and
        // the loaded image is cached in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_head_default)
                .showImageForEmptyUri(R.drawable.ic_head_default)
                .cacheInMemory(true).cacheOnDisc(true).build();
        nameText.setText(TextUtils.isEmpty(nickname) ? userInfo.username : nickname);
        TextView tv_reffer = (TextView) findViewById(R.id.reffer_name);
        String referrer;
        // When reffer is empty the referrer's phone is shown instead, so the field shows a name if
        // there is one and a number otherwise.
        if (TextUtils.isEmpty(userInfo.reffer)) {
            referrer = userInfo.refferTel;
        } else {
            referrer = userInfo.reffer;
        }
        tv_reffer.setText(referrer);
        ImageLoader.getInstance().displayImage(imgPath, headImage, options);

        TextView userPhone = (TextView) findViewById(R.id.user_phone);
        userPhone.setText(DBHelper.getInstance(mContext).getMyPhone());
        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUploadPhotoDialog();
            }
        });
        // Any stored sex other than 2, including an unset 0, is treated as male and checks the
        // male button, so sex starts as 1 or 2.
        if (userInfo.sex == 2) {
            sex = 2;
            RadioButton rb = (RadioButton) findViewById(R.id.user_radioFemale);
            rb.setChecked(true);
        } else {
            sex = 1;
            RadioButton rb = (RadioButton) findViewById(R.id.user_radioMale);
            rb.setChecked(true);
        }
        birth = userInfo.borndate;
        // The date views are filled only for a non-empty birth. A null birth stays null here and
        // is sent as "" on save.
        if (birth != null && !"".equals(birth)) {
            updateBorndate();
        }
        findViewById(R.id.user_birth).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog opens on the current birth. The finish view's tag carries the chosen
                // date as a string, which updateBorndate expects as year-month-day split by "-".
                YMDDialog dialog = new YMDDialog(UserDetailActivity.this, birth);
                dialog.setOnFinishClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        birth = v.getTag().toString();
                        updateBorndate();
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.user_confirm_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nickname = nameText.getText().toString();
                // Without an avatar path the save is refused with a toast, so a profile is never
                // sent without an image.
                if (!"".equals(imgPath) && imgPath != null) {
                    RadioGroup rg = (RadioGroup)findViewById(R.id.user_radioGroup);
                    // The sex value is read from the tag of the checked radio button. The tags
                    // must parse as integers, so parseInt on the checked button's tag gives 1 or
                    // 2.
                    RadioButton rb = (RadioButton)findViewById(rg.getCheckedRadioButtonId());
                    sex = Integer.parseInt(rb.getTag().toString());
                    mLoadingDialog.show();
                    CommonTask task = new CommonTask(UserDetailActivity.this);
                    task.type = Constant.UserInfos.UPLOAD_USER_DETAIL;
                    // The parameters go in the order image path, nickname, sex, birth, with a null
                    // birth replaced by "".
                    task.params = new Object[] {imgPath, nickname, sex,
                            birth == null ? "" : birth};
                    TaskManager.getInstance().addCommand(task);
                } else {
                    Toast.makeText(UserDetailActivity.this, "请上传头像", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Splits birth on "-", so "1990-05-12" fills year "1990", month "05" and day "12". Any
     * exception, such as an index error for "1990-05", is swallowed, and the three views then keep
     * whatever they showed before the failing index.
     */
    private void updateBorndate() {
        try {
            String[] bs = birth.split("-");
            TextView textYear = (TextView)findViewById(R.id.user_birth_year);
            TextView textMonth = (TextView)findViewById(R.id.user_birth_month);
            TextView textDay = (TextView)findViewById(R.id.user_birth_day);
            textYear.setText(bs[0]);
            textMonth.setText(bs[1]);
            textDay.setText(bs[2]);
        } catch (Exception e) {
        }
    }

    /**
     * Handles two task types with different success codes: "1" for a photo upload and "0000" for
     * the profile save. Returning false lets the Handler's own handleMessage run too.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            if (task.type == Constant.Column.UPLOAD_PHOTO) {
                mLoadingDialog.dismiss();
                // The result is cast before the code is checked, but it is read only on success.
                UploadPhotoResult result = (UploadPhotoResult) task.resData;
                if ("1".equals(task.rspCode)) {
                    // From here a save sends the server URL, not the local file path.
                    imgPath = result.fileurl;
                    ImageLoader.getInstance().displayImage(imgPath, headImage);
                } else {
                    Toast.makeText(UserDetailActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
                }
            } else if (task.type == Constant.UserInfos.UPLOAD_USER_DETAIL) {
                if ("0000".equals(task.rspCode)) {
                    Toast.makeText(UserDetailActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                    // The local record gets the same four values that were sent, then listeners of
                    // UPDATE_MY_INFO are told and the screen closes. The loading dialog is
                    // dismissed after either branch.
                    DBHelper.getInstance(getApplicationContext()).updateMyInfo(imgPath, nickname, sex, birth);
                    sendBroadcast(new Intent(Constant.Broadcast.UPDATE_MY_INFO));
                    finish();
                } else {
                    Toast.makeText(UserDetailActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
                }
                mLoadingDialog.dismiss();
            }
            return false;
        }
    });

    @Override
    protected void onTaskCallback(Task task) {
        // Wraps the finished task in a Message so handleMessage runs on mHandler's looper, the
        // thread the activity was created on, where views and toasts may be touched.
        Message msg = new Message();
        msg.obj = task;
        mHandler.sendMessage(msg);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera and 2 is the gallery, matching the codes used in
        // showUploadPhotoDialog.
        if (requestCode == 1) {
            // mUri is the MediaStore row inserted by the camera click before launch, and the
            // camera wrote its picture there.
            Uri uri = this.mUri;
            if (resultCode == RESULT_OK) {
                if (uri != null) {
                    ContentResolver cr = this.getContentResolver();
                    // Reads the "_data" column of that row to get a file path that uploadPhoto can
                    // use.
                    Cursor cursor = cr.query(uri, null, null, null, null);// 根据Uri从数据库中找
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String filePath = cursor.getString(cursor.getColumnIndex("_data"));// 获取图片路径
                        cursor.close();
                        uploadPhoto(filePath);
                    }
                }
            } else if (uri != null) {
                // On cancel or failure, the row inserted before launching the camera is deleted so
                // no empty image entry stays in the MediaStore.
                getContentResolver().delete(uri, null, null);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                String filePath = null;
                if (CommonUtils.hasKitkat()) {
                    // A media document id looks like "image:42". The part after the colon is the
                    // row _ID in the MediaStore images table. Other documents (downloads, cloud
                    // folders) have no file path, so their content is copied to the cache.
                    if (ImageUtil.isMediaDocument(uri)) {
                        String wholeID = DocumentsContract.getDocumentId(uri);
                        String id = wholeID.split(":")[1];
                        String[] column = { MediaStore.Images.Media.DATA };
                        String sel = MediaStore.Images.Media._ID + "=?";
                        Cursor cursor = this.getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,column, sel, new String[] { id }, null);
                        // If no image row has that _ID, filePath stays null.
                        int columnIndex = cursor.getColumnIndex(column[0]);
                        if (cursor.moveToFirst()) {
                            filePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    } else {
                        // The copy goes to a file named "upload_pic" in the app cache dir, and the
                        // path returned by copyToFile is used for the upload.
                        filePath = FileUtil.getInstance().copyToFile(this, uri,
                                new File(getCacheDir(), "upload_pic").getPath());
                    }
                } else {
                    // Before KitKat the picked URI is queried directly and its "_data" column
                    // read.
                    Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    }
                    cursor.close();
                }
                // Uploads whatever path was resolved, including null when no row matched.
                uploadPhoto(filePath);
            }
        }
    }

    /**
     * 上传照片
     * @param path 图片路径
     */
    private void uploadPhoto(String path) {
        // The dialog shown here is dismissed in handleMessage when the UPLOAD_PHOTO result
        // arrives.
        mLoadingDialog.show();
        UploadPhotoTask task = new UploadPhotoTask(this);
        task.type = Constant.Column.UPLOAD_PHOTO;
        task.param = path;
        TaskManager.getInstance().addCommand(task);
    }

    /** 选择上传照片的方式 */
    private void showUploadPhotoDialog() {
        new UploadPhotoDialog(this).setOnAlbumClick(new View.OnClickListener() {
            public void onClick(View view) {
                // On KitKat and later the picker uses ACTION_OPEN_DOCUMENT, which returns document
                // URIs that onActivityResult resolves through DocumentsContract. Both branches use
                // request code 2.
                if (CommonUtils.hasKitkat()) {
                    Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent, 2);
                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent, 2);
                }
            }
        })
                .setOnCameraClick(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        ContentValues values = new ContentValues();
                        // An empty image row is inserted to get a URI for the camera to write to.
                        // mUri keeps it so onActivityResult with request code 1 can read or delete
                        // it.
                        mUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                        startActivityForResult(intent, 1);
                    }
                }).show();
    }
}
