// Stand-in for Capacitor's PermissionState (Capacitor can't be had here).
package com.getcapacitor;

/**
 * Lacks Capacitor's DENIED and PROMPT_WITH_RATIONALE.
 */
public enum PermissionState {
    GRANTED,
    PROMPT
}
