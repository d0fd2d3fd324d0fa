// Stand-in for Capacitor's SystemBars plug-in: only the style change that PluginCallTask runs.
package com.getcapacitor.plugin;

import android.view.WindowInsetsController;

import com.getcapacitor.Plugin;

public class SystemBars extends Plugin {
    private static final int LIGHT_BARS =
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS |
        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;

    /** Light bar appearance on for LIGHT, off for DARK, and for DEFAULT on unless in dark mode. */
    public static void applyStyle(SystemBars plugin, String style, boolean isDarkMode) {
        boolean light = "LIGHT".equals(style) || (!"DARK".equals(style) && !isDarkMode);
        plugin.getActivity().getWindow().getInsetsController()
            .setSystemBarsAppearance(light ? LIGHT_BARS : 0, LIGHT_BARS);
    }
}
