// Plain stand-in for the payment SDK behind do_Alipay1: the SDK is a billing service and is not
// rebuilt. It always answers unpaid (pay) or not authorised (auth), echoing the text it was given
// under "result", unless a test's own call to setAnswer set another answer.
package com.alipay.stub;

import java.util.HashMap;
import java.util.Map;

public final class PaymentSdk {

	/** resultStatus of both standing answers: nothing was paid or authorised. */
	private static final String STATUS_NOT_DONE = "6001";

	private static Map<String, String> answer;

	private PaymentSdk() {
	}

	/**
	 * Pays the order text. Answers {"resultStatus": "6001", "memo": "not paid", "result": orderInfo}
	 * unless a test set another answer.
	 */
	public static Map<String, String> pay(String orderInfo) {
		return answerFor(orderInfo, "not paid");
	}

	/**
	 * Authorises with the auth text. Answers {"resultStatus": "6001", "memo": "not authorised",
	 * "result": authInfo} unless a test set another answer.
	 */
	public static Map<String, String> auth(String authInfo) {
		return answerFor(authInfo, "not authorised");
	}

	/**
	 * For tests only: the answer every later pay and auth call gets (a copy of it); null goes back
	 * to the standing unpaid / not authorised answers.
	 */
	public static synchronized void setAnswer(Map<String, String> newAnswer) {
		answer = newAnswer == null ? null : new HashMap<String, String>(newAnswer);
	}

	private static synchronized Map<String, String> answerFor(String text, String memo) {
		if (answer != null) {
			return new HashMap<String, String>(answer);
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", STATUS_NOT_DONE);
		result.put("memo", memo);
		result.put("result", text == null ? "" : text);
		return result;
	}
}
