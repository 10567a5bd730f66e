/*
 * Collects device, memory, battery, temperature and orientation data for Unity on top of
 * OldMethod. init must run before most getters return real values: it creates the MemoryUtility
 * and Pid, registers the battery receiver and the temperature sensor listener, and keeps the
 * screen on. Until then the memory getters return 0 or false and the battery level stays -1. The
 * receiver and the sensor listener write shared fields that the getters read. An orientation
 * listener, enabled in onStart and disabled in onStop, pushes orientation changes to Unity through
 * isScreenPortrait, and onDestroy unregisters the receiver and the sensor listener.
 */
package my.alvinex.common.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.dorvolin.release.util.DeviceInfo;
import com.dorvolin.release.util.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.settings.GlobalConfig;
import com.dorvolin.release.util.Logger;
import my.alvinex.common.util.MemoryUtility;
import my.alvinex.common.util.ProcessInfo;
import my.alvinex.common.util.ProcessScanner;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMethod extends OldMethod {
	public enum Side {
        None, Left, Right
    }

    public Side LastSwitch = Side.None;
    public Side CurSwitch = Side.None;

    public static boolean IsSupportGLES3Value = true;
    /** 获取系统当前VERSION.SDK_INT */
    public int getSelfAPI() {
        return android.os.Build.VERSION.SDK_INT;
    }
    public String getSystemModel() {
        return DeviceInfo.getModel();
    }
    public String getSystemLanguage() {
        return DeviceInfo.getLanguage();
    }
    public String getSystemVersion() {
        return DeviceInfo.getOsVersion();
    }
    public int getStatusBarHeight() {
        return DisplayUtils.getStatusBarHeight(this);
    }
    public String getDeviceBrand() {
        return DeviceInfo.getBrand();
    }
    /**
     * reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower, so
     * 0x30002 means ES 3.2; 0 is returned when no configuration info is available.
     */
    public int GetDeviceConfigurationInfo() {
		ActivityManager am = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		if (info != null) {
			return info.reqGlEsVersion;
		} else {
			return 0;
		}
	}

	public boolean DisplayCutout() {
    	 return DeviceInfo.hasDisplayCutout(this);
	}

	TelephonyManager tm ;

	int intScale;

	/**
	 * 手机电量
	 */
	int intLevel = -1;
	private int temperature;
	private float temperatureC;

	@SuppressLint("MissingPermission")
	public String getDeviceId_2() {
		String str = "";
		try {
			// Creates the TelephonyManager lazily in case init has not run yet; any exception,
			// including a missing permission, leaves the empty string as the result.
			if (tm == null)
				tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			str = tm.getDeviceId();
			return str;
		} catch (Exception e) {
		}
		return str;
	}
	public int getBattery(){
		// Raw level from the last ACTION_BATTERY_CHANGED broadcast, not a percentage; it stays -1
		// until the first broadcast after init.
		return intLevel;
	}
	
	public int IsSupportGLES3(){
		// Maps the static flag to 0 for supported and -1 for not; the flag starts true.
		if(IsSupportGLES3Value){
			return 0;
		}else{
			return  -1;
		}
	}
//---------------------------------------内存限制----------------------------------------------//
	MemoryUtility memoryUtility;
	public int Pid;
	public long getMemoryThreshold() {
		// Each memory getter here returns 0 (or false) when init has not yet created
		// memoryUtility.
		if (memoryUtility == null)
			return 0;
		return memoryUtility.getMemoryThreshold();
	}
	public long getMemoryLimitResidue() {
		if (memoryUtility == null)
			return 0;
		return memoryUtility.getMemoryLimitResidue();
	}
	public boolean isLowMemory() {
		if (memoryUtility == null)
			return false;
		return memoryUtility.isLow();
	}
	public int CheckProgress(String name) {
		// Scans processes with this package manager on every call, then lets MemoryUtility match
		// the name against the list.
		List<ProcessInfo> list = new ProcessScanner().scan(this.getPackageManager());
		if (memoryUtility != null)
			return memoryUtility.checkProcess(name, list);
		return 0;
	}
	public long GetProcessMemoryInfo() {
		if (memoryUtility == null)
			return 0;
		// Pid is taken from memoryUtility in init, so this reads the memory of that process id.
		return memoryUtility.getProcessMemory(Pid);
	}

	public long SystemAvaialbeMemorySize() {//系统当前可用内存
		if(memoryUtility==null)
			return 0;
		return memoryUtility.getAvailableMemory();

	}

	public long GetSystemeMemoryTotalSize() {//系统总内存
		if(memoryUtility==null)
			return 0;
		// Reads total memory through a static MemoryUtility method, yet still returns 0 before
		// init, like the instance getters.
		return MemoryUtility.getTotalMemory();

	}
	@Override
	public void init() {
		super.init();
		// The TelephonyManager, MemoryUtility and Pid are set before the try block, so a failure
		// while registering the receiver or sensor leaves them usable; exceptions inside the try
		// are dropped.
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		memoryUtility = new MemoryUtility(this);
		Pid = memoryUtility.getPid();
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(mBatInfoReveiver, filter);

			SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			manager.getSensorList(Sensor.TYPE_ALL);
			// The listener is registered only when an ambient temperature sensor exists; otherwise
			// temperatureC stays 0 and getTemperatureC returns 0.
			Sensor sensor =  manager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
			if (sensor != null)
				manager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);

		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is created lazily on the first start and re-enabled on every start, so
		// orientation updates flow only between onStart and onStop.
		if(mOrEventListener==null) {
			InitOrientationListener();
		}
		mOrEventListener.enable();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(mOrEventListener!=null) {
			mOrEventListener.disable();
		}else{
			InitOrientationListener();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in init.
		unregisterReceiver(mBatInfoReveiver);
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorEventListener);
	}
public int getVoiceVersion(){
	return GlobalConfig.updateMode;
}
public int checkSHSelfPermission(String permission){
	return ContextCompat.checkSelfPermission(this, permission);
}
public void requestSHPermissions(String permission){
	List<String> tempList = new LinkedList<String>();
	tempList.add(permission);
	// Asks for a single permission with request code 321, which the permission result callback
	// receives to identify this request.
	ActivityCompat.requestPermissions(this, tempList.toArray(new String[tempList.size()]), 321);
}

	public void InitPhoneOrientation() {
		isScreenPortrait();
	}

	private float LastScreenPortrait = -1;
	/** 屏幕方向变化时通知Unity: 横屏为"1", 反向横屏为"2" */
	public void isScreenPortrait() {
		// The game screen is always landscape: the display turned less than 180° from its natural
		// orientation shows landscape, more shows reverse landscape.
		int orientation = getWindowManager().getDefaultDisplay().getRotation() < Surface.ROTATION_180
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

		// LastScreenPortrait starts at -1, so the first call sends. The orientation listener calls
		// this often, and the check keeps Unity from getting repeats.
		if (LastScreenPortrait == orientation) {
			return;
		}
		LastScreenPortrait = orientation;
		switch (orientation){
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				// Both values go out through sendCallback; this callback name is not
				// LOGIN_CALLBACK, so the cached login data is left alone.
				sendCallback("onOrientationChanged","1");
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				sendCallback("onOrientationChanged","2");
				break;
			default:
				break;
		}
	}
	public int isWifiConnect() {
		try {
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any exception, such as no Wi-Fi network info being available, falls through to the
			// return of 0.
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) { // 获取网络的连接情况
				return 1;
			} else {
				return 0;
			}
		}catch (Exception e){}
		return 0;
	}

	OrientationEventListener mOrEventListener;
	public void InitOrientationListener() {
		// The reported angle is ignored and the display rotation is read again, so each sensor
		// tick costs one lookup, while repeats are filtered inside isScreenPortrait.
		mOrEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				isScreenPortrait();
			}
		};
	}

	public void InitTemperatureListener() {
	}

private BroadcastReceiver mBatInfoReveiver  = new BroadcastReceiver() {
	 
	 @Override
	 public void onReceive(Context context, Intent intent) {
	  String action = intent.getAction();
	  // Battery temperature is read before the action check and is given in tenths of a degree
	  // Celsius, e.g. 315 means 31.5°C; it is -1 when the extra is absent.
	  temperature = intent.getIntExtra("temperature", -1);
	  
	  if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
	   // Level and scale both go to Unity so it can compute a percentage, e.g. level 45 with scale
	   // 100 is 45%; the defaults 0 and 100 apply when the extras are missing.
	   intLevel = intent.getIntExtra("level", 0);
	   intScale = intent.getIntExtra("scale", 100);
	   try{
	    JSONObject json= new JSONObject();
	    json.put("intLevel", intLevel);
	    json.put("intScale", intScale);
	    json.put("temperature", temperature);
	    ActivityRouter.send(ActivityRouter.BATTERY_CALLBACK,json.toString());
			   
	   }catch (JSONException e){
		   Logger.error("通知电量json数据格式异常", e);
	   }
	  }
	 }
	};
	private final SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// getStringType exists only from API 20 (KITKAT_WATCH), so on older devices
			// temperatureC is never updated.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				// Accepts the reading when the upper-cased type string contains "TEMP" after its
				// first character, as in "ANDROID.SENSOR.AMBIENT_TEMPERATURE", and takes only the
				// first value.
				if (event.sensor.getStringType().toUpperCase().indexOf("TEMP") > 0) { //选择正确的类型
					float temperature = event.values[0];
					setTemperatureC(temperature);
				}
			}
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {  
		}
	};
	private float getFloatOne(float f) {
		// Rounds to one decimal: 30.46 × 10 = 304.6, which rounds to 305 and divides back to 30.5.
		return Math.round(f * 10.0F) / 10.0F;
	}

	/**
	 * 获取电池 温度值
	 */
	public int getTemperature() {
		return temperature;
	}

	/**
	 * 获取温度传感器的摄氏度值, 返回摄氏度 * 100,
	 * 例如 30.5度,返回 3050
	 */
	public int getTemperatureC() {
		// Rounding happens before scaling, so a reading of 30.46 also gives 3050.
		return (int) (getFloatOne(temperatureC) * 100);
	}
	/**
	 * 获取温度传感器的华氏度值, 返回华氏度 * 100,
	 * 例如 30.5度,返回 3050
	 */
	public float getTemperatureF() {
		// Converts before rounding: 30.5°C × 9/5 + 32 = 86.9°F, which times 100 gives 8690, cast
		// to int and then returned as a float.
		return (int) (getFloatOne((temperatureC * 9 / 5f) + 32) * 100);
	}
	private void setTemperatureC(float temperatureC) {
		this.temperatureC = temperatureC;
	}
}
