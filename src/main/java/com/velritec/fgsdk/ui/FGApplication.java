package com.velritec.fgsdk.ui;

import android.app.Application;

/**
 * The SDK's application class: a game's application extends it and sets its third-party
 * parameters in initTPParams.
 */
public abstract class FGApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initTPParams();
    }

    protected abstract void initTPParams();
}
