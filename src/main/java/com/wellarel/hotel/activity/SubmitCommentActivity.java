/*
 * Comment form for an order: two star ratings, a text with a 500-character counter, and photos
 * that are each uploaded before the comment is sent. A photo comes from the camera (request 1) or
 * a picker (request 2). onActivityResult resolves it to a file path, and uploadPhoto queues an
 * UploadPhotoTask. Task results arrive in onTaskCallback and are posted to mHandler. mHandler
 * appends each uploaded photo to the grid or, for the final AUDIT_ORDER task, broadcasts success
 * and finishes. The grid's PicBean list holds uploaded photos followed by one add placeholder, and
 * submitComment collects the photos' fileurl values from it.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.UploadPhotoResult;
import com.wellarel.hotel.component.NoScrollGridView;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.dialog.UploadPhotoDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.UploadPhotoTask;
import com.wellarel.hotel.task.param.AuditOrderTaskParam;
import com.wellarel.hotel.util.CommonUtils;
import com.wellarel.hotel.util.FileUtil;
import com.wellarel.hotel.util.ImageUtil;
import com.wellarel.hotel.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class SubmitCommentActivity extends BaseActivity {

    private NoScrollGridView gridView;
    private PicAdapter adapter;
    /**
     * Content Uri created before launching the camera. For request 1, onActivityResult reads the
     * taken photo from it, or deletes it on cancel.
     */
    private Uri mUri;
    private LoadingDialog mLoadingDialog;
    private RatingBar serviceRating;
    private RatingBar desRating;
    private EditText etComment;

    private String orderid;// 订单id
    private TextView mTextWords;// 计数

    /**
     * Runs on the looper of the thread that creates the activity. Both branches dismiss the
     * loading dialog first. The success codes differ: an upload succeeds on rspCode "1", the
     * comment submit on "0000".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Task task = (Task) msg.obj;

            if (task.type == Constant.Column.UPLOAD_PHOTO) {
                mLoadingDialog.dismiss();
                UploadPhotoResult result = (UploadPhotoResult) task.resData;
                if ("1".equals(task.rspCode)) {
                    // Only on success is the photo added to the grid; a failed upload leaves the
                    // list unchanged.
                    addUploadView(result);
                    ToastUtils.showToast("上传成功");
                } else {
                    ToastUtils.showToast(task.rspDesc);
                }
            } else if (task.type == Constant.UserInfos.AUDIT_ORDER) {
                mLoadingDialog.dismiss();
                if ("0000".equals(task.rspCode)) {
                    ToastUtils.showToast("评论成功!");
                    // On success, other screens are told through the COMMENT_SUCCESS broadcast,
                    // the caller receives result code 1, and the screen closes.
                    sendBroadcast(new Intent(Constant.Broadcast.COMMENT_SUCCESS));
                    setResult(1);
                    finish();

                } else {
                    ToastUtils.showToast(task.rspDesc);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_comment);

        // Order id passed by the caller; it is sent unchanged in the audit param.
        orderid = this.getIntent().getStringExtra("orderid");
        init();
    }

    // 初始化
    private void init() {
        initTitle(0, "评价");

        etComment = (EditText) findViewById(R.id.et_comment_content);
        etComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mTextWords is looked up right after this listener is added, before the user can
                // type, so it is set when this first runs. This code only displays the length
                // against 500.
                mTextWords.setText(s.length() + "/500");
            }
        });
        mTextWords = (TextView) findViewById(R.id.sc_comment_words);
        serviceRating = (RatingBar) findViewById(R.id.detail_item_comment_service_rating);
        desRating = (RatingBar) findViewById(R.id.detail_item_comment_des_rating);

        mLoadingDialog = new LoadingDialog(this);

        ArrayList<PicBean> datas = new ArrayList<PicBean>();
        // The list starts with a single add placeholder (type 1), so an empty grid still shows the
        // add button.
        datas.add(new PicBean());

        gridView = (NoScrollGridView) findViewById(R.id.upload_pic_view);
        gridView.setAdapter(adapter = new PicAdapter(datas));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PicBean item = (PicBean) parent.getItemAtPosition(position);
                // Only the add placeholder opens the photo source dialog. Tapping an uploaded
                // photo does nothing, since removal goes through its delete icon.
                if (item.type == 1) {
                    showUploadPhotoDialog();
                }
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    // 提交评论
    private void submitComment() {
        // 判断服务和描述星级
        if (((int) serviceRating.getRating()) <= 0 || ((int) desRating.getRating()) <= 0) {
            // Ratings are truncated to int, so a rating below one star, such as 0.5, counts as 0
            // and is rejected here.
            ToastUtils.showToast("请对订单进行星级评价!");
        } else {
            // 评论内容不为空

            if ("".equals(etComment.getText().toString())) {
                // Only an exactly empty string is rejected; text made only of spaces passes.
                ToastUtils.showToast("请填写评价内容!");
            } else {
                // 拼接upload_pic
                ArrayList<String> uploadPics = new ArrayList<String>();
                // A size of 1 means only the add placeholder is present, so there is nothing to
                // collect. Photos are type 0 items, and their fileurl values are sent in grid
                // order.
                if (adapter.getDatas().size() > 1) {
                    int count = adapter.getDatas().size();
                    for (int i = 0; i != count; i++) {
                        PicBean item = adapter.getDatas().get(i);
                        if (item.type == 0) {
                            uploadPics.add(item.result.fileurl);
                        }
                    }
                }

                // The dialog stays up until mHandler receives the AUDIT_ORDER result.
                mLoadingDialog.show();
                CommonTask task = new CommonTask(this);
                task.type = Constant.UserInfos.AUDIT_ORDER;
                AuditOrderTaskParam param = new AuditOrderTaskParam();
                param.orderid = orderid;
                param.content = etComment.getText().toString();
                // Star values are sent as whole numbers, cut down the same way as in the check
                // above.
                param.kfstars = (int) serviceRating.getRating();
                param.remarkstars = (int) desRating.getRating();
                param.pics = uploadPics;

                task.param = param;
                TaskManager.getInstance().addCommand(task);
            }
        }
    }

    private void showUploadPhotoDialog() {
        new UploadPhotoDialog(this).setOnAlbumClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent pickIntent;
                // Both branches ask for any image and use request code 2. From KitKat on, the
                // document picker is used; before that, GET_CONTENT on the external image store.
                if (CommonUtils.hasKitkat()) {
                    pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent, 2);
                } else {
                    pickIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent, 2);
                }
            }

        }).setOnCameraClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                ContentValues values = new ContentValues();
                // An empty MediaStore row is inserted to get a Uri that the camera writes the
                // photo into through EXTRA_OUTPUT. The Uri is kept in mUri because the result
                // Intent is not used for request 1.
                mUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                startActivityForResult(intent, 1);
            }

        }).show();
    }

    private void uploadPhoto(String path) {
        // Shown here and dismissed by mHandler when the UPLOAD_PHOTO result arrives.
        mLoadingDialog.show();

        UploadPhotoTask task = new UploadPhotoTask(this);
        task.type = Constant.Column.UPLOAD_PHOTO;
        task.param = path;
        TaskManager.getInstance().addCommand(task);
    }

    private void addUploadView(UploadPhotoResult result) {
        PicBean item = new PicBean();
        item.type = 0;
        item.result = result;
        // Inserts before the last item, which is the add placeholder while it exists. Trace: [add]
        // becomes [p1, add]. After four uploads the list is [p1, p2, p3, p4, add], size 5, so the
        // placeholder is removed and at most four photos remain.
        adapter.getDatas().add(adapter.getDatas().size() - 1, item);
        if (adapter.getDatas().size() >= 5) {
            adapter.getDatas().remove(adapter.getDatas().size() - 1); // 如果上传图片个数大于3，则去掉末尾的add按钮
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onTaskCallback(Task task) {
        // obtainMessage sets mHandler as the target, so sendToTarget posts the task to it.
        Message msg = mHandler.obtainMessage();
        msg.obj = task;
        msg.sendToTarget();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // mUri is read instead of data because the camera wrote into the Uri passed as
            // EXTRA_OUTPUT.
            Uri uri = mUri;
            if (resultCode == RESULT_OK) {
                if (uri != null) {
                    ContentResolver cr = this.getContentResolver();
                    Cursor cursor = cr.query(uri, null, null, null, null);// 根据Uri从数据库中找

                    if (cursor != null) {
                        cursor.moveToFirst();// 必须要有这句，游标才能移动
                        // The _data column holds the file path of the MediaStore row created
                        // before the camera was launched.
                        String filePath = cursor.getString(cursor.getColumnIndex("_data"));// 获取图片路径
                        cursor.close();// 关闭游标句柄

                        uploadPhoto(filePath);
                    }

                }

            } else if (uri != null) {
                // 如果是取消，那么就删除uri所指向的文件
                getContentResolver().delete(uri, null, null);
            }

        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                String filePath = null;
                if (CommonUtils.hasKitkat()) {// 4.4及以上系统
                    // Media-document URIs are resolved to their file; other documents (downloads,
                    // cloud folders) have no file path, so their content is copied to the cache.
                    if (ImageUtil.isMediaDocument(uri)) {
                        // 如果是document类型的 uri,则通过document id来进行处理
                        String wholeID = DocumentsContract.getDocumentId(uri);

                        // 使用':'分割
                        String id = wholeID.split(":")[1];

                        // 正在检索的列
                        String[] column = {MediaStore.Images.Media.DATA};
                        // The id taken above is the part of the document id after ':', for example
                        // "42" from "image:42". It is matched against the MediaStore _ID column.
                        String sel = MediaStore.Images.Media._ID + "=?";

                        // Looks up the DATA column, the file path, of that one image row in the
                        // external image store.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);

                        int columnIndex = cursor.getColumnIndex(column[0]);

                        if (cursor.moveToFirst()) {
                            filePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    } else {
                        // Copied to a file named upload_pic in the app cache directory, so every
                        // copied pick uses the same path.
                        filePath = FileUtil.getInstance().copyToFile(this, uri,
                                new File(getCacheDir(), "upload_pic").getPath());
                    }
                } else { // 4.4以下系统调用方法
                    // Before KitKat the picked Uri is queried directly for its DATA path.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();
                }

                uploadPhoto(filePath);
            }
        }
    }

    /**
     * Adapter over the shared PicBean list. The activity edits the same list through getDatas and
     * then calls notifyDataSetChanged.
     */
    private class PicAdapter extends BaseAdapter {

        private DisplayImageOptions options;
        private LayoutInflater mInflater;
        private ArrayList<PicBean> datas;

        public PicAdapter(ArrayList<PicBean> datas) {
            this.datas = datas;
            mInflater = LayoutInflater.from(mContext);

            // The add placeholder is given no image Uri, so these options show the add_pic
            // drawable for both the stub and the empty Uri.
            options = new DisplayImageOptions.Builder()//
                    .showStubImage(R.drawable.add_pic)//
                    .showImageForEmptyUri(R.drawable.add_pic)//
                    .cacheInMemory(true)//
                    .cacheOnDisc(true)//
                    .build();
        }

        public ArrayList<PicBean> getDatas() {
            return datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Item views are reused, so both branches below set the delete icon's visibility, and
            // the listener is attached again for the current item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gird_item_submit_pic, null, false);
            }

            ImageView pic = (ImageView) convertView.findViewById(R.id.gird_item_image);
            ImageView del = (ImageView) convertView.findViewById(R.id.grid_item_delete);
            final PicBean item = datas.get(position);
            if (item.type == 1) {
                del.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(null, pic, options);
            } else {
                // Uploaded photos show their zipfileurl image, not the fileurl that is sent with
                // the comment.
                ImageLoader.getInstance().displayImage(item.result.zipfileurl, pic, Constant.getOptions());
                del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        datas.remove(item);
                        // After a delete, the add placeholder comes back when fewer than four
                        // items remain and the last item is a photo. Example: [p1, p2, p3, p4]
                        // minus p2 is [p1, p3, p4], so an add item is appended. [p1, add] minus p1
                        // leaves [add] as it is.
                        if (datas.size() < 4) {
                            PicBean last = datas.get(datas.size() - 1);
                            if (last.type != 1) {
                                datas.add(new PicBean());
                            }
                        }

                        notifyDataSetChanged();
                    }
                });
                del.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Grid item: a new PicBean is the add placeholder because type defaults to 1. Upload results
     * set type 0 and fill result.
     */
    private class PicBean {
        public int type = 1; // 1、add按钮 0、上传图片实体
        public UploadPhotoResult result;
    }

}
