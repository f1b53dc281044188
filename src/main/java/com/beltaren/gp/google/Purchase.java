/*
 * Parses the Play Store purchase data JSON once, in the constructor, into read-only fields, and
 * keeps the raw string and signature exactly as given.
 */
package com.beltaren.gp.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔谷歌订单: the purchase data JSON that the Play Store hands back, and its signature.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String purchaseData, String signature) throws JSONException {
		// Throws JSONException before any field is set if purchaseData is not a JSON object.
		JSONObject json = new JSONObject(purchaseData);
		this.originalJson = purchaseData;
		this.signature = signature;
		// optString returns an empty string for a missing key, so these fields hold "" rather than
		// null.
		orderId = json.optString("orderId");
		packageName = json.optString("packageName");
		sku = json.optString("productId");
		// developerPayload alone becomes null when the key is absent, so callers can tell a
		// missing payload from an empty one.
		developerPayload = json.has("developerPayload") ? json.optString("developerPayload") : null;
		token = json.optString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
