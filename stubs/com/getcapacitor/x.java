// Stand-in for Capacitor's JSObject, a JSONObject whose puts return it.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class x extends JSONObject {
    public x e(String name, String value) {
        return putValue(name, value);
    }

    public x c(String name, int value) {
        return putValue(name, value);
    }

    public x f(String name, boolean value) {
        return putValue(name, value);
    }

    public x b(long loopCacheBytes) {
        return putValue("loopCacheBytes", loopCacheBytes);
    }

    private x putValue(String name, Object value) {
        try {
            put(name, value);
        } catch (JSONException error) {
            throw new IllegalArgumentException(error);
        }
        return this;
    }
}
