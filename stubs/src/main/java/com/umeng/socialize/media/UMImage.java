/*
 * Stand-in for the Umeng share SDK's shared image (the share SDK is not served): an image resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
