package com.tapfortap.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this class is to fire a set number of actions to the server, and store them in
 * SharedPreferences until this number is reached.
 */
final class EventLogger {
  /**
   * How many actions will be buffered internally prior to making the network call.
   */
  private static final int BUFFER_SIZE = 10;

  /**
   * The name of the SharedPreferences file containing our data.
   */
  private static final String SHARED_PREFERENCES_NAME = "com.tapfortap.action_logger";

  /***** Static Variables *****/
  static final String TAG = EventLogger.class.getName();
  /**
   * Every read, clear and restore of the stored actions holds this lock, so a send's
   * read-and-clear cannot interleave with a concurrent logEvent write.
   */
  static final Object sharedPreferencesLock = new Object();
  static SharedPreferences sharedPreferences;

  /**
   * Must run before any logEvent call, since logging and sending both dereference
   * sharedPreferences without a null check.
   */
  static void initialize(Context context) {
    Context applicationContext = context.getApplicationContext();

    // Initialize SharedPreferences.
    sharedPreferences = applicationContext.getSharedPreferences(
            SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

    // Send any existing logged events to server.
    sendLoggedActions(true);
  }

  /**
   * The public API for logging an event that has the signature of Category.
   *
   * @param Category c - The event category
   * @param String value - The value the event will be holding.
   */
  public static void logEvent(Category c, String value) {
    logEvent(c.getName(), value);
  }

  /**
   * The public API for logging a custom event. The custom event has a key, value pair.
   *
   * @param String key - the event key
   * @param String value - the event value
   */
  public static void logEvent(String key, String value) {
    // Add our action to SharedPreferences.
    synchronized (sharedPreferencesLock) {
      JSONObject action = new JSONObject();
      // The timestamp is stored in the action and also used as its preference key, with a count
      // added for a second action in the same millisecond.
      String timestamp = String.valueOf(System.currentTimeMillis());

      try {
        action.put("timestamp", timestamp);
        action.put("name", key);
        action.put("value", value);
      } catch (JSONException e) {
        TapForTapLog.d(TAG, "Failed to addTo action.", e);
        // On a JSON failure nothing is stored and no send is attempted.
        return;
      }

      // commit() writes synchronously, so this action is already counted when sendLoggedActions
      // reads the file.
      String preferenceKey = timestamp;
      for (int i = 1; sharedPreferences.contains(preferenceKey); i++) { preferenceKey = timestamp + "-" + i; }
      sharedPreferences.edit().putString(preferenceKey, action.toString()).commit();
    }

    // Send logged actions to server.
    sendLoggedActions(false);
  }

  /**
   * Collects the logged events in SharedPreferences and makes a network
   * call if there are at least BUFFER_SIZE actions.
   *
   * @param boolean timeToSend - if true, a network call will always be made
   */
  private static void sendLoggedActions(boolean timeToSend) {
    final Map<String, String> loggedActions = new HashMap<String, String>();

    synchronized (sharedPreferencesLock) {

      // Check that we have enough actions before sending.
      Map<String, ?> allPreferences = sharedPreferences.getAll();
      // With 9 stored actions and timeToSend false, nothing happens; the 10th logEvent sends all
      // 10. With timeToSend true, a request starts even when nothing is stored.
      if (!timeToSend && allPreferences.size() < BUFFER_SIZE) {
        return;
      }

      // At this point, we know we have enough to send.
      Editor editor = sharedPreferences.edit();

      // Grab and clear all of our stored actions.
      for (Entry<String, ?> keyVal : sharedPreferences.getAll().entrySet()) {
        // The cast holds because logEvent only ever stores strings in this file.
        loggedActions.put(keyVal.getKey(), (String) keyVal.getValue());
        editor.remove(keyVal.getKey());
      }

      // Actions are removed before the request finishes; they return only through onFailure below.
      editor.commit();
    }

    // Send request to the server with our actions.
    EventLoggerRequest.startRequest(loggedActions, new EventLoggerRequest.ResponseListener() {
      @Override
      public void onSuccess() {
        TapForTapLog.v(TAG, "onSuccess");
      }

      @Override
      public void onFailure(String error, Throwable t) {
        // Put all of our logged actions back into sharedPreferences, we failed
        // to send to the server.
        synchronized (sharedPreferencesLock) {
          Editor editor = sharedPreferences.edit();
          // Actions are restored under their original timestamp keys, alongside any logged while
          // the request was running.
          for (Entry<String, String> mapping : loggedActions.entrySet()) {
            editor.putString(mapping.getKey(), mapping.getValue());
          }
          editor.commit();
        }
      }
    });
  }

  /* Our pre-defined event names. */
  public enum Category {
    IN_APP_PURCHASE("In app purchase");

    private final String name;

    private Category(String name) {
      this.name = name;
    }

    //package private
    final String getName() {
      return name;
    }
  }

}
