// Stand-in for Capacitor's Bridge (Capacitor can't be had here): holds the registered plugins and
// lands each call from the web layer on the @PluginMethod that it names.
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final BridgeActivity activity;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Runnable> permissionCallbacks = new ArrayList<>();

    Bridge(BridgeActivity activity, List<Class<? extends Plugin>> pluginClasses) throws ReflectiveOperationException {
        this.activity = activity;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.bridge = this;
            plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
        }
    }

    BridgeActivity getActivity() {
        return activity;
    }

    public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginId);
        try {
            Method method = plugin == null ? null : plugin.getClass().getMethod(methodName, PluginCall.class);
            if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
                throw new NoSuchMethodException(pluginId + "." + methodName);
            }
            // Runs the method at once on the calling thread, unlike Capacitor, which queues it on
            // its plugin handler thread.
            method.invoke(plugin, call);
        } catch (ReflectiveOperationException error) {
            call.reject("Not implemented: " + pluginId + "." + methodName, error);
        }
    }

    void requestPermissions(String[] permissions, Runnable callback) {
        // The request code is the callback's place in the list.
        permissionCallbacks.add(callback);
        activity.requestPermissions(permissions, permissionCallbacks.size() - 1);
    }

    void onRequestPermissionsResult(int requestCode) {
        permissionCallbacks.get(requestCode).run();
    }
}
