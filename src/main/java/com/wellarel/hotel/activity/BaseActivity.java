/*
 * Base screen for the app's activities: it builds the shared title bar, a tap-to-retry loading
 * view, and two broadcast receivers. The title bar has a back button, title text, an optional
 * search entry and a cart icon with a count badge. One receiver refreshes the cart badge, and the
 * other reacts when the account is logged in elsewhere. Subclasses must call initTitle or
 * initSearch only after a layout containing R.id.titlebar is set, because findViewById finds
 * nothing before that. onDestroy unregisters whichever receivers were created and raises the
 * destroy flag, so task results arriving later are dropped instead of reaching onTaskCallback.
 */
package com.wellarel.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskListener;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements TaskListener{
	
    protected Context mContext ;
    protected BroadcastReceiver mShoppingCartReceiver;
    protected BroadcastReceiver mUtTimeoutReceiver;
    
    protected final String RECEIVER_SHOPPING_CART = "wellarel.refresh.buycat.count";
    
    /**
     * Set in onDestroy and read by onTaskResult to decide whether a finished task may still touch
     * this screen.
     */
    protected boolean destroy = false;
  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mContext = this;
    }  

    
    /**
     * Called from initTitle for title types 1 and 2, which show the cart icon; the receiver
     * created here is the one onDestroy unregisters through mShoppingCartReceiver.
     */
    protected void initReceiver() {
    	mShoppingCartReceiver = new BroadcastReceiver() {
        @Override
      	public void onReceive(Context context, Intent intent) {
      		            // Shows the cart count the broadcast carries.
      		            setBuycarCount(intent.getIntExtra("count", 0));
      	}
    	};
        registerReceiver(mShoppingCartReceiver, new IntentFilter(RECEIVER_SHOPPING_CART));
    }
    
    
    
    /**
     * On the timeout broadcast it shows a toast and opens MainActivity with token_timeout set to
     * true; this activity itself is not finished here.
     */
    protected void initUtTimeoutReceiver() {
    	mUtTimeoutReceiver = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			Toast.makeText(mContext, "您的帐号已经在其它地方登录", Toast.LENGTH_SHORT).show();
    			Intent it = new Intent(mContext, MainActivity.class);
    			it.putExtra("token_timeout", true);
    			startActivity(it);
    		}
    	};
    	
    	 registerReceiver(mUtTimeoutReceiver, new IntentFilter(Constant.Broadcast.RECEIVER_UT_TIMEOUT));
    }
    
    
    

    /**
     * Type 0 shows plain title text, type 1 hides the text in favour of the cart icon, and type 2
     * shows both; any other type only wires the back button. The cart icon opens the cart when a
     * user id is present, otherwise the login screen with a toast.
     */
    protected void initTitle(int type, String title){
        View vTitle=findViewById(R.id.titlebar);
        vTitle.findViewById(R.id.title_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
        if(type==0){
            TextView textTitle=(TextView) vTitle.findViewById(R.id.title_text_normal);
            textTitle.setText(title);
        }else if(type==1){
            vTitle.findViewById(R.id.title_text_normal).setVisibility(View.GONE);
            vTitle.findViewById(R.id.title_img_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty user id is treated as logged out.
                    if (!"".equals(Constant.getUserid())) {
                        startActivity(new Intent(BaseActivity.this, BuycarActivity.class));
                    } else {
                                            startActivity(new Intent(BaseActivity.this.mContext, LoginActivity.class));
                        Toast.makeText(BaseActivity.this.mContext, "请先登录再进行该操作", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            initReceiver();
            // Passing -1 makes setBuycarCount show the saved count rather than overwrite it, so
            // the badge is restored without a broadcast.
            if (!"".equals(Constant.getUserid())) setBuycarCount(-1);
            vTitle.findViewById(R.id.title_img_right).setVisibility(View.INVISIBLE);
        }else if(type==2){
            TextView textTitle=(TextView) vTitle.findViewById(R.id.title_text_normal);
            textTitle.setText(title);
            vTitle.findViewById(R.id.title_img_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"".equals(Constant.getUserid())) {
                        startActivity(new Intent(BaseActivity.this, BuycarActivity.class));
                    } else {
                                            startActivity(new Intent(BaseActivity.this.mContext, LoginActivity.class));
                        Toast.makeText(BaseActivity.this.mContext, "请先登录再进行该操作", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            vTitle.findViewById(R.id.title_img_right).setVisibility(View.INVISIBLE);
            initReceiver();
            if (!"".equals(Constant.getUserid())) setBuycarCount(-1);
        }

    }
    /**
     * The given type travels unchanged as the "type" extra to SearchActivity.
     */
    protected void initSearch(final int type){
        View vTitle=findViewById(R.id.titlebar);
        vTitle.findViewById(R.id.title_text_search).setVisibility(View.VISIBLE);
        vTitle.findViewById(R.id.title_text_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(BaseActivity.this, SearchActivity.class) ;
                it.putExtra("type", type);
                startActivity(it);
            }
        });
    }
    
    
    protected void loadData() {}

    /**
     * By default the request type is ignored, so subclasses may override either overload.
     */
    protected void loadData(int requestType) {
        loadData();
    }
    

    /**
     * Switches the loading view into its retry state; the tap handler reloads with the same
     * requestType.
     */
    protected void reload(final int requestType) {
        final View v = findViewById(R.id.loading);
        v.findViewById(R.id.load_loading).setVisibility(View.GONE);
        v.findViewById(R.id.load_reload).setVisibility(View.VISIBLE);

        // 点击后重新加载，并恢复加载中状态
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(requestType);
                v.findViewById(R.id.load_loading).setVisibility(View.VISIBLE);
                v.findViewById(R.id.load_reload).setVisibility(View.GONE);
                // Clearing the listener stops repeated taps from starting duplicate loads until
                // reload is called again.
                v.setOnClickListener(null);
            }
        });
    }
    
    

    
    /**
     * Example: count 3 is stored and shown as "3"; count 0 is stored and the badge hidden; -1
     * reads the stored value instead, so a stored 5 shows "5".
     */
    protected void setBuycarCount(int count) {
    	int scCount;
    	if (count == -1) scCount = SharedPreferencesUtil.getCarcount();
    	else { 
    		scCount = count;
    		SharedPreferencesUtil.setCarcount(count);
    	}
        TextView text_scount=(TextView) findViewById(R.id.titlebar).findViewById(R.id.shopcar_count);
        if (scCount > 0) {
        	text_scount.setText(scCount + "");
            text_scount.setVisibility(View.VISIBLE);
        } else {
        	text_scount.setText("0");
            text_scount.setVisibility(View.INVISIBLE);
        }
    }
    
    
    /**
     * Type 1 opens product details with a productid extra and type 2 opens hotel details with a
     * sellerid extra; other types do nothing.
     */
    protected void doClickList(int type, String id) {
    	if (type==1 ){
  		  Intent it = new Intent(mContext, ProductDetailActivity.class) ;
  		  it.putExtra("productid", id);
  		  startActivity(it);
	    }else if(type ==2){
			Intent it = new Intent(mContext, HotelDetailActivity.class) ;
			it.putExtra("sellerid", id);
			startActivity(it);
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The concrete subclass's simple name is the page name, so each screen is tracked
    	// separately.
    	MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(mContext);
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(mContext);
    }
    
    @Override
    protected void onDestroy() {
    	// The null checks are needed because each receiver exists only if its init method ran.
    	if (mShoppingCartReceiver != null) unregisterReceiver(mShoppingCartReceiver);
    	if (mUtTimeoutReceiver != null) unregisterReceiver(mUtTimeoutReceiver);
    	// Raised before super.onDestroy so any later task result is filtered out in onTaskResult.
    	destroy = true;
    	super.onDestroy();
    }

        @Override
    public void onTaskResult(Task task){
        if (!destroy) onTaskCallback(task);
    }

        /**
         * Subclasses handle task results here; it is only reached while the activity is not
         * destroyed.
         */
        protected abstract void onTaskCallback(Task task);
}
