/*
 * Shows one product's detail page and its buy actions. Loading runs in two steps: loadData queues
 * a product-detail task, and its reply reaches mHandler through onTaskCallback, stores detail and
 * queues a like-list task. The like-list reply, whether it succeeded or not, triggers
 * initDetailView. That method fills the gallery, prices, first comment, seller block, web tabs and
 * recommendations, and records a browsing-history row. The spec popup is built once and shares
 * buycount and mCurNormIndex with doClick and doBuy, which queue collect or add-to-cart tasks or
 * open order confirmation. Every user action goes to login instead when no user id is set.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.CommentPicAdapter;
import com.wellarel.hotel.adapter.CommodityAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.Comment;
import com.wellarel.hotel.bean.CommonParam;
import com.wellarel.hotel.bean.Likes;
import com.wellarel.hotel.bean.ProductDetail;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.component.AdScrollView;
import com.wellarel.hotel.component.FlowLayout;
import com.wellarel.hotel.component.PageStateSmallView;
import com.wellarel.hotel.component.TransformViewPager;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.LikeListTask;
import com.wellarel.hotel.task.ProductDetailTask;
import com.wellarel.hotel.task.param.ProductDetailTaskParam;
import com.wellarel.hotel.util.DisplayTools;
import com.wellarel.hotel.util.ToastUtils;
import com.wellarel.hotel.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 商品详情
 */
public class ProductDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the product id. onCreate reads it, and initLikeList uses it to open a
     * recommended product in a new instance of this screen.
     */
    public static final String INTENT_PARAM_PRODUCTID    = "productid";

    private View                   mNormParams;
    private View                   mDetailIntro;
    private View                   mAfterSales;
    /**
     * The two page bodies switched by the title tabs; after a tab tap only one of them is visible.
     */
    private View                   mDetailProduct, mDetailDetail;
    private View                   mTitleProduct, mTitleDetail;
    private View                   mLoading;
    /**
     * Add-to-cart button inside the spec popup. It stays null until showNormPop first builds the
     * popup, hence the null checks before enabling or disabling it.
     */
    private View                   mViewAddbuy;
    private AdScrollView           mAdScrollView;
    private WebView                mDetailWeb;
    /**
     * Built on the first showNormPop call and then reused, so its chips, count field and listeners
     * survive between openings.
     */
    private PopupWindow            mPopNorm;
    private TextView               mTvChoiceCount;
    private TextView               mTvChoiceNorm;

    private String                 productId;

    /**
     * Set from the first successful product-detail reply. The methods that fill the page and the
     * buy paths all dereference it, so they must run only after that reply.
     */
    private ProductDetail          detail;
    /**
     * Stays null when the like-list request fails; initLikeList then hides the recommendation
     * section.
     */
    private Likes                  likes;

    /**
     * Index into detail.norms of the selected spec chip. The value 0 matches the chip preselected
     * when the popup is built and the first title shown in mTvChoiceNorm.
     */
    private int                    mCurNormIndex   = 0;
    private int                    mCurDetailIndex = 0;
    /**
     * Quantity to buy. Every popup path keeps it at 1 or more, and it starts at 1 to match the
     * initial "1件" label.
     */
    private int                    buycount        = 1;

    /**
     * Bottom bar actions, attached only in initDetailView once detail exists. The phone case reads
     * detail.servicephone, and the other actions pass codes 1 to 3 to doClick.
     */
    private OnClickListener        bottomClick     = new OnClickListener() {

                                                       @Override
                                                       public void onClick(View v) {
                                                           switch (v.getId()) {
                                                               case R.id.detail_service:
                                                                   ToastUtils.showToast("努力开发中，敬请期待...");
                                                                   break;
                                                               case R.id.detail_phone:
                                                                   Utils.dial(ProductDetailActivity.this, detail.servicephone);
                                                                   break;
                                                               case R.id.detail_collect:
                                                                   doClick(1);
                                                                   break;
                                                               case R.id.detail_addtocar:
                                                                   doClick(2);
                                                                   break;
                                                               case R.id.detail_buy:
                                                                   doClick(3);
                                                                   break;
                                                           }
                                                       }
                                                   };

    /**
     * Handles back, the cart (code 0 to doClick) and the two page tabs. Each tab marks itself
     * selected and shows its body while hiding the other one.
     */
    private OnClickListener        titleClick      = new OnClickListener() {

                                                       @Override
                                                       public void onClick(View v) {
                                                           switch (v.getId()) {
                                                               case R.id.title_back:
                                                                   finish();
                                                                   break;
                                                               case R.id.title_shopcar:
                                                                   doClick(0);
                                                                   break;
                                                               case R.id.title_product:
                                                                   mTitleProduct.setSelected(true);
                                                                   mTitleDetail.setSelected(false);
                                                                   mDetailProduct.setVisibility(View.VISIBLE);
                                                                   mDetailDetail.setVisibility(View.GONE);
                                                                   break;
                                                               case R.id.title_detail:
                                                                   mTitleProduct.setSelected(false);
                                                                   mTitleDetail.setSelected(true);
                                                                   mDetailProduct.setVisibility(View.GONE);
                                                                   mDetailDetail.setVisibility(View.VISIBLE);
                                                                   break;
                                                           }
                                                       }
                                                   };

    /**
     * Receives every task reply from onTaskCallback and branches on task.type. In each branch only
     * rspCode "0000" is treated as success.
     */
    private Handler                mHandler        = new Handler() {

                                                       @Override
                                                       public void handleMessage(Message msg) {
                                                           Task task = (Task) msg.obj;
                                                           if (task.type == Constant.Column.PRODUCT_DETAIL) {
                                                               if ("0000".equals(task.rspCode)) {
                                                                   // The like list is requested only after the detail
                                                                   // arrives, so the page is filled once, from the
                                                                   // like-list reply, with both results settled.
                                                                   detail = (ProductDetail) task.resData;
                                                                   LikeListTask likeTask = new LikeListTask(ProductDetailActivity.this);
                                                                   likeTask.type = Constant.Column.PRODUCT_LIKE;
                                                                   likeTask.params = new Object[] { 1, 0 };
                                                                   TaskManager.getInstance().addCommand(likeTask);
                                                               } else {
                                                                   // A failed detail request leaves detail null and the
                                                                   // page unfilled; reload(0) is called and no
                                                                   // like-list task is queued.
                                                                   reload(0);
                                                               }
                                                           } else if (task.type == Constant.Column.PRODUCT_LIKE) {
                                                               if ("0000".equals(task.rspCode)) {
                                                                   likes = (Likes) task.resData;
                                                               }
                                                               // Runs whether or not the like list loaded, so a
                                                               // failed recommendation request still shows the
                                                               // product.
                                                               initDetailView();
                                                           } else if (task.type == Constant.UserInfos.COLLECT) {
                                                               if ("0000".equals(task.rspCode)) {
                                                                   ToastUtils.showToast("已成功添加收藏");
                                                               } else {
                                                                   ToastUtils.showToast(task.rspDesc);
                                                               }
                                                           } else if (task.type == Constant.UserInfos.ADDTOCAR) {
                                                               // Re-enables both add-to-cart buttons that
                                                               // doClick(2) disabled. This happens on success and
                                                               // failure alike, so the user can retry.
                                                               findViewById(R.id.detail_addtocar).setEnabled(true);
                                                               if (mViewAddbuy != null) {
                                                                   mViewAddbuy.setEnabled(true);
                                                               }
                                                               if ("0000".equals(task.rspCode)) {
                                                                   ToastUtils.showToast("已成功加入购物车");
                                                                   // The reply's count string is parsed and broadcast
                                                                   // under the key "count" with the
                                                                   // RECEIVER_SHOPPING_CART action, for receivers
                                                                   // registered for that action.
                                                                   int count = Integer.valueOf(((CommonParam) task.resData).count);
                                                                   Intent data = new Intent(RECEIVER_SHOPPING_CART);
                                                                   data.putExtra("count", count);
                                                                   sendBroadcast(data);
                                                               } else {
                                                                   ToastUtils.showToast(task.rspDesc);
                                                               }
                                                           }
                                                       }

                                                   };

    /**
     * Order matters here. mLoading is looked up before it is shown, and init wires the static
     * controls and disables the tabs before loadData queues the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        productId = getIntent().getStringExtra(INTENT_PARAM_PRODUCTID);

        initReceiver();
        if (!"".equals(Constant.getUserid())) {
            setBuycarCount(-1);
        }
        mLoading = findViewById(R.id.loading);

        init();

        mLoading.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * Wires the controls that exist before data arrives: the title bar, the detail sub-tabs and
     * the spec row. The cart button gets a listener but is hidden. The intro sub-tab starts
     * selected, matching what initDetail loads first.
     */
    private void init() {
        findViewById(R.id.title_back).setOnClickListener(titleClick);
        /* 藏起购物车 */
        findViewById(R.id.title_shopcar).setOnClickListener(titleClick);
        findViewById(R.id.title_shopcar).setVisibility(View.GONE);
        mDetailProduct = findViewById(R.id.detail_product);
        mDetailDetail = findViewById(R.id.detail_detail);
        mTitleProduct = findViewById(R.id.title_product);
        mTitleDetail = findViewById(R.id.title_detail);
        mTitleProduct.setSelected(true);
        mTitleProduct.setOnClickListener(titleClick);
        mTitleDetail.setOnClickListener(titleClick);

        mDetailIntro = findViewById(R.id.detail_detail_tab0);
        mNormParams = findViewById(R.id.detail_detail_tab1);
        mAfterSales = findViewById(R.id.detail_detail_tab2);
        mDetailIntro.setSelected(true);
        // Each sub-tab handler records its index in mCurDetailIndex and selects only itself. It
        // then reloads the WebView with the matching HTML field of detail: 0 longintro, 1
        // normintro, 2 packafserv.
        mDetailIntro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurDetailIndex = 0;
                mDetailIntro.setSelected(true);
                mNormParams.setSelected(false);
                mAfterSales.setSelected(false);
                mDetailWeb.loadDataWithBaseURL(null, detail.longintro, "text/html", "utf-8", null);
            }
        });
        mNormParams.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurDetailIndex = 1;
                mDetailIntro.setSelected(false);
                mNormParams.setSelected(true);
                mAfterSales.setSelected(false);
                mDetailWeb.loadDataWithBaseURL(null, detail.normintro, "text/html", "utf-8", null);
            }
        });
        mAfterSales.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurDetailIndex = 2;
                mDetailIntro.setSelected(false);
                mNormParams.setSelected(false);
                mAfterSales.setSelected(true);
                mDetailWeb.loadDataWithBaseURL(null, detail.packafserv, "text/html", "utf-8", null);
            }
        });
        // Opens the spec and quantity popup; showNormPop reads detail.norms when it builds it.
        findViewById(R.id.detail_item_choice).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showNormPop();
            }
        });
        /* 两个Tab暂不能点击 */
        mTitleProduct.setEnabled(false);
        mTitleDetail.setEnabled(false);
    }

    /**
     * Called once, from the like-list reply, when both detail and likes are settled. It attaches
     * the bottom bar listeners, which need detail, then fills the three sections. After that it
     * enables the title tabs, hides the loading view and stores a history entry.
     */
    private void initDetailView() {
        findViewById(R.id.detail_service).setOnClickListener(bottomClick);
        findViewById(R.id.detail_phone).setOnClickListener(bottomClick);
        findViewById(R.id.detail_collect).setOnClickListener(bottomClick);
        findViewById(R.id.detail_addtocar).setOnClickListener(bottomClick);
        findViewById(R.id.detail_buy).setOnClickListener(bottomClick);

        initProduct();
        initDetail();
        initLikeList();

        mTitleProduct.setEnabled(true);
        mTitleDetail.setEnabled(true);

        mLoading.setVisibility(View.GONE);

        /* 商品浏览记录 */
        ProductParam param = new ProductParam();
        // The history row copies the summary fields shown on the page. producttype is fixed at 1
        // here, the same value doBuy sends.
        param.productId = detail.productId;
        param.logo = detail.logo;
        param.title = detail.title;
        param.price = detail.price;
        param.coinprice = detail.coinprice;
        param.coinreturn = detail.coinreturn;
        param.producttype = 1;
        DBHelper.getInstance(getApplicationContext()).insertHistory(param);
    }

    /**
     * Fills the product page: image gallery with page indicator, title, prices, sales count, and
     * the default spec and quantity labels. It then shows the first buyer comment, or hides the
     * comment block and its divider when there are no comments.
     */
    private void initProduct() {
        final View adView = findViewById(R.id.detail_ad);
        mAdScrollView = (AdScrollView) adView.findViewById(R.id.ad);
        mAdScrollView.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the page indicator in step with the gallery's selected page.
                PageStateSmallView stateView = (PageStateSmallView) adView.findViewById(R.id.ad_page_state);
                stateView.setFocus(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mAdScrollView.setOnItemClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped page's tag is read as its AdParam. Its logo URL is looked up in
                // productImgs to open the viewer at that image, so the third URL gives position 2.
                // A URL listed twice opens at its first occurrence.
                AdParam ad = (AdParam) v.getTag();
                Intent intent = new Intent(mContext, ImageViewerActivity.class);
                intent.putExtra("position", detail.productImgs.indexOf(ad.logo));
                intent.putExtra("urls", detail.productImgs);
                startActivity(intent);
            }
        });
        // Without an image list the gallery gets no pages. Otherwise each image URL becomes one
        // AdParam with only logo set, in list order.
        if (detail.productImgs != null) {
            ArrayList<AdParam> ads = new ArrayList<AdParam>();
            for (int i = 0; i != detail.productImgs.size(); ++i) {
                AdParam item = new AdParam();
                item.logo = detail.productImgs.get(i);
                ads.add(item);
            }
            mAdScrollView.addAds(ads, false);
            PageStateSmallView stateView = (PageStateSmallView) adView.findViewById(R.id.ad_page_state);
            stateView.addPages(ads.size(), 0);
        }

        TextView tvProductName = (TextView) findViewById(R.id.detail_title);
        tvProductName.setText(detail.title);
        TextView tvPrice_vip = (TextView) findViewById(R.id.detail_price_vip_value);
        // Price fields are shown as the received strings; only the VIP price gets the ￥ prefix.
        tvPrice_vip.setText("￥" + detail.price);
        TextView tvPrice_gift = (TextView) findViewById(R.id.detail_gift_value);
        tvPrice_gift.setText(detail.coinprice);
        TextView tvReturn = (TextView) findViewById(R.id.detail_return_value);
        tvReturn.setText(detail.coinreturn);
        TextView tvTurnover = (TextView) findViewById(R.id.detail_turnover);
        tvTurnover.setText("销量:" + detail.turnover);
        mTvChoiceNorm = (TextView) findViewById(R.id.detail_choice_norm);
        // The label defaults to the first spec title, the same one preselected in the popup, and
        // stays empty when there are no specs.
        mTvChoiceNorm.setText(detail.norms != null && detail.norms.size() >= 1 ? detail.norms.get(0).normtitle : "");
        mTvChoiceCount = (TextView) findViewById(R.id.detail_choice_count);
        mTvChoiceCount.setText("1件");
        // Only the first comment is shown here; tapping the block opens CommentActivity with the
        // product id.
        if (detail.comments != null && detail.comments.size() > 0) {
            View view = findViewById(R.id.detail_item_comment);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CommentActivity.class);
                    intent.putExtra("productid", detail.productId);
                    mContext.startActivity(intent);
                }
            });

            TextView tvCommentScore = (TextView) findViewById(R.id.detail_item_comment_score_value);
            tvCommentScore.setText(detail.sellerscore);
            TextView tvCommentCount = (TextView) findViewById(R.id.detail_item_comment_count);
            tvCommentCount.setText(detail.commentcount + "人评论");

            final Comment item = detail.comments.get(0);
            ImageView imgCommentHeadIcon = (ImageView) findViewById(R.id.detail_item_comment_headicon);
            DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_head_default)
                    .showImageForEmptyUri(R.drawable.ic_head_default).cacheInMemory(true).cacheOnDisc(true).build();
            ImageLoader.getInstance().displayImage(item.logo, imgCommentHeadIcon, options);
            TextView tvCommentName = (TextView) findViewById(R.id.detail_item_comment_name);
            tvCommentName.setText(item.commenter);
            TextView tvCommentTime = (TextView) findViewById(R.id.detail_item_comment_time);
            tvCommentTime.setText(item.commenttime);

            RatingBar rbService = (RatingBar) findViewById(R.id.detail_item_comment_service_rating);
            // Each bar takes its value from the comment and its star count from starTotal.
            rbService.setRating(item.kfstars);
            rbService.setNumStars(item.starTotal);
            RatingBar rbDes = (RatingBar) findViewById(R.id.detail_item_comment_des_rating);
            rbDes.setRating(item.remarkstars);
            rbDes.setNumStars(item.starTotal);

            TextView tvCommentUser = (TextView) findViewById(R.id.detail_item_comment_user_content);
            tvCommentUser.setText(item.content);
            // A null or empty seller reply hides both the reply label and its text.
            if (item.reback == null || "".equals(item.reback)) {
                findViewById(R.id.detail_item_comment_seller).setVisibility(View.GONE);
                findViewById(R.id.detail_item_comment_seller_content).setVisibility(View.GONE);
            } else {
                TextView tvCommentSeller = (TextView) findViewById(R.id.detail_item_comment_seller_content);
                tvCommentSeller.setText(item.reback);
            }
            // The picture grid is made non-focusable. Tapping a picture opens the viewer at that
            // index over the comment's own image list.
            GridView gv = (GridView) findViewById(R.id.detail_gridview);
            gv.setFocusable(false);
            gv.setAdapter(new CommentPicAdapter(mContext, item.comimagelist));
            gv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, ImageViewerActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("urls", item.comimagelist);
                    startActivity(intent);
                }
            });
        } else {
            // With no comments, the block and the line above it are hidden and no click listener
            // is set.
            findViewById(R.id.detail_item_comment).setVisibility(View.GONE);
            findViewById(R.id.line_abovecomment).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the seller block and loads the first detail tab (longintro) into the WebView. This
     * matches mDetailIntro being preselected in init.
     */
    private void initDetail() {
        findViewById(R.id.detail_seller).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the seller page with the product type and seller id taken from detail.
                Intent intent = new Intent(mContext, SellerDetailActivity.class);
                intent.putExtra("producttype", detail.producttype);
                intent.putExtra("sellerid", detail.sellerid);
                mContext.startActivity(intent);
            }
        });

        ImageView sellerIcon = (ImageView) findViewById(R.id.detail_seller_icon);
        DisplayImageOptions opt = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_seller_default)
                .showImageForEmptyUri(R.drawable.ic_seller_default).cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoader.getInstance().displayImage(detail.sellerlogo, sellerIcon, opt);
        TextView tvSellerTitle = (TextView) findViewById(R.id.detail_seller_name);
        tvSellerTitle.setText(detail.sellername);
        TextView tvSellerScore = (TextView) findViewById(R.id.detail_seller_score);
        tvSellerScore.setText("评分：" + detail.sellerscore);
        mDetailWeb = (WebView) findViewById(R.id.detail_detail_seller_web);
        WebSettings webSettings = mDetailWeb.getSettings();
        // The SINGLE_COLUMN layout and UTF-8 default encoding stay on the WebView for every later
        // load, including the sub-tab handlers.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The content is passed as inline HTML in UTF-8, taken as it is ('#' and '%' stay). The
        // same call is repeated by each tab handler.
        mDetailWeb.loadDataWithBaseURL(null, detail.longintro, "text/html", "utf-8", null);
    }

    /**
     * Shows recommended products when the like-list reply brought a non-empty likep list.
     * Otherwise it hides the divider, the heading and the list.
     */
    private void initLikeList() {
        if (likes != null && likes.likep != null && likes.likep.size() > 0) {
            ListView like = (ListView) findViewById(R.id.detail_like);
            like.setFocusable(false);
            like.setAdapter(new CommodityAdapter(this, likes.likep));
            like.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens a new instance of this activity for the tapped product, which loads
                    // its own detail through loadData.
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.INTENT_PARAM_PRODUCTID, likes.likep.get(position).productId);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.line_abovelike).setVisibility(View.GONE);
            findViewById(R.id.tv_detail_like).setVisibility(View.GONE);
            findViewById(R.id.detail_like).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the spec popup on the first call only, then on every call dims the window and shows
     * the popup at the bottom of detail_main. Chips are indexed by their position in detail.norms;
     * the chip tag, mCurNormIndex and fl.getChildAt all rely on that.
     */
    private void showNormPop() {
        final ViewGroup main = (ViewGroup) findViewById(R.id.detail_main);
        if (mPopNorm == null) {
            // Inflated against main with attachToRoot false, so layout parameters resolve without
            // adding the view to main; the PopupWindow hosts it instead.
            View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_detail_norm, main, false);
            final FlowLayout fl = (FlowLayout) view.findViewById(R.id.detail_pop_flowlayout);
            // Each pass adds one spec chip. When i reaches norms.size(), after the last chip, the
            // count controls and the popup are set up and the loop ends. With no list or an empty
            // one no chips are made.
            for (int i = 0;; ++i) {
                if (detail.norms == null || i == detail.norms.size()) {
                    final EditText etBuyCount = (EditText) view.findViewById(R.id.detail_pop_buycount);
                    // Puts the cursor after any text already in the count field.
                    etBuyCount.setSelection(etBuyCount.getText().length());
                    // A typed count becomes buycount too. An empty or unreadable field, or one below
                    // 1, counts as 1.
                    etBuyCount.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                buycount = Math.max(1, Integer.parseInt(s.toString()));
                            } catch (NumberFormatException e) {
                                buycount = 1;
                            }
                        }
                    });
                    // The minus button stops at 1: with buycount 2 a tap gives 1 and shows "1",
                    // and with 1 nothing changes.
                    view.findViewById(R.id.detail_pop_sub).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (buycount > 1) {
                                // buycount is written here, in the plus handler and by the watcher
                                // above. It is the value later sent by doClick(2) and doBuy.
                                buycount = buycount - 1;
                                etBuyCount.setText(buycount + "");
                                etBuyCount.setSelection(etBuyCount.getText().length());
                            }
                        }
                    });
                    // The plus button has no upper bound. Each tap adds one and rewrites the
                    // field, which also fires the watcher, and the watcher parses the same number
                    // back.
                    view.findViewById(R.id.detail_pop_add).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            buycount = buycount + 1;
                            etBuyCount.setText(buycount + "");
                            etBuyCount.setSelection(etBuyCount.getText().length());
                        }
                    });
                    // The popup's own buy and add-to-cart buttons go through the same doClick
                    // paths as the bottom bar, using the current spec and count.
                    view.findViewById(R.id.detail_buy).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doClick(3);
                        }
                    });
                    mViewAddbuy = view.findViewById(R.id.detail_addtocar);
                    mViewAddbuy.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            doClick(2);
                        }
                    });
                    mPopNorm = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Focusable so the count field takes key input, and outside-touchable so a tap
                    // outside the popup closes it.
                    mPopNorm.setFocusable(true);
                    mPopNorm.setOutsideTouchable(true);
                    mPopNorm.setBackgroundDrawable(new ColorDrawable(0x80000000));
                    // Dismissal undoes the dimming and copies the count to the summary row;
                    // buycount 3 shows "3件".
                    mPopNorm.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                            mTvChoiceCount.setText(buycount + "件");
                        }
                    });
                    break;
                }

                // A chip is added to fl before its tag and text are set. Its tag i is both its
                // norm index and its child index in fl.
                TextView tv = new TextView(view.getContext());
                fl.addView(tv);
                tv.setTag(i);
                tv.setText(detail.norms.get(i).normtitle);
                tv.setBackgroundResource(R.drawable.text_select_bg);
                tv.setTextColor(0xff333333);
                tv.setPadding(DisplayTools.convertDp2Px(10), DisplayTools.convertDp2Px(5), DisplayTools.convertDp2Px(10),
                        DisplayTools.convertDp2Px(5));
                tv.setGravity(Gravity.CENTER);
                // Tapping another chip selects it, shows its title in the summary row, deselects
                // the old chip by child index and stores the new index. Tapping the selected chip
                // does nothing, so one chip stays selected. Example: with chip 0 selected, tapping
                // chip 2 deselects child 0 and sets mCurNormIndex to 2.
                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = Integer.parseInt(v.getTag().toString());
                        if (index != mCurNormIndex) {
                            TextView norm = (TextView) v;
                            norm.setSelected(true);
                            mTvChoiceNorm.setText(norm.getText());
                            fl.getChildAt(mCurNormIndex).setSelected(false);
                            mCurNormIndex = index;
                        }
                    }
                });
                // The first chip starts selected, matching mCurNormIndex 0.
                if (i == 0) {
                    tv.setSelected(true);
                }
            }
        }
        // The dismiss listener restores full opacity when the popup closes.
        backgroundAlpha(0.5f);
        mPopNorm.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        mPopNorm.update();
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while the popup is open and 1 after it
     * closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Single gate for user actions. When Constant.getUserid() returns anything but the empty
     * string, it runs op 0 open cart, 1 collect, 2 add to cart or 3 buy now. Otherwise it opens
     * LoginActivity and shows a toast, whatever the op. Ops 2 and 3 refuse with a toast when the
     * product has no specs, since both read detail.norms.get(mCurNormIndex).
     */
    private void doClick(int op) {
        if (!"".equals(Constant.getUserid())) {
            switch (op) {
                case 0:
                    startActivity(new Intent(this, BuycarActivity.class));
                    break;
                case 1:
                    CommonTask taskCollect = new CommonTask(this);
                    taskCollect.type = Constant.UserInfos.COLLECT;
                    // Uses productId from the launching intent rather than detail.productId.
                    taskCollect.params = new Object[] { 1, productId };
                    TaskManager.getInstance().addCommand(taskCollect);
                    break;
                case 2:
                    if (detail.norms == null || detail.norms.size() <= 0) {
                        ToastUtils.showToast("该商品还未上线，暂时不能下单哦！");
                    } else {
                        // Both add-to-cart buttons stay disabled until the ADDTOCAR reply reaches
                        // mHandler, so repeated taps cannot queue more requests in the meantime.
                        findViewById(R.id.detail_addtocar).setEnabled(false);
                        if (mViewAddbuy != null) {
                            mViewAddbuy.setEnabled(false);
                        }
                        CommonTask taskAddtocar = new CommonTask(this);
                        taskAddtocar.type = Constant.UserInfos.ADDTOCAR;
                        // Carries the chosen count and the title of the selected spec.
                        taskAddtocar.params = new Object[] { 0, productId, buycount, detail.norms.get(mCurNormIndex).normtitle, "", "" };
                        TaskManager.getInstance().addCommand(taskAddtocar);
                    }
                    break;
                case 3:
                    if (detail.norms == null || detail.norms.size() <= 0) {
                        ToastUtils.showToast("该商品还未上线，暂时不能下单哦！");
                    } else {
                        doBuy();
                    }
                    break;
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, "请先登录再进行该操作", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens order confirmation with a one-item list built from detail, the chosen spec and
     * buycount. It also passes the total price, the total coin return and product type 1 as
     * extras.
     */
    private void doBuy() {
        Intent intent = new Intent(mContext, OrderConfirmActivity.class);
        ArrayList<BuycarItem> proData = new ArrayList<BuycarItem>();
        BuycarItem item = new BuycarItem();
        item.buycount = buycount;
        item.coinprice = detail.coinprice;
        item.coinreturn = detail.coinreturn;
        item.logo = detail.logo;
        item.normtitle = detail.norms.get(mCurNormIndex).normtitle;
        item.pricenow = detail.price;
        item.productId = detail.productId;
        item.producttype = detail.producttype;
        item.sellerid = detail.sellerid;
        item.sellername = detail.sellername;
        item.title = detail.title;
        proData.add(item);
        intent.putExtra("prodata", proData);
        // The total price is the float product turned into a String, so price "12.5" with buycount
        // 3 gives "37.5".
        intent.putExtra("price",
                Float.valueOf(detail.price) * buycount + "");
        // The coin return is scaled by the count and sent as a String, as the other callers do.
        // For example, "5" with a count of 3 gives "15", and "5.5" gives "16.5".
        intent.putExtra("coinreturn", new BigDecimal(detail.coinreturn).multiply(new BigDecimal(buycount)).toString());
        intent.putExtra("producttype", 1);
        startActivity(intent);
    }

    @Override
    protected void onTaskCallback(Task task) {
        Message msg = mHandler.obtainMessage();
        msg.obj = task;
        msg.sendToTarget();
    }

    @Override
    protected void loadData() {
        ProductDetailTask task = new ProductDetailTask(this);
        task.type = Constant.Column.PRODUCT_DETAIL;
        ProductDetailTaskParam param = new ProductDetailTaskParam();
        param.productid = productId;
        task.param = param;
        TaskManager.getInstance().addCommand(task);
    }
}
