/*
 * Wraps a billing response code with its message. Success means the code equals
 * BillingHelper.RESULT_OK, and every other code counts as failure.
 */
package com.beltaren.gp.google;

/**
 * 结算服务的结果: response 0 is OK, any other Play Store response code a failure.
 */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == BillingHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// Puts the message first and the raw code in brackets, so logs keep the number.
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
