// Stand-in for Capacitor's PluginCall (Capacitor can't be had here): the options that the web layer
// sent, and its way back, a future that resolve completes and reject fails.
package com.getcapacitor;

import java.util.concurrent.CompletableFuture;

public class PluginCall {
    private final JSObject data;
    private final CompletableFuture<JSObject> result = new CompletableFuture<>();

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public CompletableFuture<JSObject> getResult() {
        return result;
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void resolve(JSObject value) {
        result.complete(value);
    }

    public void reject(String message) {
        reject(message, null);
    }

    public void reject(String message, Exception exception) {
        result.completeExceptionally(new Exception(message, exception));
    }
}
