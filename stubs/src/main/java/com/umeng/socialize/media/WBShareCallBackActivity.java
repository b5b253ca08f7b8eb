/*
 * Stand-in for the Umeng share SDK's Sina Weibo callback screen (the share SDK is not served).
 * With no Weibo app to call back, it is a plain Activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
