// Stand-in for Capacitor's @Permission: one alias and the Android permissions it stands for.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Unlike Capacitor's annotation, neither element here has an empty default, so both must be given.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
    String alias();

    String[] strings();
}
