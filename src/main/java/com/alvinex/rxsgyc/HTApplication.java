/*
 * Starts the app by reading a platform id from a raw resource into GlobalConfig, setting the
 * packing mode, installing MultiDex, and then letting EngineBootstrap create a second Application
 * from realApplicationName. attachBaseContext must finish that setup before onCreate runs.
 * onCreate then forwards its own call to the created instance and finally calls the unified SDK's
 * initApplication.
 */
package com.alvinex.rxsgyc;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.jw.sdk.TalvaLioApplication;
import com.dorvolin.release.SswlUnifySdkApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.EngineBootstrap;
import com.dorvolin.release.util.Logger;
import com.dorvolin.release.util.IoUtils;

public class HTApplication extends TalvaLioApplication {
    public String realApplicationName = "com.alvinex.rxsgyc.MYApplication";
    Application realApplication;

    /**
     * 读取平台ID，读取失败或内容为空时返回105
     * @param context 上下文
     */
    public static int GetAssetTestInfo(Context context){
        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = null;
        try {
            // Opening the resource and wrapping it share one try, so a failure to open the stream
            // or to use the charset also returns 105.
            InputStream is = context.getResources().openRawResource(R.raw.platformid);
            isr = new InputStreamReader(is, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return 105;
        }

        BufferedReader br = new BufferedReader(isr);
        try {
            // Only the first line counts: a resource whose first line is 12 gives 12, and an empty
            // resource gives 105.
            String line = br.readLine();
            if(line!=null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 105;
        } finally {
            IoUtils.closeQuietly(br);
        }
        if(sb.length()==0) return 105;
        return Integer.parseInt(sb.toString());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //注册应用ID
        GlobalConfig.platformId = GetAssetTestInfo(base);
        //判断打包方式
        GlobalConfig.patchMode = 0;
        MultiDex.install(this);
        //导入application相关初始化实现类
        Logger.enabled = false;//关闭调试输出
        // Runs after MultiDex.install, so classes in secondary dex files can be loaded. If
        // getApplication yields null, onCreate skips the forward.
        EngineBootstrap.init(this, realApplicationName);
        realApplication = EngineBootstrap.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EngineBootstrap.clearState();
        if (null != realApplication) {
            realApplication.onCreate();
        }

        SswlUnifySdkApi.getInstance().initApplication(this);
    }
}
