/*
 * Holds named values that addTo writes into a JSONObject only when needed. A OneShotVariable calls
 * get and writes its value on its first addTo only; a MutableVariable writes once after each
 * setValue, so setValue("a") then addTo twice puts "a" one time.
 */
package com.tapfortap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class InfoHelpers {
  abstract static class OneShotVariable {
    
    private boolean gotten = false;
    private final String name;

    OneShotVariable(String name) {
      this.name = name;
    }

    abstract String get();
    
    void addTo(JSONObject params) throws JSONException {
      if (!gotten) {
        params.put(this.name, this.get());
        this.gotten = true;
      }
    }
    
  }
  
  public static class MutableVariable {
    
    private String value;
    private boolean isNew = false;
    private final String name;
    
    public MutableVariable(String name) {
      this.name = name;
    }

    public void setValue(String value) {
      this.value = value;
      this.isNew = true;
    }
    
    public String getValue() {
      return this.value;
    }
    
    public void addTo(JSONObject params) throws JSONException {
      if (this.isNew) {
        params.put(this.name, this.value);
        this.isNew = false;
      }
    }
    
  }
  
  
}
