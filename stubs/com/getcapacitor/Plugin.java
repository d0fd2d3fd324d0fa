// Stand-in for Capacitor's Plugin, the base class the host (Capacitor's bridge) loads plug-ins through.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class Plugin {
    private static final int PERMISSION_REQUEST_CODE = 9000;
    private Activity activity;
    private final Map<String, List<Consumer<JSObject>>> eventListeners = new HashMap<>();
    private final Set<String> refusedAliases = new HashSet<>();
    private String pendingAlias;
    private PluginCall pendingPermissionCall;
    private String pendingPermissionCallback;

    /** The host attaches the plug-in to its activity before load(). */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The host registers a listener for one event name, as the web layer's addListener does. */
    public void addEventListener(String eventName, Consumer<JSObject> listener) {
        eventListeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public void load() {}

    public void handleOnDestroy() {}

    protected void notifyListeners(String eventName, JSObject data) {
        // Delivered only to listeners registered through addEventListener; Capacitor sends the
        // event to the web layer's listeners.
        for (Consumer<JSObject> listener : new ArrayList<>(eventListeners.getOrDefault(eventName, List.of()))) {
            listener.accept(data);
        }
    }

    public PermissionState getPermissionState(String alias) {
        String[] permissions = permissionsFor(alias);
        if (permissions == null) return null;
        boolean granted = true;
        boolean rationale = false;
        for (String permission : permissions) {
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            rationale |= activity.shouldShowRequestPermissionRationale(permission);
        }
        if (granted) return PermissionState.GRANTED;
        if (rationale) return PermissionState.PROMPT_WITH_RATIONALE;
        // Refusals are remembered only in memory for this object; Capacitor's bridge keeps them in
        // shared preferences across launches.
        return refusedAliases.contains(alias) ? PermissionState.DENIED : PermissionState.PROMPT;
    }

    protected void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        pendingAlias = alias;
        pendingPermissionCall = call;
        pendingPermissionCallback = callbackName;
        // Requested through the activity with a fixed code, so the host must hand back the result;
        // Capacitor uses an activity-result launcher instead.
        activity.requestPermissions(permissionsFor(alias), PERMISSION_REQUEST_CODE);
    }

    /** The host hands on the activity's onRequestPermissionsResult here. */
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || pendingPermissionCall == null) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) refusedAliases.add(pendingAlias);
        }
        PluginCall call = pendingPermissionCall;
        pendingPermissionCall = null;
        try {
            Method callback = getClass().getDeclaredMethod(pendingPermissionCallback, PluginCall.class);
            if (!callback.isAnnotationPresent(PermissionCallback.class)) {
                throw new IllegalStateException(pendingPermissionCallback + " is not a permission callback");
            }
            callback.setAccessible(true);
            callback.invoke(this, call);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }

    private String[] permissionsFor(String alias) {
        CapacitorPlugin plugin = getClass().getAnnotation(CapacitorPlugin.class);
        if (plugin == null) return null;
        for (Permission permission : plugin.permissions()) {
            if (permission.alias().equals(alias)) return permission.strings();
        }
        return null;
    }
}
