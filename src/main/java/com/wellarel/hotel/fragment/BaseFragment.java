/*
 * Base for the app's fragments, adding a title cart button and badge, a tap-to-retry loading view,
 * routing of ad and list taps to detail activities, and page analytics. Subclasses supply
 * loadData, which the retry view calls, and onTaskCallback, which gets task results only until the
 * fragment is destroyed. The helpers look up fixed view ids in getView(), so the subclass layout
 * must contain them.
 */
package com.wellarel.hotel.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.BuycarActivity;
import com.wellarel.hotel.activity.HotelDetailActivity;
import com.wellarel.hotel.activity.LoginActivity;
import com.wellarel.hotel.activity.ProductDetailActivity;
import com.wellarel.hotel.activity.WebActivity;
import com.wellarel.hotel.activity.ProductListActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements TaskListener {
    /**
     * Set in onDestroy and cleared only by reset; while true, task results are dropped before
     * reaching the subclass.
     */
    private boolean destroy = false;

    protected void initTitle() {
        // Needs getView() to be non-null. A tap opens the cart when Constant.getUserid() is
        // non-empty, otherwise the login screen with a toast.
        getView().findViewById(R.id.btn_shopcar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(Constant.getUserid())) {
                    startActivity(new Intent(getActivity(), BuycarActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Toast.makeText(getActivity(), "请先登录再进行该操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The cart button ends up GONE whatever the login state; only the count badge is refreshed
        // below.
        getView().findViewById(R.id.btn_shopcar).setVisibility(View.GONE);
        if (!"".equals(Constant.getUserid())) {
            setBuycarCount(SharedPreferencesUtil.getCarcount());
        }
    }

    protected void reload(final int requestType) {
        // Switches the loading view to its retry state. The first tap reloads with the same
        // requestType, restores the spinner and removes its own listener, so further taps cannot
        // start duplicate loads until reload runs again.
        final View v = getView().findViewById(R.id.loading);
        v.findViewById(R.id.load_loading).setVisibility(View.GONE);
        v.findViewById(R.id.load_reload).setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(requestType);
                v.findViewById(R.id.load_loading).setVisibility(View.VISIBLE);
                v.findViewById(R.id.load_reload).setVisibility(View.GONE);
                v.setOnClickListener(null);
            }
        });
    }

    public void setBuycarCount(int count) {
        if (getView() != null) {
            TextView textCount = (TextView) getView().findViewById(R.id.shopcar_count);
            // A zero or negative count resets the text to 0 and hides the badge with INVISIBLE,
            // which keeps its layout space.
            if (count > 0) {
                textCount.setText(String.valueOf(count));
                textCount.setVisibility(View.VISIBLE);
            } else {
                textCount.setText("0");
                textCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * linkcontent is used as a URL, category id, product id or seller id depending on linktype. 1
     * opens a web page, 3 with producttype 1 opens a product list, 4 opens a product or hotel
     * detail for producttype 1 or 2, and 5 opens a hotel detail. For example, linktype 4 with
     * producttype 2 sends linkcontent as sellerid; other combinations do nothing.
     */
    protected void doClickAd(AdParam ad) {
        if (ad.linktype == 1) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("title", ad.title);
            intent.putExtra("url", ad.linkcontent);
            startActivity(intent);
        } else if (ad.linktype == 3) {
            if (ad.producttype == 1) {// 商品分类
                Intent intent = new Intent(getActivity(), ProductListActivity.class);
                intent.putExtra("categoryid", ad.linkcontent);
                startActivity(intent);
            }
        } else if (ad.linktype == 4) {
            if (ad.producttype == 1) {// 商品详情
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("productid", ad.linkcontent);
                startActivity(intent);
            } else if (ad.producttype == 2) {// 酒店详情
                Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
                intent.putExtra("sellerid", ad.linkcontent);
                startActivity(intent);
            }
        } else if (ad.linktype == 5) {
            Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
            intent.putExtra("sellerid", ad.linkcontent);
            startActivity(intent);
        }
    }

    protected void doClickList(int type, String id) {
        // Type 1 opens a product detail and type 2 a hotel detail, with id under the matching key;
        // other types are ignored.
        if (type == 1) {
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtra("productid", id);
            startActivity(intent);
        } else if (type == 2) {
            Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
            intent.putExtra("sellerid", id);
            startActivity(intent);
        }
    }

    protected abstract void loadData(int requestType);

    protected abstract void onTaskCallback(Task task);

    /**
     * Clears the destroyed flag so results reach onTaskCallback again.
     */
    protected void reset() {
        destroy = false;
    }

    @Override
    public void onTaskResult(Task task) {
        if (!destroy) {
            onTaskCallback(task);
        }
    }

    @Override
    public void onDestroy() {
        destroy = true;
        super.onDestroy();
    }

    /**
     * Page end and page start are paired across onPause and onResume and keyed by the runtime
     * subclass's simple name, so each concrete fragment counts as its own page.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 结束此页面的统计
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开始此页面的统计
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

}
