package com.velritec.bean;

import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * The third-party button of the login chooser: its label, its icon and who is told when it is
 * tapped.
 */
public class TPLoginBean {
    private String title;
    private int resourceId;
    private UserListener listener;

    public TPLoginBean(String title, int resourceId, UserListener listener) {
        this.title = title;
        this.resourceId = resourceId;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public int getResourceId() {
        return resourceId;
    }

    public UserListener getListener() {
        return listener;
    }
}
