/*
 * Stand-in for the Umeng share SDK's (6.0.x) share action (the share SDK is not served). A share to
 * WeChat, QQ or Weibo succeeds when that app is installed and fails otherwise; a share by SMS opens
 * the SMS composer with the text and link. open() shows the share board for the display list.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.a.a;

public class ShareAction {
    private final Activity activity;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener listener;
    private SHARE_MEDIA[] displayList;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void open() {
        new a(activity, this, displayList).show();
    }

    public void share() {
        if (platform == SHARE_MEDIA.SMS) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", targetUrl == null ? text : text + " " + targetUrl);
            activity.startActivity(intent);
        } else if (!isInstalled(platform.getAppPackage())) {
            if (listener != null) {
                listener.onError(platform, new Throwable("没有安装" + platform.getShowWord() + "客户端"));
            }
            return;
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private boolean isInstalled(String appPackage) {
        try {
            activity.getPackageManager().getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
