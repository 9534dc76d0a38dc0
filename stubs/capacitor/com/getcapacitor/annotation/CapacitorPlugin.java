// Stand-in for Capacitor's annotation of the same name (Capacitor can't be had here).
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    /**
     * Required here; Capacitor's defaults to empty.
     */
    String name();

    Permission[] permissions() default {};
}
