/*
 * Declares a single no-argument, no-result callback, onDismiss, for implementers.
 */
package com.velritec.fgsdk.module;

public interface DialogDismissListener {
    void onDismiss();
}
