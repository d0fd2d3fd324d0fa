// Stand-in for Capacitor's JSObject, a JSONObject whose puts return it.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject put(String name, String value) {
        return putValue(name, value);
    }

    @Override
    public JSObject put(String name, int value) {
        return putValue(name, value);
    }

    @Override
    public JSObject put(String name, boolean value) {
        return putValue(name, value);
    }

    @Override
    public JSObject put(String name, long value) {
        return putValue(name, value);
    }

    private JSObject putValue(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException error) {
            // A refused put throws here; Capacitor's JSObject drops the error and returns itself.
            throw new IllegalArgumentException(error);
        }
        return this;
    }
}
