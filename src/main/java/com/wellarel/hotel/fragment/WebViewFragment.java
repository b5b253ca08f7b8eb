/*
 * Inflates a layout holding a WebView, sets single-column layout and UTF-8 as the default text
 * encoding, and loads the "content" argument as HTML.
 */
package com.wellarel.hotel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellarel.hotel.R;

/**
 * Shows the HTML of the "content" argument.
 */
public class WebViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// The arguments must be set before the view is created. The HTML is passed as data with no
		// base URL.
		webView.loadDataWithBaseURL(null, getArguments().getString("content"), "text/html", "utf-8", null);
		return view;
	}
}
