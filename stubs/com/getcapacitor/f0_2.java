// Stand-in for Capacitor's PluginCall: the JSON argument of one web-layer call and its one answer.
package com.getcapacitor;

import org.json.JSONObject;

public class f0_2 {
    /** Whoever made the call receives its resolve or reject here. */
    public interface Receiver {
        void resolved(x data);

        void rejected(String message, String code, Exception error);
    }

    private final JSONObject data;
    private final Receiver receiver;

    public f0_2(JSONObject data, Receiver receiver) {
        this.data = data;
        this.receiver = receiver;
    }

    /** getString */
    public String f(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** getInt */
    public Integer d(String name, Integer defaultValue) {
        Object value = data.opt(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** getBoolean */
    public Boolean c(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** reject */
    public void g(String message, String code, Exception error) {
        receiver.rejected(message, code, error);
    }

    /** resolve */
    public void i(x data) {
        receiver.resolved(data);
    }
}
