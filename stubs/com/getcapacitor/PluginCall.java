// Stand-in for Capacitor's PluginCall: the JSON argument of one web-layer call and its one answer.
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
    /** Whoever made the call receives its resolve or reject here. */
    public interface Receiver {
        void resolved(JSObject data);

        void rejected(String message, String code, Exception error);
    }

    private final JSONObject data;
    private final Receiver receiver;

    /**
     * Capacitor's constructor takes the bridge's message handler and call ids; here a Receiver
     * gets the answer.
     */
    public PluginCall(JSONObject data, Receiver receiver) {
        this.data = data;
        this.receiver = receiver;
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Integer getInt(String name, Integer defaultValue) {
        Object value = data.opt(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void reject(String message, String code, Exception error) {
        receiver.rejected(message, code, error);
    }

    public void resolve(JSObject data) {
        receiver.resolved(data);
    }
}
