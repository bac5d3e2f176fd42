// Stand-in for Alipay's SDK (not served by any registry here); no payment can be made on this
// machine. pay() answers unpaid (resultStatus 6001, cancelled by the user) unless a test's own
// call to answerForTest has set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String resultStatus = "6001";

	/**
	 * The activity is ignored; Alipay's PayTask uses it to run its payment flow.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: the status that later pay() calls answer. */
	public static void answerForTest(String status) {
		resultStatus = status;
	}

	public String pay(String payInfo) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
