/*
 * Reports a batch of impression ids to the "impressions" path through ApiRequest.submit, sending
 * them as a JSON array under "impression_ids", such as ["a","b"]. Success and failure are only
 * logged, so a failed report is not retried here.
 */
package com.tapfortap.sdk;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImpressionRequest extends ApiRequest {
  private static final String TAG = ImpressionRequest.class.getName();
  private static final String IMPRESSION_PATH = "impressions";
  private final List impressionIds;

  static void start(List impressionIds) {
    ApiRequest.submit(new ImpressionRequest(impressionIds));
  }

  private ImpressionRequest(List impressionIds) {
    super(IMPRESSION_PATH);
    this.impressionIds = impressionIds;
  }

  @Override
  JSONObject addTo(JSONObject params) throws JSONException {
    JSONArray jsonImpressionIds = new JSONArray(impressionIds);
    params.put("impression_ids", jsonImpressionIds);
    return params;
  }

  @Override
  void onSuccess(JSONObject response) {
    TapForTapLog.d(TAG, "Successfully logged impressions.");
  }

  @Override
  void onFailure(String error, Throwable throwable) {
    TapForTapLog.d(TAG, "Failed to log impressions: " + error);
  }
}
