/*
 * Shows the splash layout. After a 2000 ms delay posted to a Handler on the thread running
 * onCreate, it sets GlobalConfig.sourceDir and starts UpdateController, passing
 * MainActivity.class.
 */
package com.alvinex.rxsgyc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import my.alvinex.common.SplashActivityBase;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.UpdateController;

public class SplashActivity extends SplashActivityBase {
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.start_splash);

        // 延时2秒后开始更新流程
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned inside the delayed task, so it is set only after the delay and
                        // right before UpdateController starts.
                        GlobalConfig.sourceDir = "com.alvinex.rxsgyc";
                        UpdateController.getInstance().start(SplashActivity.this, MainActivity.class, "ad_jiuyou");
                    }
                }, 2000);
    }
}
