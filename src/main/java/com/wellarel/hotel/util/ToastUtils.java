/*
 * Shows toasts through one shared Toast built with the app context. Later calls reuse that Toast,
 * so a new message replaces the one on screen instead of queuing behind it. cancelToast drops it,
 * and any exception is caught and printed rather than thrown.
 */
package com.wellarel.hotel.util;

import android.widget.Toast;

import com.wellarel.hotel.BootApp;

public class ToastUtils {

    protected static Toast sToast;

    public static void showToast(int msgResId){
        showToast(msgResId,Toast.LENGTH_SHORT);
    }
    public static void showToast(int msgResId, int duration){
        showToast(BootApp.getAppContext().getString(msgResId), duration);
    }

    public static void showToast(CharSequence msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence msg, int duration) {
        try {
            if(sToast == null) {
                sToast = Toast.makeText(BootApp.getAppContext(), msg, duration);
            }
            else {
                // Reuse only updates the duration and text of the existing toast before showing it
                // again.
                sToast.setDuration(duration);
                sToast.setText(msg);
            }
            sToast.show();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void cancelToast() {
        try {
            if(sToast != null) {
                sToast.cancel();
                // Clearing the field makes the next showToast build a fresh Toast instead of
                // reusing the cancelled one.
                sToast = null;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
