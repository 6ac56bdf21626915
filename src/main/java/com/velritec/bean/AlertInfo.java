/*
 * Holds the title, message, optional content view, two button labels and two click listeners of a
 * two-button alert. Each button has two setter names that write one field: setPositive* and
 * setLeftButton* both set the confirm side, and setNegative* and setRightButton* both set the
 * cancel side.
 */
package com.velritec.bean;

import android.view.View;

/**
 * One message with two buttons: left = confirm = positive, right = cancel = negative.
 */
public class AlertInfo {
    private String title;
    private String message;
    private View contentView;
    private String confirmText;
    private String cancelText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the same message field as getMessage.
     */
    public String getAlertText() {
        return message;
    }

    public View getContentView() {
        return contentView;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public View.OnClickListener getConfirmListener() {
        return confirmListener;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    /**
     * Shares confirmText with setLeftButtonText, so whichever runs last wins.
     */
    public void setPositiveText(String text) {
        confirmText = text;
    }

    public void setLeftButtonText(String text) {
        confirmText = text;
    }

    public void setNegativeText(String text) {
        cancelText = text;
    }

    public void setRightButtonText(String text) {
        cancelText = text;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * Shares cancelListener with setRightButtonListener; the later call replaces the earlier
     * listener.
     */
    public void setNegativeListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        cancelListener = listener;
    }
}
