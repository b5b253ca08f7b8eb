/*
 * Test activity that turns on every Logg output and sets a 10 MiB file limit. It then logs one
 * sample message at each of the five levels.
 */
package com.seldenia.logger;

import android.app.Activity;
import android.os.Bundle;

import com.wellarel.hotel.R;

/**
 * 测试使用
 * */
public class MainActivity extends Activity {

	private String tag=MainActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Logg.setDebug(true);
		Logg.setPrint(true);
		Logg.setPrintFile(true);
		Logg.setMaxLogFileLength(1024*1024*10);
		String test="输出日志内容测试1";
		Logg.i(tag,test);
		Logg.e(tag,test);
		Logg.v(tag,test);
		Logg.d(tag,test);
		Logg.w(tag,test);
	}

	
}
