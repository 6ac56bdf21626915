/*
 * Declares one no-argument callback, onExitGame, with no result.
 */
package com.velritec.fgsdk.module.user.impl;

public interface UserExitGameListener {
    void onExitGame();
}
