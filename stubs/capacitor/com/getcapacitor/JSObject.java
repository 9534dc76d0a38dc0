// Stand-in for Capacitor's JSObject (Capacitor can't be had here): the JSON that crosses the bridge.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }
}
