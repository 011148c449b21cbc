/*
 * Copies the three known keys of a raw result map into fields; any other key is passed over, and a
 * null map leaves all three fields null.
 */
package com.evrilix.spaceflight.alipay;

import java.util.Map;

/**
 * The result map that the Alipay SDK's payV2 returns: resultStatus ("9000" is paid), result and
 * memo.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if ("resultStatus".equals(key)) {
				resultStatus = rawResult.get(key);
			} else if ("result".equals(key)) {
				result = rawResult.get(key);
			} else if ("memo".equals(key)) {
				memo = rawResult.get(key);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		// Braces mark each field's bounds, so an empty value shows as {} and an absent one as
		// {null}.
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
