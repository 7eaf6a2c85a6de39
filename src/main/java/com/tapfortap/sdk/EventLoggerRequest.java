/*
 * Sends a batch of stored event JSON strings as an API request for the "events" path and passes
 * the result on to a listener. startRequest builds the request and hands it to submit, addTo puts
 * the batch into the request body, and the two result callbacks forward directly to the listener.
 */
package com.tapfortap.sdk;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventLoggerRequest extends ApiRequest {

    private static final String TAG = EventLoggerRequest.class.getName();
    private static final String EVENT_PATH = "events";

    private final Map events;
    private final ResponseListener responseListener;


    interface ResponseListener {
      void onSuccess();

      void onFailure(String error, Throwable t);
    }

  static void startRequest(Map events, ResponseListener listener) {
    EventLoggerRequest request = new EventLoggerRequest(events, listener);
    submit(request);
  }

  private EventLoggerRequest(Map events, ResponseListener responseListener) {
    super(EVENT_PATH);
    this.events = events;
    this.responseListener = responseListener;
  }

  @Override
  protected JSONObject addTo(JSONObject json) throws JSONException {
    JSONArray eventsJSONArray = new JSONArray();
    // Only the map's values go into the array and the keys are dropped; each value is put as a
    // plain string, not parsed into a nested JSON object.
    for (String value: (Collection<String>) events.values()) {
      eventsJSONArray.put(value);
    }

    json.put("events", eventsJSONArray);
    return json;
  }

  @Override
  void onSuccess(JSONObject response) {
    responseListener.onSuccess();
  }

  @Override
  void onFailure(String error, Throwable t) {
    responseListener.onFailure(error, t);
  }
}
