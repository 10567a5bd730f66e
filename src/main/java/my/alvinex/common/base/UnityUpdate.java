/*
 * Manages the loading view that covers the Unity player at start-up and removes it once both sides
 * are ready. IsFinishUnity is set when Unity reports entry through EnterUnity. IsFinishAndroid is
 * set when the update window sends 0x5d through mHandler or when game download progress starts,
 * and whichever signal arrives last removes the view. onCreate builds the handler before
 * showSplash because the update window is given that handler.
 */
package my.alvinex.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.updateui.HotUpdateState;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.ResUnzipManager;
import my.alvinex.common.update.manager.engine.UpdateEngine;

public class UnityUpdate extends SystemMethod {
	RelativeLayout relativeLayout;
	/** Unity是否加载完毕 */
	protected boolean IsFinishUnity = false;
	/** 是否已开始第二次解压 */
	protected boolean IsStartUnzipSecond = false;
	boolean isCancel=true;
	
	/**
	 * Sets both flags so later signals find nothing pending, then removes the view right away.
	 */
	public void ForceAndroidLoadingPanel() {
		IsFinishUnity = true;
		IsFinishAndroid = true;
		if (mUnityPlayer != null && relativeLayout != null) {
			mUnityPlayer.removeView(relativeLayout);
			relativeLayout = null;
		}
	}

	protected boolean IsFinishAndroid = false;
	public  void hotUpdateSchedule(int schedule) {
		if (GlobalConfig.isUpdateWndShown){
			// With no game download the window's step jumps straight to 100; otherwise progress
			// shows at stage 92 with schedule scaled by 100, e.g. schedule 1 gives 100.
			if (HotUpdateState.gameDownloadSize == 0) {
				UpdateWindow.getInstance().progressStep = 100;
			}  else{
					// isCancel makes this one-shot: the first call with a game download marks Android
					// finished and cancels the window timers.
					if(isCancel) {
						IsFinishAndroid = true;
						UpdateWindow.getInstance().cancelTimers();
						isCancel= false;
					}
					UpdateWindow.getInstance().updateProgress(92, schedule*100,  "下载中...");
				}
		}
	}
	public void EnterUnity(int optVer) {
		if (mUnityPlayer == null || relativeLayout == null) {
			return;
		}
		if (optVer == 0) {
			// Only optVer 0 is handled, and the first unzip starts at most once however often
			// Unity calls this.
			if (!IsStartUnzipSecond) {
				IsStartUnzipSecond = true;
				UpdateEngine.getInstance(ResUnzipManager.class).startFirstUnzip(false);
			}
			this.IsFinishUnity = true;
			if (IsFinishAndroid) {
				mUnityPlayer.removeView(relativeLayout);
				relativeLayout = null;
			}
			else {
				// When Android has not finished, the window is marked stopped and view removal
				// waits for the 0x5d message.
				UpdateWindow.getInstance().stopped = true;
			}
		}
	}
public void startBackdownIL2CPP(String version){
}
	public static Handler mHandler;
	void initHandler(){
		// A Handler built without a looper binds to the calling thread's looper, here the main
		// thread via onCreate; because mHandler is static, each new activity replaces it.
		mHandler= new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x5d) {
					IsFinishAndroid = true;
					if(IsFinishUnity&& mUnityPlayer != null && relativeLayout != null){
						mUnityPlayer.removeView(relativeLayout);
						relativeLayout=null;
					}
				}
			}
		};
	}
	boolean isCheck=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRouter.isLaunched = true;
		initHandler();
		showSplash();
	}

	public void showSplash() {
		relativeLayout= UpdateController.loadingView;
		// Without a preloaded view from UpdateController nothing is shown, and every removal path
		// does nothing because relativeLayout stays null.
		if(relativeLayout ==null)
			return;
			mUnityPlayer.addView(relativeLayout);
		// The update window starts at stage 80 with a download label, the plain splash at stage 81
		// with an initialising label.
		if (GlobalConfig.isUpdateWndShown){
			UpdateWindow.getInstance().initWithType(this,mHandler, ErrorCode.UnityUpdate);
			UpdateWindow.getInstance().updateProgress(80, 0,  "下载中...");
		}
		else
		{
			UpdateWindow.getInstance().initWithType(this, mHandler,ErrorCode.UnitySplash);
			UpdateWindow.getInstance().updateProgress(81, 0,  "正在初始化");
		}

	}
}
