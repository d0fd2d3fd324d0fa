// Stand-in for Capacitor's SystemBars plug-in: only the style change that PluginCallTask runs.
package com.getcapacitor.plugin;

import android.view.WindowInsetsController;

import com.getcapacitor.e0_2;

public class SystemBars extends e0_2 {
    private static final int LIGHT_BARS =
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS |
        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;

    /** Light bar appearance on for LIGHT, off for DARK, and for DEFAULT on unless in dark mode. */
    public static void c(SystemBars plugin, String style, boolean isDarkMode) {
        boolean light = "LIGHT".equals(style) || (!"DARK".equals(style) && !isDarkMode);
        plugin.getActivity().getWindow().getInsetsController()
            .setSystemBarsAppearance(light ? LIGHT_BARS : 0, LIGHT_BARS);
    }
}
