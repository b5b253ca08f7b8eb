package com.wellarel.hotel.umeng;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * @Description
 * 「新浪回调Activity」用户重写WBShareCallBackActivity，并可以在其中接受微博的回调事件。回调activity，必须在AndroidManifest中注册。详情请查阅官方文档。
 *然后该activity必须要继承sina微博中的WBShareCallBackActivity
 */
public class WBShareActivity extends WBShareCallBackActivity{


}
