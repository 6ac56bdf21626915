/*
 * Application class extending FGApplication that supplies no third-party parameters.
 */
package com.raldania.yxyfk.aligames.comm;

import com.velritec.fgsdk.ui.FGApplication;

public class MyApplication extends FGApplication {

    @Override
    protected void initTPParams() {
    }
}
