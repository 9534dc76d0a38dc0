// Stand-in for Capacitor's Plugin (Capacitor can't be had here): the base class of a plugin, which
// reaches the bridge's activity and asks it for the permissions of its @Permission aliases.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.lang.reflect.Method;

public class Plugin {
    Bridge bridge;

    public Context getContext() {
        return bridge.getActivity();
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }

    public PermissionState getPermissionState(String alias) {
        for (String permission : getPermissionStrings(alias)) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return PermissionState.PROMPT;
            }
        }
        return PermissionState.GRANTED;
    }

    public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        // The activity's answer runs the plugin's @PermissionCallback method of that name.
        bridge.requestPermissions(getPermissionStrings(alias), () -> {
            try {
                Method callback = getClass().getDeclaredMethod(callbackName, PluginCall.class);
                if (!callback.isAnnotationPresent(PermissionCallback.class)) {
                    throw new NoSuchMethodException(callbackName + " is not a @PermissionCallback");
                }
                callback.setAccessible(true);
                callback.invoke(this, call);
            } catch (ReflectiveOperationException error) {
                call.reject(error.toString(), error);
            }
        });
    }

    private String[] getPermissionStrings(String alias) {
        for (Permission permission : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
            if (permission.alias().equals(alias)) {
                return permission.strings();
            }
        }
        return new String[0];
    }
}
