/*
 * Click handler for one share platform in the share board. It first dismisses the outer object's
 * c. It then proceeds through a.access$2900 when the network is available, or when the platform is
 * SMS; otherwise it shows a short toast saying the network is unavailable.
 */
package com.umeng.socialize.shareboard.a;

import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.DeviceConfig;

class b implements View.OnClickListener {
    final a b;
    final SnsPlatform a_4;

    b(a aVar, SnsPlatform snsPlatform) {
        this.b = aVar;
        this.a_4 = snsPlatform;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.b.c.dismiss();
        SHARE_MEDIA share_media = this.a_4.mPlatform;
        // SMS skips the network check.
        if (DeviceConfig.isNetworkAvailable(this.b.b) || share_media == SHARE_MEDIA.SMS) {
            a.access$2900(this.b, this.a_4, share_media);
        } else {
            Toast.makeText(this.b.b, "您的网络不可用,请检查网络连接...", Toast.LENGTH_SHORT).show();
        }
    }
}
