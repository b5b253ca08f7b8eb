/*
 * Shows one hotel seller's page: a photo carousel, room products, one comment and a "liked" / "top
 * 5" recommendation list. It also handles collecting, sharing, calling, choosing stay dates and
 * starting a customer-service chat. Data arrives through a chain of tasks queued on TaskManager:
 * seller detail, then the seller's products, then one comment. Each result is posted to mHandler,
 * which sends the next request. The views are built only in the comment branch, after sellerDetail
 * and productList are filled, and only then are the like and top-5 lists requested. Chat access is
 * a separate path that creates or reuses a chat account, logs in on background threads and returns
 * to the UI thread to open the chat screen.
 */
package com.wellarel.hotel.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.helpdeskdemo.DemoHelper;
import com.easemob.helpdeskdemo.ui.ChatActivity;
import com.easemob.helpdeskdemo.utils.CommonUtils;
import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.CommentPicAdapter;
import com.wellarel.hotel.adapter.HotelDetailProductsAdapter;
import com.wellarel.hotel.adapter.HotelWithRank;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.Comment;
import com.wellarel.hotel.bean.CommentList;
import com.wellarel.hotel.bean.ProductList;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.bean.SellerDetail;
import com.wellarel.hotel.bean.ShareInfo;
import com.wellarel.hotel.component.AdScrollView;
import com.wellarel.hotel.component.PageStateSmallView;
import com.wellarel.hotel.component.RoundImageView;
import com.wellarel.hotel.component.TransformViewPager;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.NoticeDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.HotelListTask;
import com.wellarel.hotel.task.ProductListTask;
import com.wellarel.hotel.task.ReferCodeTask;
import com.wellarel.hotel.task.SPCommentListTask;
import com.wellarel.hotel.task.SellerDetailTask;
import com.wellarel.hotel.task.param.ProductListTaskParam;
import com.wellarel.hotel.task.param.SPCommentListTaskParam;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.ToastUtils;
import com.wellarel.hotel.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * @ClassName: HotelDetailActivity
 * @Description:商家详情
 */
public class HotelDetailActivity extends BaseActivity implements EMEventListener {
	/**
	 * Loading overlay made visible in onCreate and hidden once the comment stage of the load chain
	 * has been handled.
	 */
	private View mLoading;
	/** 图片滚动 */
    private AdScrollView mAdScrollView;
    /** 商家详情*/
    private SellerDetail sellerDetail;
    /** 商家评论*/
    private Comment comment;
    /**
     * One dialog shared by every chat step. getProgressDialog creates it lazily and then reuses
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * True while a chat login is awaited. Cancelling the dialog clears it, so login callbacks that
     * arrive later do nothing.
     */
    private boolean progressShow;
    /** 商家商品*/
    private ListView mProductListView;
    private ProductList productList;
    /**商家喜欢、置顶列表*/
    private ListView mLikeAndTopListView;
    private HotelWithRank mLikeAndTopAdapter;
    /**
     * Results of the "liked" request, appended on each result rather than replaced. The list view
     * shows them while the like tab is selected.
     */
    private ArrayList<ProductParam> productsLike = new ArrayList<ProductParam>();
    /**
     * Results of the top-5 request, each flagged top5. The list view shows them while the top-5
     * tab is selected.
     */
    private ArrayList<ProductParam> productsTop5 = new ArrayList<ProductParam>();
    
    /**
     * Check-in and check-out as yyyy-MM-dd strings, rebuilt by getDate and passed to the room
     * screen.
     */
    private String mInDate;
	private String mOutDate;
	private TextView mTvDays;
	private TextView mTvTotalDays;
	/**
	 * Number of nights, shown as 共N晚 and passed to the room screen. It starts at 1 for the default
	 * stay of today to tomorrow.
	 */
	private int mTotalDays;
    /**
     * Index 0 is check-in and index 1 is check-out. getDate reads only these two entries, and the
     * calendar picker receives the whole list.
     */
    private ArrayList<Date> mDate = new ArrayList<Date>();
    /**
     * City code for the like and top-5 requests. init sets it, using a fixed fallback when
     * Constant has none.
     */
    private String citycode;
    /** 商家id*/
    private String sellerId;
    
    /**
     * Intent extra key for the seller id that every request on this page uses.
     */
    public static final String INTENT_PARAM_SELLERID = "sellerid";
    /**
     * Stage 0 of loadData: the seller detail request that starts the load chain.
     */
    public static final int FROM_HOTEL_DETAIL = 0;
    
	/**
	 * Reads the seller id, shows the loading view and queues the first request before init wires
	 * the title bar. The detail views are built later, from the handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_hotel_detail);
		sellerId = getIntent().getStringExtra(HotelDetailActivity.INTENT_PARAM_SELLERID);
		mLoading = findViewById(R.id.loading);
		mLoading.setVisibility(View.VISIBLE);
		this.loadData(FROM_HOTEL_DETAIL);
		init();
	}

	/**
	 * The cart count refresh runs only when a user id is set, because an empty id is treated as
	 * logged out elsewhere in this class. The cart button gets a click listener but is made
	 * invisible.
	 */
	private void init() {
		citycode = Constant.getCitycode();
		if (citycode == null) {
			citycode = "440100";
		}
		initReceiver();
		if (!"".equals(Constant.getUserid())) {
			setBuycarCount(-1);
		}
		findViewById(R.id.title_back).setOnClickListener(titleClick);
		findViewById(R.id.title_shopcar).setOnClickListener(titleClick);
		findViewById(R.id.title_shopcar).setVisibility(View.INVISIBLE);
	}

	/**
	 * Needs sellerDetail and productList already loaded. It is called only from the comment branch
	 * of mHandler, which is reached after both earlier stages succeed.
	 */
	private void initDetailView() {
		View adView = findViewById(R.id.detail_ad);
	    mAdScrollView = (AdScrollView)adView.findViewById(R.id.ad);
        //商家相册滚动
	    mAdScrollView.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
            	// Moves the page indicator dot to follow the carousel.
            	PageStateSmallView stateView = (PageStateSmallView)adView.findViewById(R.id.ad_page_state);
            	stateView.setFocus(position);
            }
        });
        mAdScrollView.setOnItemClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each slide's tag is an AdParam built below. Its logo URL is looked up in pics so
				// the viewer opens at the same photo. With duplicate URLs, indexOf returns the
				// first match: for pics [a, b, a], tapping the third slide opens index 0.
				AdParam info = (AdParam) view.getTag();
				Intent intent = new Intent(mContext,
						ImageViewerActivity.class);
				intent.putExtra("position",	sellerDetail.pics.indexOf(info.logo));
				intent.putExtra("urls", sellerDetail.pics);
				startActivity(intent);
			}
		});
        // With no photos, the carousel and the indicator get no pages.
        if(sellerDetail.pics!=null){
        	 ArrayList<AdParam> ads = new ArrayList<AdParam>();
             for (int i = 0; i < sellerDetail.pics.size(); i++) {
            	 AdParam item = new AdParam();
            	 item.logo = sellerDetail.pics.get(i);
            	 ads.add(item);
             }
             mAdScrollView.addAds(ads ,false);
             //商家相册滚动个数和位置
         	PageStateSmallView stateView = (PageStateSmallView) adView
         			.findViewById(R.id.ad_page_state);
         	// One indicator dot per photo, with focus starting on the first.
         	stateView.addPages(ads.size(), 0);
        }
	    
		//title右上角按钮
		findViewById(R.id.title_service).setOnClickListener(titleClick);
		findViewById(R.id.title_phone).setOnClickListener(titleClick);
		findViewById(R.id.title_collection).setOnClickListener(titleClick);
		findViewById(R.id.title_share).setOnClickListener(titleClick);
		TextView textCollect = (TextView) findViewById(R.id.title_text_collect);
		// iscollect 0 means not collected and shows the empty icon. The handler flips both the
		// flag and the icon after a collect or uncollect request succeeds.
		if (sellerDetail.iscollect == 0) {
			textCollect.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.hotel_detail_collection, 0, 0);
		} else {
			textCollect.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.hotel_detail_collect, 0, 0);
		}
		
		findViewById(R.id.detail_days).setOnClickListener(mainClick);
		findViewById(R.id.detail_item_comment).setOnClickListener(mainClick);
		findViewById(R.id.detail_hotel_like).setOnClickListener(mainClick);
		findViewById(R.id.detail_hotel_top5).setOnClickListener(mainClick);
		// The like tab starts selected, so like results are shown as soon as they arrive.
		findViewById(R.id.detail_hotel_like).setSelected(true);
		//商家名称
		TextView tvName = (TextView) findViewById(R.id.detail_hotel_name);
		tvName.setText(sellerDetail.uname);
		//商家地址
		TextView tvAddress = (TextView) findViewById(R.id.tv_detail_address);
		tvAddress.setText(sellerDetail.address);
		tvAddress.setOnClickListener(mainClick);
		//订房时间
		mTvDays = (TextView) findViewById(R.id.start_end_date);
		mTvTotalDays = (TextView) findViewById(R.id.total_days);
		// The default stay is one night, from now to the same time tomorrow, which gives
		// mTotalDays 1.
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, 1);
		mDate.add(date);
		mDate.add(calendar.getTime());
		mTotalDays = 1;
		getDate();
		initProductsList();
		initLikeAndTopList();
		
		// Records this seller in browsing history as a product of type 2, the same type requested
		// for the product list.
		ProductParam historyItem = new ProductParam();
		historyItem.productId = sellerDetail.sellerid;
		historyItem.logo = sellerDetail.logo;
		historyItem.title = sellerDetail.title;
		historyItem.price = sellerDetail.price;
		historyItem.coinprice = sellerDetail.coinprice;
		historyItem.coinreturn = sellerDetail.coinreturn;
		historyItem.producttype = 2;
		DBHelper.getInstance(getApplicationContext())
				.insertHistory(historyItem);
	}

	/**
	 * 格式化入住、离店日期并显示
	 */
	private void getDate() {
		// The ISO strings go to the room screen, while the label uses month and day only, followed
		// by the night count. Both read mDate indexes 0 and 1, so the list must hold at least two
		// entries.
		DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		mInDate = isoFormat.format(mDate.get(0));
		mOutDate = isoFormat.format(mDate.get(1));
		
        DateFormat displayFormat = new SimpleDateFormat("MM月dd日", Locale.CHINESE);
        String indate = displayFormat.format(mDate.get(0));
        String outdate = displayFormat.format(mDate.get(1));
        mTvDays.setText(indate + "入住 - " + outdate + "离店");
        mTvTotalDays.setText("共"+mTotalDays+"晚");
	}
	//评论
	private void initCommentView() {
		// comment stays null when the comment request failed or returned nothing. In that case the
		// whole section and its divider line are hidden.
		if (comment != null) {
			//评论人头像
			RoundImageView imgCommentHeadIcon = (RoundImageView) findViewById(R.id.detail_item_comment_headicon);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_head_default)          // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_head_default)  // 设置图片Uri为空或是错误的时候显示的图片
			.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) 					// 设置下载的图片是否缓存在SD卡中
			.build();// 构建完成
			//加载评论人头像
			ImageLoader.getInstance().displayImage(comment.logo,imgCommentHeadIcon, options);
			//商家评分
			TextView tvCommentScore = (TextView) findViewById(R.id.detail_item_comment_score_value);
			// The score and total comment count come from sellerDetail, not from the comment.
			tvCommentScore.setText(sellerDetail.score+"分");
			//评论总条数
			TextView tvCommentCount = (TextView) findViewById(R.id.detail_item_comment_count);
			tvCommentCount.setText(sellerDetail.totalcommentcount+"人评论");

			// 评论人名称
			String name = "***";
			try {
				name = comment.commenter.substring(0, 1) + "**";
			} catch (Exception exception) {}
			TextView tvCommentName = (TextView) findViewById(R.id.detail_item_comment_name);
			tvCommentName.setText(name);
			//评论时间
			TextView tvCommentTime = (TextView) findViewById(R.id.detail_item_comment_time);
			tvCommentTime.setText(comment.commenttime);
			//客服星级
			RatingBar rbService = (RatingBar) findViewById(R.id.detail_item_comment_service_rating);
			rbService.setRating(comment.kfstars);
			// Both rating bars use comment.starTotal as their maximum star count.
			rbService.setNumStars(comment.starTotal);
			//描述星级
			RatingBar rbDes = (RatingBar) findViewById(R.id.detail_item_comment_des_rating);
			rbDes.setRating(comment.remarkstars);
			rbDes.setNumStars(comment.starTotal);
			//用户评论
			TextView tvCommentUser = (TextView) findViewById(R.id.detail_item_comment_user_content);
			tvCommentUser.setText(comment.content);
			//商家回复
			if (comment.reback != null && !"".equals(comment.reback)) {
				TextView tvCommentSeller = (TextView) findViewById(R.id.detail_item_comment_seller_content);
				tvCommentSeller.setText(comment.reback);
			} else {
				findViewById(R.id.detail_item_comment_seller).setVisibility(View.GONE);
				findViewById(R.id.detail_item_comment_seller_content).setVisibility(View.GONE);
			}
			//评论时的图片
			GridView gridView = (GridView) findViewById(R.id.detail_gridview);
			gridView.setFocusable(false);
			// The photo grid is hidden when the comment has no images. Tapping an image opens the
			// viewer at that index over all of the comment's images.
			if (comment.comimagelist != null && comment.comimagelist.size() > 0) {
				CommentPicAdapter adapter = new CommentPicAdapter(mContext,	comment.comimagelist);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mContext,
								ImageViewerActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("urls", comment.comimagelist);
						startActivity(intent);
					}
				});
			} else {
				gridView.setVisibility(View.GONE);
			}
			//跳转至更多评论界面
			findViewById(R.id.detail_item_comment).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CommentActivity.class);
					intent.putExtra("sellerid", sellerId);
					mContext.startActivity(intent);
				}
			});
			findViewById(R.id.detail_item_comment).setVisibility(View.VISIBLE);
			findViewById(R.id.line_abovecomment).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.detail_item_comment).setVisibility(View.GONE);
			findViewById(R.id.line_abovecomment).setVisibility(View.GONE);
		}
	} 
	
	//该商家商品展示，并添加入住时间，和商家详情
	private void initProductsList() {
		// Rows report clicks through one listener. Each clicked view's tag holds its row position
		// as text.
		HotelDetailProductsAdapter productsAdapter = new HotelDetailProductsAdapter(mContext, productList.products);
		productsAdapter.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Image taps open the viewer. When the product has no image list, its logo is
				// added to the list (created first if null), so the viewer gets at least one URL.
				if (v instanceof ImageView) {
					int position = Integer.parseInt(v.getTag().toString());
					ProductParam product = productList.products.get(position);
					if (product.productImgs == null) {
						product.productImgs = new ArrayList<String>();
						product.productImgs.add(product.logo);
					} else if (product.productImgs.size() == 0) {
						product.productImgs.add(product.logo);
					}
					Intent intent = new Intent(mContext,ImageViewerActivity.class);
					intent.putExtra("position", 0);
					intent.putExtra("urls", product.productImgs);
					startActivity(intent);
				} else {
					// Other taps need a logged-in user. They open the room screen with the
					// product, stay dates, nights and seller, using request code 0 so chosen dates
					// come back to onActivityResult.
					if ("".equals(Constant.getUserid())) 
                    {
                        startActivity(new Intent(mContext, LoginActivity.class));
                        Toast.makeText(mContext, "请先登录再进行该操作", Toast.LENGTH_SHORT).show();
                    } else
					{
						int position = Integer.parseInt(v.getTag().toString());
						ProductParam product = productList.products.get(position);
						Intent intent = new Intent(mContext,RoomDetailActivity.class);
						intent.putExtra("product", product);
						intent.putExtra("indate", mInDate);
						intent.putExtra("outdate", mOutDate);
						intent.putExtra("totaldays", mTotalDays);
						intent.putExtra("detail", sellerDetail);
						HotelDetailActivity.this.startActivityForResult(intent, 0);
					}
				}
			}
		});
		mProductListView = (ListView) findViewById(R.id.detail_hotel_productlist);
		mProductListView.setFocusable(false);
		mProductListView.setAdapter(productsAdapter);
		mProductListView.setDividerHeight(0);
	}

	/**
	 * 初始化喜欢、置顶列表
	 */
	private void initLikeAndTopList() {
		// Runs before getLike sends the like request, so productsLike is still empty here and the
		// list starts hidden until results arrive. The adapter is created once with no data, and
		// later results reach it through setData.
		mLikeAndTopListView =  (ListView)findViewById(R.id.detail_hotel_likeandtop);
		mLikeAndTopListView.setFocusable(false);
		if(mLikeAndTopAdapter == null){
			mLikeAndTopAdapter = new HotelWithRank(HotelDetailActivity.this, null);
		}
		mLikeAndTopListView.setAdapter(mLikeAndTopAdapter);
		mLikeAndTopListView.setDividerHeight(0);
		mLikeAndTopListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only ProductParam rows navigate, through doClickList with the row's product type
				// and id.
				Object object = parent.getItemAtPosition(position);
				if (object instanceof ProductParam) {
					HotelDetailActivity.this.doClickList( 
							((ProductParam) object).producttype, ((ProductParam) object).productId);
				}
			}
		}); 
		if(productsLike==null || productsLike.size()==0)
		{
			mLikeAndTopListView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Every action here needs a logged-in user. Without a user id, the login screen opens instead.
	 */
	private void doClick(int id) {
		if ("".equals(Constant.getUserid())) {
			startActivity(new Intent(mContext, LoginActivity.class));
			Toast.makeText(mContext, "请先登录再进行该操作", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.title_shopcar) {
			startActivity(new Intent(mContext, BuycarActivity.class));
		} else if (id == R.id.title_collection) {
			// The collected flag picks the request type: COLLECT when not collected, otherwise
			// REMOVEFROMCAR, both with params {2, sellerId}. The icon and flag change only when
			// the handler receives a success code.
			if (sellerDetail.iscollect == 0) {
				CommonTask collectTask = new CommonTask(this);
				collectTask.type = Constant.UserInfos.COLLECT;
				collectTask.params = new Object[] { 2, sellerId };
				TaskManager.getInstance().addCommand(collectTask);
			} else {
				CommonTask collectTask = new CommonTask(this);
				collectTask.type = Constant.UserInfos.REMOVEFROMCAR;
				collectTask.params = new Object[] { 2, sellerId };
				TaskManager.getInstance().addCommand(collectTask);
			}
		} else if (id == R.id.title_share) {
			// Sharing starts by requesting this seller's share info. The share panel opens later,
			// from the handler's REFERCODE branch.
			ReferCodeTask task = new ReferCodeTask(this);
			task.type = Constant.Column.REFERCODE;
			task.param = sellerId;
			TaskManager.getInstance().addCommand(task);
		} else if (id == R.id.title_service) {
			toChat();
		}
	}
	

	/**
	 * @param adInfo  推广界面中有轮播界面点击处理事件
	 */
	protected void doClickAd(final AdParam adInfo) {
		// Link type 1 opens the web screen, using the ad title as its title and the link content
		// as its URL.
		if (adInfo.linktype == 1) {
			Intent intent = new Intent(mContext,WebActivity.class);
			intent.putExtra("title", adInfo.title);
			intent.putExtra("url", adInfo.linkcontent);
			startActivity(intent);
		} else if (adInfo.linktype == 2) {
		} else if (adInfo.linktype == 3) {
		} else if (adInfo.linktype == 4) {
			if (adInfo.producttype == 1) {

			} else {

			}
		}
	}
	// 拿到的数据，放入到msg中发回主线程
	@Override
	protected void onTaskCallback(Task task) {
		// Hands the finished task to mHandler, so each result is handled on the thread the handler
		// was created on, which is the main thread.
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}
	// 判断请求回来的响应码，是否为0000，并且相应的type类型，拿到相应不的数据
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// A rspCode of "0000" means success in every branch. The load chain runs SELLER_DETAIL,
		// then PRODUCTLIST, then PRODUCT_COMMENT, then PRODUCT_LIKE, then PRODUCTLIST_TOP5. A
		// failure in either of the first two calls reload with the failed stage number.
		@Override
		public void handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.Column.SELLER_DETAIL) {
				if ("0000".equals(task.rspCode)) {
					sellerDetail = (SellerDetail) task.resData;
					loadData(1);
				} else {
					reload(0);
				}
			} else if (task.type == Constant.Column.PRODUCTLIST) {
				if ("0000".equals(task.rspCode)) {
					productList = (ProductList) task.resData;
					loadData(2);
				} else {
					reload(1);
				}
			}  else if (task.type == Constant.Column.PRODUCT_COMMENT) {
				if ("0000".equals(task.rspCode)) {
					CommentList commentList = (CommentList) task.resData;
					if (commentList != null && commentList.comments.size() > 0) {
						comment = commentList.comments.get(0);
					}
				}
				// Runs whether or not the comment request succeeded. A failure just leaves comment
				// null, which hides the comment section.
				initDetailView();
				initCommentView();
				mLoading.setVisibility(View.GONE);
				getLike();
			} else if (task.type == Constant.Column.PRODUCT_LIKE) {
				if ("0000".equals(task.rspCode)) {
					ProductList temp = (ProductList) task.resData;
					// Results are shown only if the like tab is still selected. Otherwise they
					// wait in productsLike until that tab is chosen.
					Utils.getDistance(temp.products);
					productsLike.addAll(temp.products);
					if(findViewById(R.id.detail_hotel_like).isSelected() && productsLike!=null && productsLike.size()>0)
					{
						if(mLikeAndTopListView.getVisibility()!=View.VISIBLE)
						{
							mLikeAndTopListView.setVisibility(View.VISIBLE);
						}
						mLikeAndTopAdapter.setData(productsLike);
					}
				}
				// The top-5 request is sent after the like result whether or not that request
				// succeeded. It asks for five items with istop set, for the same city and with the
				// same sort fields as the like request.
				HotelListTask top5Task = new HotelListTask(HotelDetailActivity.this);
				top5Task.type = Constant.Column.PRODUCTLIST_TOP5;
				ProductListTaskParam params5 = new ProductListTaskParam();
				params5.sortfield = 2;
				params5.sorttype = 2;
				params5.citycode = citycode;
				params5.pageSize = 5;
				params5.istop = "是";
				top5Task.param = params5;
				TaskManager.getInstance().addCommand(top5Task);
			} else if (task.type == Constant.Column.PRODUCTLIST_TOP5) {
				if ("0000".equals(task.rspCode)) {
					ProductList temp = (ProductList) task.resData;
					Utils.getDistance(temp.products);
					for (int j = 0; j < temp.products.size(); j++) {
						temp.products.get(j).top5 = true;
					}
					productsTop5.addAll(temp.products);
					// As in the like branch, results are displayed only while the top-5 tab is
					// selected.
					if(findViewById(R.id.detail_hotel_top5).isSelected() && productsTop5.size()>0)
					{
						if(mLikeAndTopListView.getVisibility()!=View.VISIBLE)
						{
							mLikeAndTopListView.setVisibility(View.VISIBLE);
						}
						mLikeAndTopAdapter.setData(productsTop5);
					}
				}
			} else if (task.type == Constant.UserInfos.COLLECT) {
				if ("0000".equals(task.rspCode)) {
					ToastUtils.showToast("收藏成功");
					TextView textCollect = (TextView) findViewById(R.id.title_text_collect);
					textCollect.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.hotel_detail_collect, 0, 0);
					sellerDetail.iscollect = 1;
				} else {
					ToastUtils.showToast(task.rspDesc);
				}
			} else if (task.type == Constant.UserInfos.REMOVEFROMCAR) {
				if ("0000".equals(task.rspCode)) {
					ToastUtils.showToast("已取消收藏");
					TextView textCollect = (TextView) findViewById(R.id.title_text_collect);
					textCollect.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.hotel_detail_collection, 0, 0);
					sellerDetail.iscollect = 0;
				} else {
					ToastUtils.showToast(task.rspDesc);
				}
			}else if(task.type == Constant.Column.REFERCODE){
				// The share link comes from the returned ShareInfo. The panel offers four
				// platforms with the app's share text, title and logo image.
				ShareInfo info = (ShareInfo)task.resData;
				if("0000".equals(task.rspCode)){		
					SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{		
							SHARE_MEDIA.WEIXIN,//微信
							SHARE_MEDIA.WEIXIN_CIRCLE,//朋友圈				
							SHARE_MEDIA.SINA,//新浪微博
							SHARE_MEDIA.QQ//qq
							};
					
					new ShareAction(HotelDetailActivity.this)
					.setDisplayList(displaylist)
					.withText(getResources().getString(R.string.text_share_text))
					.withTitle(getResources().getString(R.string.text_share_title))
					.withTargetUrl(info.ewmcontent)
					.withMedia(new UMImage(mContext,R.drawable.logo))
					.open();
				}else{
					ToastUtils.showToast(task.rspDesc);
				}
		   }
		}
	};
	
	@Override
	protected void loadData(int requestType) {
		// Stage numbers: 0 fetches the seller detail. 1 fetches this seller's type-2 products with
		// an empty city code. 2 fetches only the first comment (page 1, size 1). Stages 1 and 2
		// are queued only from the handler after the previous stage succeeds.
		if (requestType == FROM_HOTEL_DETAIL) {
			SellerDetailTask sellerDetailTask = new SellerDetailTask(this);
			sellerDetailTask.type = Constant.Column.SELLER_DETAIL;
			sellerDetailTask.param = sellerId;
			TaskManager.getInstance().addCommand(sellerDetailTask);
		} else if (requestType == 1) {
			ProductListTask task = new ProductListTask(this);
			ProductListTaskParam param = new ProductListTaskParam();
			param.sellerid = sellerId;
			param.producttype = 2;
			param.citycode = "";
			task.param = param;
			task.type = Constant.Column.PRODUCTLIST;
			TaskManager.getInstance().addCommand(task);
		} else if (requestType == 2) {
			SPCommentListTask task = new SPCommentListTask(this);
			task.type = Constant.Column.PRODUCT_COMMENT;
			SPCommentListTaskParam param = new SPCommentListTaskParam();
			param.type = 0;
			param.sellerid = sellerId;
			param.pageno = 1;
			param.pagesize = 1;
			task.param = param;
			TaskManager.getInstance().addCommand(task);
		}
	}

	/**
	 * Requests products flagged as liked for the current city; the handler then sends the top-5
	 * request. A NoticeDialog is shown at the same time.
	 */
	private void getLike() {
		HotelListTask task = new HotelListTask(this);
		task.type = Constant.Column.PRODUCT_LIKE;
		ProductListTaskParam params = new ProductListTaskParam();
		params.sortfield = 2;
		params.sorttype = 2;
		params.citycode = citycode;
		params.islike = "是";
		task.param = params;
		TaskManager.getInstance().addCommand(task);

		NoticeDialog dialog = new NoticeDialog(mContext);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used for both the calendar picker and the room screen, so selected
		// dates from either come back here.
		if (requestCode == 0) {
			if (resultCode == 0) {
				if (data != null) {
					// Result 0 carries every selected date. The first and last become check-in and
					// check-out, and nights are the count minus one, so three dates give two
					// nights.
					ArrayList<Date> date = (ArrayList<Date>) data.getSerializableExtra("select_dates");
					if (date != null && date.size() > 0) {
						mDate.clear();
						mDate.add(date.get(0));
						mDate.add(date.get(date.size() - 1));
						mTotalDays = date.size() - 1;
						getDate();
					}
				}
			} else if (resultCode== 200) {
				if (data != null) {
					ArrayList<Date> date = (ArrayList<Date>) data.getSerializableExtra("select_dates");
					if (date != null && date.size() > 0) {
						// For result 200, the first and last selected dates likewise become
						// check-in and check-out.
						mDate.clear();
						mDate.add(date.get(0));
						mDate.add(date.get(date.size() - 1));
						// whole days between the two midnights; rounding absorbs a daylight-saving hour
						mTotalDays = (int) Math.round((date.get(1).getTime() - date.get(0).getTime()) / 86400000.0);
						getDate();
					}
				}
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * Four cases. Logged in with a stored account for this user: load conversations, then open
	 * chat. Logged in without one: log out and create a new account. Logged out with a stored
	 * account: log in with its saved password. Logged out without one: create a new account.
	 */
	private void toChat() {
		if (EMChat.getInstance().isLoggedIn()) {
			String uname = SharedPreferencesUtil.getString(Constant.getUserid(), "");
			if("".equals(uname))
			{
				EMChatManager.getInstance().logout();
				createRandomAccountAndLoginChatServer();
			} else
			{
				progressDialog = getProgressDialog();
				progressDialog.setMessage(getResources().getString(R.string.is_contact_customer));
				progressDialog.show();
				
				// Conversations are loaded off the main thread. toChatActivity then switches back
				// to open the chat screen, even if loading threw.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMChatManager.getInstance().loadAllConversations();
						} catch (Exception e) {
							e.printStackTrace();
						}
						toChatActivity();
					}
				}).start();
			}
		} else {
			String uname = SharedPreferencesUtil.getString(Constant.getUserid(), "");
			if("".equals(uname))
			{
				createRandomAccountAndLoginChatServer();
			}else
			{
				// 未存密码的是早先以123456注册的帐号
				loginHuanxinServer(uname, SharedPreferencesUtil.getString(Constant.getUserid() + "_pwd", "123456"));
			}
		}
	}
	
	/**
	 * The account and a random password are created on a worker thread. On success, login starts
	 * on the UI thread, and loginHuanxinServer saves both under this user's keys so toChat can
	 * reuse them.
	 */
	private void createRandomAccountAndLoginChatServer() {
		final String randomAccount = CommonUtils.getRandomAccount();
		// 每个帐号一个随机密码，登录成功后与帐号一起保存
		final String randomPassword = UUID.randomUUID().toString();
		progressDialog = getProgressDialog();
		progressDialog.show();
		createAccountToServer(randomAccount, randomPassword, new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {

									@Override
									public void run() {
										loginHuanxinServer(randomAccount, randomPassword);
									}
								});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int errorCode, final String message) {
						runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// A registration failure dismisses the dialog and shows a
										// message for the error code; unknown codes show the
										// returned message. It then closes this page.
										if (!isFinishing()) {
											progressDialog.dismiss();
										}
										if (errorCode == -1001) {
											Toast.makeText(getApplicationContext(),"网络不可用",Toast.LENGTH_SHORT).show();
										} else if (errorCode == -1015) {
											Toast.makeText(getApplicationContext(),"用户已存在",Toast.LENGTH_SHORT).show();
										} else if (errorCode == -1021) {
											Toast.makeText(getApplicationContext(),"无开放注册权限",Toast.LENGTH_SHORT).show();
										} else if (errorCode == -1025) {
											Toast.makeText(getApplicationContext(),"用户名非法",Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getApplicationContext(),"注册失败：" + message,Toast.LENGTH_SHORT).show();
										}
										finish();
									}
								});
					}
				});
	}
	
	/**
	 * createAccountOnServer blocks, so it runs on a new thread. The callback is invoked on that
	 * same thread, which is why callers post UI work with runOnUiThread.
	 */
	private void createAccountToServer(final String uname, final String pwd, final EMCallBack callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(uname,pwd);
					if (callback != null) {
						callback.onSuccess();
					}
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}

				}
			}
		});
		thread.start();
	}

	/**
	 * Creates the dialog once. Touching outside does not cancel it, and any cancel sets
	 * progressShow to false.
	 */
	private ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
					progressShow = false;
				}
			});
		}
		return progressDialog;
	}
	//登录环信服务器
	public void loginHuanxinServer(final String uname,final String upwd) {
		// progressShow is set before login so its callbacks know the user is still waiting. The
		// dialog is shown only if it is not already visible.
		progressShow = true;
		progressDialog = getProgressDialog();
		progressDialog.setMessage(getResources().getString(R.string.is_contact_customer));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		EMChatManager.getInstance().login(uname, upwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// If the user cancelled, the result is dropped. On success, the account name and
				// password are stored under the user id and under the user id plus "_pwd", the
				// keys toChat reads.
				if (!progressShow) {
					return;
				}
				//保存环信账号和密码
				SharedPreferencesUtil.saveString(Constant.getUserid(), uname);
				SharedPreferencesUtil.saveString(Constant.getUserid() + "_pwd", upwd);
				DemoHelper.getInstance().setCurrentUserName(uname);
				DemoHelper.getInstance().setCurrentPassword(upwd);
				try {
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				toChatActivity();
				
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				if (!progressShow) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(HotelDetailActivity.this,
										getResources().getString(R.string.is_contact_customer_failure_seconed) + message,
										Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	/**
	 * Posts to the UI thread, whatever thread calls it. The seller detail travels as the
	 * message_to extra, and the dialog is dismissed only while the page is not finishing.
	 */
	private void toChatActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					progressDialog.dismiss();
				}
				Intent intent = new Intent(HotelDetailActivity.this, ChatActivity.class);
				intent.putExtra("message_to",sellerDetail);
				startActivity(intent);
			}
		});
	}
	
	private OnClickListener mainClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_detail_address: {
				// A zero in either coordinate counts as missing. Otherwise y is sent as latitude
				// and x as longitude to the map page in the app's assets.
				if (sellerDetail.coordinatey == 0 || sellerDetail.coordinatex == 0) {
					ToastUtils.showToast("坐标数据无效");
				} else {
					// 地址，打开商家地图
					Intent intentMap = new Intent(mContext, WebActivity.class);
					intentMap.putExtra("title", "商家地图");
					intentMap.putExtra("name", sellerDetail.uname);
					intentMap.putExtra("lat", sellerDetail.coordinatey);
					intentMap.putExtra("lng", sellerDetail.coordinatex);
					intentMap.putExtra("address", sellerDetail.address);
					intentMap.putExtra("url", "file:///android_asset/map.htm");
					startActivity(intentMap);
				}
			}
				break;
			// 时间选择
			case R.id.detail_days: {
				// The picker gets the current two dates and returns its result under request code
				// 0.
				Intent intent= new Intent(mContext, CalendarPickerActivity.class);
				intent.putExtra("date", mDate);
			    startActivityForResult(intent, 0);
			}
				break;
			case R.id.detail_hotel_like: {
				// Switching tabs swaps the shared adapter's data. An empty list hides the view
				// with INVISIBLE, which keeps its space, and tapping the already selected tab does
				// nothing.
				if (!findViewById(R.id.detail_hotel_like).isSelected()) {
					findViewById(R.id.detail_hotel_like).setSelected(true);
					findViewById(R.id.detail_hotel_top5).setSelected(false);
					
					if(productsLike!=null && productsLike.size()>0)
					{
						if(mLikeAndTopListView.getVisibility()!=View.VISIBLE)
						{
							mLikeAndTopListView.setVisibility(View.VISIBLE);
						}
						mLikeAndTopAdapter.setData(productsLike);
					} else
					{
						if(mLikeAndTopListView.getVisibility() == View.VISIBLE)
						{
							mLikeAndTopListView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
				break;
			// 置顶5
			case R.id.detail_hotel_top5: {
				// Same as the like tab, but with productsTop5.
				if (!findViewById(R.id.detail_hotel_top5).isSelected()) {
					findViewById(R.id.detail_hotel_top5).setSelected(true);
					findViewById(R.id.detail_hotel_like).setSelected(false);
					
					if(productsTop5!=null && productsTop5.size()>0)
					{
						if(mLikeAndTopListView.getVisibility()!=View.VISIBLE)
						{
							mLikeAndTopListView.setVisibility(View.VISIBLE);
						}
						mLikeAndTopAdapter.setData(productsTop5);
					} else
					{
						if(mLikeAndTopListView.getVisibility() == View.VISIBLE)
						{
							mLikeAndTopListView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};
	
	private OnClickListener titleClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			// These four go through doClick, which checks login first. Back just closes the page.
			case R.id.title_share:
			case R.id.title_collection:
			case R.id.title_service:
			case R.id.title_shopcar:
				HotelDetailActivity.this.doClick(v.getId());
				break;
			case R.id.title_phone: {
				// Dials the seller's service phone through Utils.dial.
				Utils.dial(mContext, sellerDetail.servicephone);
			}
				break;
			default:
				break;
			}
		}
	};
    @Override
    protected void onResume() {
        super.onResume();
        // Listens for new and offline messages only while in the foreground. onStop pops the
        // activity and removes the listener.
        DemoHelper.getInstance().pushActivity(this);
        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
    }

    @Override
    protected void onStop() {
        super.onStop();
        DemoHelper.getInstance().popActivity(this);
        // unregister this event listener when this activity enters the background
        EMChatManager.getInstance().unregisterEventListener(this);
    }
    
    /**
     * A single new message goes to the notifier's onNewMsg, and an offline batch goes as a list to
     * onNewMesg.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
        case EventNewMessage:
            EMMessage message = (EMMessage) event.getData();
            //提示新消息
            DemoHelper.getInstance().getNotifier().onNewMsg(message);
            break;
        case EventOfflineMessage:
            List<EMMessage> messages = (List<EMMessage>) event.getData();
            //提示新消息
            DemoHelper.getInstance().getNotifier().onNewMesg(messages);
            break;
        default:
            break;
        }
    }

}
