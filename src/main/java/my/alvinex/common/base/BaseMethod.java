/*
 * Base Unity activity that forwards SDK events to the Unity side through ActivityRouter.send, each
 * under a fixed callback name. It also keeps the payload of the last login callback so later code
 * can read or clear it. Subclasses must supply init, and every send helper and the login JSON
 * builder go through the same router.
 */
package my.alvinex.common.base;

import com.unity3d.player.UnityPlayerActivity;

import my.alvinex.common.bridge.ActivityRouter;

import org.json.JSONObject;

public abstract class BaseMethod extends UnityPlayerActivity {
	
	// 登录状态数据缓存
	private String LastLoginData = "";
	/** 本地初始化逻辑 */
	public abstract void init();

    /** 清除上一次登录信息缓存 */
    public void ClearLastLoginData() {
        LastLoginData = "";
    }
    /** 获取上一次登录信息缓存 */
    public String GetLastLoginData() {
        return LastLoginData;
    }
    /** 退出游戏 */
    public void finishGame() {
        try {
            finish();
            // finish alone only closes the activity; System.exit then ends the whole process, and
            // any exception from either call is swallowed.
            System.exit(0);
        }catch (Exception exp) {

        }
    }
	/** 通知Unity登录成功回调 */
	public void sendLoginCallback(String content) {
    	ActivityRouter.send(ActivityRouter.LOGIN_CALLBACK, content);
    }
	
	/** 通知Unity注销成功回调 */
	public void sendLogoutCallback(String content) {
    	ActivityRouter.send(ActivityRouter.LOGOUT_CALLBACK, content);
    }
	
	/** 通知Unity支付回调 */
	public void sendPayCallback(String content) {
    	ActivityRouter.send(ActivityRouter.PAY_CALLBACK, content);
    }
	
	/** 通知Unity初始化回调 */
	public void sendInitCallback(String content) {
    	ActivityRouter.send(ActivityRouter.INIT_CALLBACK, content);
    }
	
	/** 通知Unity打开退出窗口回调 */
	public void sendOpenQuitWndCallback() {
    	ActivityRouter.send(ActivityRouter.OPEN_QUIT_WND_CALLBACK, null);
    }

	/** 通知Unity任意回调, 如果回调名为登录回调将会刷新登录缓存 */
	public void sendCallback(String methodName, String param) {
    	ActivityRouter.send(methodName, param);
    	if (ActivityRouter.LOGIN_CALLBACK.equals(methodName)) {
    		LastLoginData = param;
    	}
    }

    /**
     * Builds the login payload as JSON: userid and Token are put unconditionally, and the other
     * five keys only when non-null, so Unity must treat them as optional; note the key casing
     * differs ("Token", "Code").
     */
    public void onLoginSuccessCallBack(String UserID,String Token,String type,String time,String ext,String code,String sign) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", UserID);
			jsonObject.put("Token", Token);
			if(type!=null)
				jsonObject.put("type",type);
			if(time!=null)
				jsonObject.put("time",time);
			if(ext!=null)
				jsonObject.put("ext",ext);
			if(code!=null)
				jsonObject.put("Code",code);
			if(sign!=null)
				jsonObject.put("sign",sign);
		}catch (Exception exp){}
		
		ActivityRouter.send(ActivityRouter.LOGIN_CALLBACK, jsonObject.toString());
	}
}
