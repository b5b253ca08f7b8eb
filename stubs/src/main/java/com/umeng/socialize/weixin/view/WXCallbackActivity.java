/*
 * Stand-in for the Umeng share SDK's WeChat callback screen (the share SDK is not served).
 * With no WeChat app to call back, it is a plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
