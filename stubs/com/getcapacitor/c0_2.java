// Stand-in for Capacitor's PermissionState; c is the name the web layer sees.
package com.getcapacitor;

public enum c0_2 {
    GRANTED("granted"),
    DENIED("denied"),
    PROMPT("prompt"),
    PROMPT_WITH_RATIONALE("prompt-with-rationale");

    public final String c;

    c0_2(String c) {
        this.c = c;
    }
}
