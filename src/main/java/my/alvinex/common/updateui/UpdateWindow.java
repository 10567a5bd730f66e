/*
 * Runs the startup and update overlay of an Activity: it binds views by resource name, switches
 * between the prompt, download, restart, error and quit panels, and animates them. Progress
 * reaches the bar in two ways: timers that tick every 50 ms and post to a Handler that adds to an
 * accumulator in hundredths of a percent, and reports from update steps through onProgressUpdate,
 * updateProgress and updateDownloadProgress. The shared field percent ties these together: the
 * timer tasks compare it with maxProgress to decide when to send message 93 to the callback
 * handler, and updateSpeed turns it into a speed once a second. initWithType must run before the
 * rest, since the other methods use the views and handler it stores. Buttons end the process, pass
 * a code to UpdateController, open app settings, or retry the failed step named by
 * GlobalConfig.updateState.
 */
package my.alvinex.common.updateui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.commonlib.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import my.alvinex.common.settings.ErrorState;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.settings.ResourceHelper;
import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.DexUpdateManager;
import my.alvinex.common.update.manager.InstallTask;
import my.alvinex.common.update.manager.ResUnzipManager;
import my.alvinex.common.update.manager.ResUpdater;
import my.alvinex.common.update.manager.SoUpdateManager;
import my.alvinex.common.update.manager.SoftUpdateManager;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.util.CommonUtils;
import com.dorvolin.release.util.Logger;
import my.alvinex.common.util.task.TaskRunner;
import my.alvinex.common.version.loader.ServerVersionLoader;

/**
 * One shared instance, reached through getInstance, holds both the bound views and all progress
 * state, so every caller drives the same bar.
 */
public class UpdateWindow {


	/**
	 * Running total that the progress timers add progressStep to on each tick, in hundredths of a
	 * percent, so 8000 means 80%. Only resetProgress sets it back to zero.
	 */
	private int progressAccum;
	/**
	 * Action code chosen by setErrorButton for the error now on screen: 0 retry, 1 exit, 2 open
	 * app settings.
	 */
	private int errorAction;

	public void startInitProgressDefault() {
		startInitProgress(10);
	}

	/**
	 * Returns the report queue to idle before a retry. The updateProgress call with type 0 and
	 * progress 0 records type 0 as the last type and snapshots the current percent, which the
	 * mapping then yields unchanged. As a side effect it also makes the progress bar and download
	 * panel visible.
	 */
	public void resetState() {
		updateProgress(0, 0, "");
		pendingTypes.clear();
		currentType = null;
		// 0 still counts as idle, because onProgressUpdate hands the slot to a new id whenever
		// currentType is not above zero.
		currentType = 0;
	}

	/**
	 * Ids of steps that have reported and not yet finished, in arrival order; the head becomes
	 * current when the current step completes.
	 */
	private List<Integer> pendingTypes = new LinkedList<Integer>();
	/**
	 * Id whose reports reach the bar; -1 or 0 means no step holds the slot.
	 */
	private Integer currentType = -1;
	/**
	 * Created on the thread that calls a start method. The timer thread only posts messages to it,
	 * so the view updates inside handleMessage run on that thread.
	 */
	Handler progressHandler;
	Timer progressTimer;
	TimerTask progressTask;
	/**
	 * Static, so the first initWithType in the process sets it and the speed estimate covers all
	 * time since then.
	 */
	private static long startTimeMillis = 0;
	private Timer speedTimer;
	private float lastProgress;
	/**
	 * A single TimerTask instance, and a Java TimerTask can be scheduled only once, which
	 * initWithType respects by scheduling it only while speedTimer is null.
	 */
	TimerTask speedTask = new TimerTask() {

		@Override
		public void run() {
			updateSpeed();
		}
	};
	/**
	 * Last speed string; updateSpeed keeps the old value when the estimate comes out as zero.
	 */
	private String speedText = "0KB/s";

	public void startLoadingAnim() {
		// The spinner starts only once init is done and with no recorded error.
		if (GlobalConfig.isInitDone && ErrorState.errorCount <= 0) {
			loadingRotate.setVisibility(View.VISIBLE);
			// The image spins about its own centre, without end.
			Animation mRotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			mRotateAnimation.setDuration(1000L);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setFillAfter(true);
			loadingRotate.startAnimation(mRotateAnimation);
		}
	}

	/**
	 * Stops the 50 ms progress timer. Both start methods call this before scheduling, so only one
	 * progress timer runs at a time; the speed timer is separate and untouched.
	 */
	public void cancelTimers() {
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/**
	 * Percent at which a progress timer stops posting ticks and instead sends message 93 to
	 * callbackHandler on every tick, until the timer is cancelled.
	 */
	float maxProgress = 100f;
	/**
	 * Amount added to progressAccum per 50 ms tick. The compound assignment truncates the float
	 * sum to int, so 0 plus 29.9 gives 29.
	 */
	public float progressStep = 30f;
	/**
	 * When true, the init handler raises the step by 5 per tick up to 100 instead of lowering it,
	 * so the bar races to full.
	 */
	public boolean stopped = false;

	/**
	 * Fakes startup progress: a timer posts a tick every 50 ms, and each tick adds progressStep to
	 * progressAccum and redraws the bar. It does not reset progressAccum, so a fresh bar needs
	 * resetProgress first.
	 */
	public void startInitProgress(final int max) {
		progressStep = GlobalConfig.splashSpeed;
		textProgress = 0;
		stopped = false;
		final long startMillis = System.currentTimeMillis();
		progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The step is added before it is adjusted, and the adjustment reads textProgress
				// from the previous tick.
				progressAccum += progressStep;
				// Above 80% the step falls by 0.5 per tick to a floor of 10, so the last fifth
				// crawls at 0.1% per tick.
				if (textProgress > 80 && !stopped) {
					progressStep -= 0.5;
					if (progressStep < 10) {
						progressStep = 10;
					}
				} else {
					if (!stopped) {
						// the step shrinks the longer initialization runs
						float a = ((System.currentTimeMillis() - startMillis) / 1000.0f) * 0.02f;
						// Example: 5 s in, a is 0.1, so the step drops by 0.1 each tick; from 10 s
						// on the drop is capped at 0.2. With the floor of 20 each tick still adds
						// 0.2%, so 80% takes at most 400 ticks, about 20 s.
						if (a > 0.2f) {
							a = 0.2f;
						}
						progressStep -= a;
						if (progressStep < 20) {
							progressStep = 20;
						}
					} else {
						progressStep += 5;
						if (progressStep > 100) {
							progressStep = 100;
						}
					}
				}
				// The bar gets the raw accumulator in hundredths, while textProgress gets the
				// whole percent capped at 100.
				textProgress = updateProgressText(81, progressAccum, "正在初始化");
				// Uncapped, so it can pass 100; the timer task compares it with maxProgress to
				// switch from ticks to message 93.
				percent = progressAccum / 100;
			}
		};
		cancelTimers();
		progressTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread, so it only posts a message and leaves view work to
				// progressHandler.
				if (percent < maxProgress) {

					Message msg = new Message();
					msg.what = 1;
					progressHandler.sendMessage(msg);
				} else {
					callbackHandler.sendEmptyMessage(93);
				}
			}
		};
		// Set before scheduling, since the task reads it on its first run at delay 0.
		maxProgress = 100f;
		progressTimer = new Timer();
		progressTimer.schedule(progressTask, 0, 50);
	}

	/**
	 * Estimates download speed from the overall percent: the fraction done times totalSize, times
	 * 1024 and 1000, over the milliseconds since startTimeMillis. Example: percent 50, totalSize
	 * 20 and 10000 ms give 0.5 × 20 × 1024 × 1000 / 10000 = 1024, shown as 1.00M/s, while 512
	 * would show as 512.00KB/s.
	 */
	private void updateSpeed() {

		long now = System.currentTimeMillis();
		float totalSize = GlobalConfig.updateProgress + GlobalConfig.progressMax;
		// The speed timer first runs 1500 ms after startTimeMillis is set, so the divisor is not
		// zero.
		float speedf = percent * 1.0f / 100 * (totalSize) * 1024 * 1000 / (now - startTimeMillis);
		if (speedf > 1000) {
			speedText = String.format("%.2fM/s", speedf / 1024);
		} else if (speedf != 0) {
			speedText = String.format("%.2fKB/s", speedf);
		}
		// Once the percent reaches 100 the speed timer is cancelled but left non-null, so
		// initWithType does not schedule it again.
		if (percent >= 100) {
			if (speedTimer != null) {
				speedTimer.cancel();
			}
		}

	}

	/**
	 * Type 30 is ignored, and type 80 is ignored while the last type is 92. The first report of a
	 * new type snapshots percent into lastPercent, the fixed start of that type's range until the
	 * type changes.
	 */
	public void updateProgress(int type, float progress, String label) {
		if (type == 30) {
			return;
		}
		if (lastType == 92 && type == 80) {
			return;
		}
		if (lastType != type) {
			lastPercent = percent;
			lastType = type;
		}
		showProgressBar();
		showDownloadWnd();
		// progress (0..10000) moves between the last percent and this type's target percent
		float target = HotUpdateState.getTargetPercent(percent, type);
		// Example: lastPercent 40, target 70 and progress 5000 give (70 - 40) × 5000 / 10000 + 40
		// = 55.
		float newProgress = (target - lastPercent) * progress / 10000 + lastPercent;
		// The bar stores hundredths, so its value divided by 100 is a percent; a value below it is
		// dropped and percent keeps its old value.
		if (newProgress < downloadProgressBar.getProgress() / 100.0F) {
			return;
		} else {
			setPercent((int) newProgress);
		}
		if (percent <= 100) {
			setProgressValue(newProgress);
			// With percent 55 and updateProgress 20 the size part reads 11.00MB/20.00MB, followed
			// by the latest speedText.
			downloadLabel.setText(
					label + "  " + String.format("%.2fMB/%.2fMB", percent * GlobalConfig.updateProgress / 100, GlobalConfig.updateProgress) + "   " + speedText);
		}
	}

	/**
	 * Keeps the bar from moving backward: lastProgress holds the highest percent sent, and the bar
	 * gets it times 100, so 55.5 becomes 5550.
	 */
	private void setProgressValue(float progress) {
		if (downloadProgressBar != null) {
			if (progress < lastProgress) {
				return;
			} else {
				lastProgress = progress;
				downloadProgressBar.setProgress((int) (progress * 100));
			}
		}

	}

	private void showProgressBar() {
		if (downloadProgressBar.getVisibility() != View.VISIBLE) {
			downloadProgressBar.setVisibility(android.view.View.VISIBLE);
		}
	}

	/**
	 * Switches from the spinner or update prompt to the download panel the first time it is
	 * needed; later calls do nothing while the panel is visible.
	 */
	public void showDownloadWnd() {
		if (updateLoadingWnd.getVisibility() != View.VISIBLE) {
			loadingRotate.setVisibility(View.INVISIBLE);
			updateTipWnd.setVisibility(View.INVISIBLE);
			updateLoadingWnd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the bar without the backward check of setProgressValue; callers pass a value already in
	 * hundredths.
	 */
	private void setProgressBar(int progress) {
		if (downloadProgressBar != null) {
			downloadProgressBar.setProgress(progress);
		}
	}

	/**
	 * Overall progress as a whole percent, shared by the timers, the report paths and updateSpeed.
	 */
	public int percent = 0;
	private static UpdateWindow instance;

	private void setPercent(int value) {
		if (percent == value) {
			return;
		} else {
			percent = value;
		}
	}

	public ImageView logoImage;
	public ImageView shImage;
	public RelativeLayout firstWnd;
	public ProgressBar downloadProgressBar;
	public ImageView loadingRotate;
	public TextView downloadLabel;
	public RelativeLayout updateTipWnd;
	public RelativeLayout updateLoadingWnd;
	public RelativeLayout restartTipWnd;
	public RelativeLayout quitGameWnd;
	public Button restartButton;
	public Button restartLaterButton;
	public TextView errorCodeText;
	public TextView errorDescText;
	public Button errorButton;
	public RelativeLayout errorTipWnd;
	public TextView updateDescText;
	public Button updateButton;
	public Button updateCancelButton;
	public Button quitButton;
	public Button cancelQuitButton;
	Activity activity;
	Context context;
	Handler callbackHandler;
	public int lastType = -1;
	/**
	 * Percent at the moment the current type began reporting, the low end of its mapped range.
	 */
	public int lastPercent = 0;

	/**
	 * Creates the shared window lazily on the first call.
	 */
	public static UpdateWindow getInstance() {
		if (instance == null) {
			instance = new UpdateWindow();
		}
		return instance;
	}

	/**
	 * Fakes download progress with the same 50 ms timer as startInitProgress, but each tick feeds
	 * progressAccum to updateProgress as a type 80 report with a fixed step from
	 * GlobalConfig.updateSpeed, and the stop percent comes from HotUpdateState.getMaxProgress.
	 */
	private void startDownloadProgress() {
		progressStep = GlobalConfig.updateSpeed;
		progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressAccum += progressStep;
				updateProgress(80, progressAccum, "下载中...");
			}
		};
		cancelTimers();
		if (percent < 100) {
			percent++;
		}
		progressTask = new TimerTask() {
			@Override
			public void run() {
				if (percent < maxProgress) {

					Message msg = new Message();
					msg.what = 1;
					progressHandler.sendMessage(msg);
				} else {
					callbackHandler.sendEmptyMessage(93);
				}
			}

		};
		maxProgress = HotUpdateState.getMaxProgress();
		progressTimer = new Timer();
		progressTimer.schedule(progressTask, 0, 50);
	}

	/**
	 * Takes a percent from 0 to 100 directly rather than a step progress. percent is set before
	 * the backward check, so it can change even when the bar does not. Example: 42.7 of a 50 MB
	 * total sets percent to 42, the bar to 4270 and the label to 21.00MB/50.00MB.
	 */
	public void updateDownloadProgress(int id, float percent, float totalSize, String label) {
		if (id == 30) {
			return;
		}
		showProgressBar();
		showDownloadWnd();
		setPercent((int) percent);
		if (percent < downloadProgressBar.getProgress() / 100.0F) {
			// 不能回退
			return;
		} else {
			if (percent <= 100) {
				setProgressValue(percent);
				downloadLabel.setText(
						label + "  " + String.format("%.2fMB/%.2fMB", this.percent * totalSize / 100, totalSize));
			}
		}
	}

	/**
	 * Shows the update prompt with the server's resource version and the package size, worded by
	 * whether CommonUtils reports a Wi-Fi connection. A null loadingRotate means initWithType has
	 * not bound the views yet, so it logs and returns.
	 */
	public void showUpdateTip(float downloadSize, boolean isWifi) {
		if (loadingRotate == null) {
			Log.e("Android", "界面未加载");
			return;
		}
		loadingRotate.setVisibility(View.INVISIBLE);
		updateTipWnd.setVisibility(View.VISIBLE);
		String verStr = "" + UpdateController.getInstance().loader.serverVersion.resVersion;
		String htmlText;
		if (CommonUtils.isWifiConnected(context)) {
			htmlText = String.format(
					"游戏版本已更新至%s，更新包大小为<font color=\"#11ca60\">%.2fMB</>，检测到您当前为" + "<font color=\"#11ca60\">wifi网络</>，是否立刻更新?",
					verStr, downloadSize);

		} else {
			htmlText = String.format(
					"游戏版本已更新至%s，更新包大小为<font color=\"#11ca60\">%.2fMB</>，检测到您当前为" + "<font color=\"#11ca60\">非wifi网络</>，是否立刻更新?",
					verStr, downloadSize);
		}
		// Html.fromHtml renders the font tags that colour the size and the network type.
		updateDescText.setText(Html.fromHtml(htmlText));
		// Pop-in: scales from zero to full size about the view's centre while fading in, both over
		// 300 ms; showRestartTip and showError use the same pair.
		ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(alphaAnim);
		animSet.setDuration(300);
		updateTipWnd.startAnimation(animSet);
	}

	/**
	 * Lets several steps report at once while only one drives the bar. progress is in hundredths,
	 * so integer division counts 10000 to 10099 as done: 10000 / 100 is 100, while 9999 / 100 is
	 * 99. A finished report always reaches updateProgress, even from an id that was never current.
	 */
	public void onProgressUpdate(int id, int progress, String label) {
		if (progress / 100 == 100) {
			updateProgress(id, progress, label);
			if (pendingTypes.contains(id)) {
				// The finished id leaves the queue, wherever it stands; the queue's head becomes
				// current, or -1 once the queue is empty.
				pendingTypes.remove(Integer.valueOf(id));
				int nextId = -1;
				if (pendingTypes.size() > 0) {
					nextId = pendingTypes.get(0);
				}
				currentType = nextId;
			}
		} else {
			// only one type reports progress at a time; others wait in the queue
			if (currentType != id) {
				if (pendingTypes.contains(id)) {
					return;
				}
				// The id joins the queue even when it takes the slot, so its completion later
				// removes it and promotes the next head. Example: step 1 reports and becomes
				// current with queue [1]; step 2 is queued as [1, 2] and its report dropped; when
				// step 1 finishes, step 2 becomes current.
				pendingTypes.add(id);
				// Only a positive id holds the slot; -1 and 0 let this id take over.
				if (currentType > 0) {
					return;
				}
				currentType = id;
			}
			updateProgress(id, progress, label);
		}
	}

	public void showFirstWnd() {
		shImage.setVisibility(View.INVISIBLE);
		firstWnd.setVisibility(View.VISIBLE);
	}

	int textProgress = 0;

	/**
	 * Shows a value in hundredths as a whole percent: 8150 sets the bar to 8150 and the label to
	 * 81%, and 10300 caps the label at 100. The local percent shadows the field, which stays
	 * unchanged.
	 */
	public int updateProgressText(int id, int progress, String label) {
		showProgressBar();
		showDownloadWnd();
		setProgressBar(progress);
		int percent = progress / 100;
		if (percent > 100) {
			percent = 100;
		}
		downloadLabel.setText(label + "  " + percent + "%");
		return percent;
	}

	public void showNormal() {
		firstWnd.setVisibility(View.INVISIBLE);
		updateTipWnd.setVisibility(View.INVISIBLE);
		updateLoadingWnd.setVisibility(View.INVISIBLE);
		loadingRotate.setVisibility(View.INVISIBLE);
		restartTipWnd.setVisibility(View.INVISIBLE);
		errorTipWnd.setVisibility(View.INVISIBLE);
		quitGameWnd.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the first panel with the logo scaled to zero, hides the rest and restarts the fake
	 * init progress from zero.
	 */
	public void showUnitySplash() {
		firstWnd.setVisibility(View.VISIBLE);
		logoImage.setScaleX(0);
		logoImage.setScaleY(0);

		updateTipWnd.setVisibility(View.INVISIBLE);
		updateLoadingWnd.setVisibility(View.INVISIBLE);
		loadingRotate.setVisibility(View.INVISIBLE);
		restartTipWnd.setVisibility(View.INVISIBLE);
		errorTipWnd.setVisibility(View.INVISIBLE);
		quitGameWnd.setVisibility(View.INVISIBLE);
		resetProgress();
	}

	/**
	 * Hides all panels but the first and starts the fake download progress; the download panel
	 * comes back when a tick gets through updateProgress.
	 */
	public void showUnityUpdate() {
		firstWnd.setVisibility(View.VISIBLE);
		updateLoadingWnd.setVisibility(View.VISIBLE);
		logoImage.setScaleX(0);
		logoImage.setScaleY(0);
		updateTipWnd.setVisibility(View.INVISIBLE);
		updateLoadingWnd.setVisibility(View.INVISIBLE);
		loadingRotate.setVisibility(View.INVISIBLE);
		restartTipWnd.setVisibility(View.INVISIBLE);
		errorTipWnd.setVisibility(View.INVISIBLE);
		quitGameWnd.setVisibility(View.INVISIBLE);
		startDownloadProgress();
	}

	/**
	 * Zeroing first matters because startInitProgress adds to the running total rather than
	 * resetting it.
	 */
	private void resetProgress() {
		progressAccum = 0;
		startInitProgressDefault();
	}

	/**
	 * Shows the restart prompt. With hideLater the later button is hidden and the restart button's
	 * rule changes from right-aligned to horizontally centred, so the single button sits in the
	 * middle.
	 */
	public void showRestartTip(boolean hideLater) {

		if (restartTipWnd != null) {
		} else {
			Log.e("Android", "界面未加载");
		}
		loadingRotate.setVisibility(View.INVISIBLE);
		restartTipWnd.setVisibility(View.VISIBLE);
		int v = hideLater ? View.INVISIBLE : View.VISIBLE;
		restartLaterButton.setVisibility(v);
		if (hideLater) {
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) restartButton.getLayoutParams();
			mLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			restartButton.setLayoutParams(mLayoutParams);
		}
		ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(alphaAnim);
		animSet.setDuration(300);
		restartTipWnd.startAnimation(animSet);
	}

	public void init(Context context, Handler callbackHandler) {
		initWithType(context, callbackHandler, ErrorCode.Normal);
	}

	/**
	 * Must run before any show or progress method, since they read the views and callbackHandler
	 * stored here. context is cast to Activity, so it must be one, and each view is found by
	 * resource name through ResourceHelper, so the layout must define all these names.
	 */
	public void initWithType(Context context, Handler callbackHandler, ErrorCode type) {
		this.context = context;
		this.callbackHandler = callbackHandler;
		activity = (Activity) context;
		ActivityGuard.checkRepeatOpen(activity);
		logoImage = (ImageView) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "logo", ResourceHelper.ResourceType.id));
		shImage = (ImageView) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "sh", ResourceHelper.ResourceType.id));
		firstWnd = (RelativeLayout) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "FirstActivityWnd", ResourceHelper.ResourceType.id));
		updateLoadingWnd = (RelativeLayout) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "updateloadingWnd", ResourceHelper.ResourceType.id));
		downloadProgressBar = (ProgressBar) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "downProgressBar", ResourceHelper.ResourceType.id));
		downloadLabel = (TextView) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "downProgressLabel", ResourceHelper.ResourceType.id));
		loadingRotate = (ImageView) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "loading_rotate", ResourceHelper.ResourceType.id));
		updateTipWnd = (RelativeLayout) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "updateTipWnd", ResourceHelper.ResourceType.id));
		restartTipWnd = (RelativeLayout) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "restartTipWnd", ResourceHelper.ResourceType.id));
		quitGameWnd = (RelativeLayout) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "quitGameWnd", ResourceHelper.ResourceType.id));
		restartButton = (Button) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "btnrestart", ResourceHelper.ResourceType.id));
		restartLaterButton = (Button) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "btnrestartlater", ResourceHelper.ResourceType.id));
		quitButton = (Button) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "btnQuit", ResourceHelper.ResourceType.id));
		cancelQuitButton = (Button) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "btnCancelQuit", ResourceHelper.ResourceType.id));

		updateDescText = (TextView) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "updateDesc", ResourceHelper.ResourceType.id));
		errorTipWnd = (RelativeLayout) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "errorTipWnd", ResourceHelper.ResourceType.id));

		errorCodeText = (TextView) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "errorTip_code", ResourceHelper.ResourceType.id));
		errorDescText = (TextView) activity.findViewById(
				ResourceHelper.getIdentifierId(context, "errorTip_desc", ResourceHelper.ResourceType.id));
		errorButton = (Button) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "errorTip_btn", ResourceHelper.ResourceType.id));
		updateButton = (Button) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "btnupdate", ResourceHelper.ResourceType.id));
		// Restart, quit and update-cancel each end the process at once with killProcess on the
		// app's own pid.
		restartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		restartLaterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Defers the restart by handing code 18 to UpdateController.
				UpdateController.getInstance().sendMessageCode(18);
			}
		});
		cancelQuitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (quitGameWnd != null)
					quitGameWnd.setVisibility(View.INVISIBLE);
			}
		});
		quitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		updateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				updateTipWnd.setVisibility(View.INVISIBLE);
				UpdateController.getInstance().sendMessageCode(27);
			}
		});
		updateCancelButton = (Button) activity
				.findViewById(ResourceHelper.getIdentifierId(context, "btnupdateCancel", ResourceHelper.ResourceType.id));
		updateCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		// The mode picks the first screen: all hidden, splash with init progress, or update with
		// download progress; any other ErrorCode leaves the views as they are.
		if (type == ErrorCode.Normal) {
			showNormal();
		} else if (type == ErrorCode.UnitySplash) {
			showUnitySplash();
		} else if (type == ErrorCode.UnityUpdate) {
			showUnityUpdate();
		}

		if (startTimeMillis == 0) {
			startTimeMillis = System.currentTimeMillis();
		}
		// Schedules speedTask at most once per instance: the first estimate after 1500 ms, then
		// one every second.
		if (speedTimer == null) {
			speedTimer = new Timer();
			speedTimer.schedule(speedTask, 1500, 1000);
		}

	}

	public void hideLoading() {
		// Stops the endless spin started by startLoadingAnim before hiding the image.
		loadingRotate.clearAnimation();
		loadingRotate.setVisibility(View.INVISIBLE);
	}

	/**
	 * Labels the error button by code and returns the action showError wires to it: 7003 gives 1
	 * (exit), 9001 and 9002 give 2 (open app settings), anything else 0 (retry).
	 */
	public int setErrorButton(int code) {
		int action = 0;
		if (code == 7003) {
			errorButton.setText("退   出");
			action = 1;
		} else if (code == 9001 || code == 9002) {
			errorButton.setText("立即开启");
			action = 2;
		} else {
			errorButton.setText("重   试");
			action = 0;
		}
		return action;
	}

	/**
	 * 重试
	 */
	private void retryAction() {

		// Hiding the panel first lets a later showError show it again, since showError returns
		// while the panel is visible; clearing errorCount lets startLoadingAnim spin again.
		errorTipWnd.setVisibility(View.INVISIBLE);
		ErrorState.errorCount = 0;
		CommonUtils.init();
		ServerVersionLoader loader = UpdateController.getInstance().loader;
		// Without a loader there is nothing to retry; the panel stays hidden and the retry ends
		// here.
		if (loader == null) {
			return;
		}
		TaskRunner.getInstance();
		// Clears the report queue and current id so the retried step can take the bar.
		resetState();
		// Retries the step named by GlobalConfig.updateState. Any state not listed ends the
		// process.
		if (GlobalConfig.updateState == ErrorCode.Versoin_Download_Failed || GlobalConfig.updateState == ErrorCode.Versoin_Parse_Failed) {
			Logger.info("配置文件下载失败，重新下载");
			loader.reloadConfig();
		} else if (GlobalConfig.updateState == ErrorCode.sourceAPK_Unzip_Failed) {
			UpdateEngine.getInstance(SoftUpdateManager.class).unzipOriginalApk(loader.serverVersion.isUpdateEnabled);
		} else if (GlobalConfig.updateState == ErrorCode.so_Load_Failed) {
			UpdateEngine.getInstance(SoUpdateManager.class).startIfNew();
		} else if (GlobalConfig.updateState == ErrorCode.androidAssest_failed) {
			UpdateEngine.getInstance(SoftUpdateManager.class).startIfNeeded();
		} else if (GlobalConfig.updateState == ErrorCode.dex_Load_Failed) {
			UpdateEngine.getInstance(DexUpdateManager.class).checkAndDownload();
		} else if (GlobalConfig.updateState == ErrorCode.NecessaryRes_Load_Failed) {
			UpdateEngine.getInstance(ResUpdater.class).loadNecessaryRes();
		} else if (GlobalConfig.updateState == ErrorCode.apkInstallFailed) {
			UpdateEngine.getInstance(InstallTask.class).installApk();
		} else if (GlobalConfig.updateState == ErrorCode.unzip_reszip_failed) {

			UpdateEngine.getInstance(ResUnzipManager.class).resume();
		} else {

			System.exit(0);
		}
	}

	/**
	 * Shows the error panel for a code, with an optional detail passed to
	 * CommonUtils.getErrorMessage as a string. While the panel is visible further errors are
	 * dropped, so the first stays until retryAction hides it. Example: code 7003 shows the
	 * error_code string followed by (7003) and an exit button.
	 */
	public void showError(int code, Object msg) {
		if (errorTipWnd.getVisibility() == View.VISIBLE) {
			return;
		}
		// Counted before showing, so startLoadingAnim will not spin while an error is recorded.
		ErrorState.errorCount++;
		hideLoading();
		errorTipWnd.setVisibility(View.VISIBLE);
		String errMsg = null;
		if (msg == null) {
			errorDescText.setText(CommonUtils.getErrorMessage(context, code, null));
		} else {
			errMsg = msg.toString();
			errorDescText.setText(CommonUtils.getErrorMessage(context, code, errMsg));
		}
		errorCodeText.setText(String.format("%s (%d)", context.getResources().getString(R.string.error_code), code));
		int action = setErrorButton(code);
		errorAction = action;
		// The listener is replaced on each shown error, so the button runs the action for the code
		// now on screen.
		if (action == 0) {
			errorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					retryAction();
				}
			});
		} else if (action == 2) {
			errorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtils.openAppSettings(context);
				}
			});
		} else {
			errorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					System.exit(0);
				}
			});
		}

		ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(alphaAnim);
		animSet.setDuration(300);
		errorTipWnd.startAnimation(animSet);
	}

	/**
	 * Shows a dialog whose text and button come from string resources looked up by name at
	 * runtime. It cannot be cancelled, so the only way out is the confirm button, which exits the
	 * process. Any exception while building or showing it is caught and dropped.
	 */
	public void showNoExitDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(context.getResources()
					.getIdentifier("config_file_no_exit", "string", context.getPackageName())));
			builder.setPositiveButton(
					context.getString(context.getResources().getIdentifier("confirm", "string", context.getPackageName())),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							System.exit(0);
						}
					});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Fades the logo in over 800 ms, then schedules the next screen. With flashController 1 the
	 * splash image fades in after 1 s and message 12 reaches callbackHandler after 3 s; otherwise
	 * message 12 follows after 1 s.
	 */
	public void showLogoAnim() {
		shImage.setVisibility(View.INVISIBLE);
		logoImage.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(alphaAnim);
		long splashTime = 800;
		animSet.setDuration(splashTime);
		animSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				long delay = 1000;
				if (GlobalConfig.flashController == 1) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showSplashAnim();
						}
					}, delay);
					// Changed only after the splash post has taken 1000 by value, so the splash
					// still shows at 1 s and only message 12 waits 3 s.
					delay = 3000;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						callbackHandler.sendEmptyMessage(12);
					}
				}, delay);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		logoImage.startAnimation(animSet);
	}

	/**
	 * Swaps logoImage for shImage and fades shImage in over 2 s.
	 */
	public void showSplashAnim() {
		logoImage.setVisibility(View.INVISIBLE);
		shImage.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(alphaAnim);
		animSet.setDuration(2000);
		shImage.startAnimation(animSet);
	}
}
