/*
 * Application created by name from HTApplication; adds nothing to BaseApplication.
 */
package com.alvinex.rxsgyc;

import my.alvinex.common.BaseApplication;

public class MYApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
