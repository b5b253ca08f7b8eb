package com.wellarel.hotel.bean;

import android.text.TextUtils;

/**
 * Alipay's raw pay result, "resultStatus={9000};memo={...};result={...}", split into its parts.
 * resultStatus 9000 means paid, 8000 pending; a missing part stays null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	private static String valueOf(String part, String key) {
		int start = part.indexOf(key + "={") + key.length() + 2;
		int end = part.lastIndexOf("}");
		return start >= key.length() + 2 && end >= start ? part.substring(start, end) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
