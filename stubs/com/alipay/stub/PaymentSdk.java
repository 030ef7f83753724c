// Plain stand-in for the payment SDK behind do_Alipay1: the SDK is a billing service and is not
// rebuilt. It always answers unpaid (pay) or not authorised (auth), echoing the text it was given
// under "text", unless a test's own call to setAnswer set another answer.
package com.alipay.stub;

import java.util.HashMap;
import java.util.Map;

public final class PaymentSdk {

	private static Map<String, String> answer;

	private PaymentSdk() {
	}

	/**
	 * Pays the order text. Answers {"status": "unpaid", "text": orderInfo}
	 * unless a test set another answer.
	 */
	public static Map<String, String> pay(String orderInfo) {
		return answerFor(orderInfo, "unpaid");
	}

	/**
	 * Authorises with the auth text. Answers {"status": "unauthorised", "text": authInfo} unless a test set another answer.
	 */
	public static Map<String, String> auth(String authInfo) {
		return answerFor(authInfo, "unauthorised");
	}

	/**
	 * For tests only: the answer every later pay and auth call gets (a copy of it); null goes back
	 * to the standing unpaid / not authorised answers.
	 */
	public static synchronized void setAnswer(Map<String, String> newAnswer) {
		answer = newAnswer == null ? null : new HashMap<String, String>(newAnswer);
	}

	private static synchronized Map<String, String> answerFor(String text, String status) {
		if (answer != null) {
			return new HashMap<String, String>(answer);
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("status", status);
		result.put("text", text == null ? "" : text);
		return result;
	}
}
