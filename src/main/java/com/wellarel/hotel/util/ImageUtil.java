package com.wellarel.hotel.util;

import android.net.Uri;

public class ImageUtil {

    /**
     * True for a document of the media provider, whose id is "type:rowid".
     */
    public static boolean isMediaDocument(Uri uri) {
        // A null authority gives false.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
