/*
 * Handles an uncaught exception by logging it, then passing control to the application's onFC or,
 * when no application instance exists, killing the current process.
 */
package com.wellarel.hotel.exception;

import com.wellarel.hotel.BootApp;
import com.seldenia.logger.Logg;

public class UncaughtException implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncaughtException";
	private Thread.UncaughtExceptionHandler mUeHandler;

	public UncaughtException() {
		mUeHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logg.e(TAG, "", ex);
		onFC();

	}

	private void onFC() {
		BootApp bootApp = BootApp.getInstance();
		// Without an application instance, ending the process is the fallback.
		if (bootApp != null) {
			Logg.e(TAG, "UncaughtException-->onFC");
			bootApp.onFC();
		} else {
			Logg.e(TAG, "UncaughtException-->killProcess");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
