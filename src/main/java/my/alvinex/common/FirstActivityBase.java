/*
 * Base launcher activity that holds back game entry until a one-time agreement dialog is accepted,
 * and that reacts to results from the update installer. onCreate reads a flag from the "conf"
 * preferences; while it is "0" the agreement dialog is shown. Its accept button saves "1" and
 * calls the subclass's EnterGame, and its reject button opens a second dialog that either reopens
 * the first or finishes the activity. Linked words in both dialogs open ChannelActivity with a
 * fixed policy address. The dialog field holds whichever dialog was shown last, and installFailed
 * carries a cancel result from onActivityResult to the next onResume.
 */
package my.alvinex.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.example.commonlib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.InstallTask;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;
import com.dorvolin.release.util.Logger;

public abstract class FirstActivityBase extends Activity {
    /**
     * Preference file and key for the agreement flag: absent or "0" means not yet accepted, and
     * "1" is written on acceptance.
     */
    public static String FILE_CONF_NAME = "conf";
    public static String GAME_SIGN = "ProtectionAgreement";

    private AlertDialog dialog;
    private List<String> permissionList = null;
    /**
     * A subclass can set this false before super.onCreate runs to skip the full-screen call there;
     * onWindowFocusChanged still applies full screen whenever focus returns.
     */
    public boolean isOnCreateFullScene = true;

    private final String children_url = "http://privacy.studio.example/children.html?channel=1&game=4";
    private final String privacy_url = "http://privacy.studio.example/Privacy.html?channel=1&game=4";
    private final String user_url = "http://privacy.studio.example/register.html?channel=1&game=4";
    private final String channel_url = "http://privacy.studio.example/privacy_SDK.html";

    /**
     * Subclass hook that starts the game. It is called from onCreate when the flag is already set,
     * from the agreement dialog's accept button, from the permission dialog's positive button and
     * after request 123 returns.
     */
    abstract public void EnterGame();

    private void showPermissionDialog() {
        // Characters 0–9 and 57–65 of the all_msg resource turn red; these fixed offsets must
        // match that text, and setSpan throws if an end passes the string length.
        String msg = getString(R.string.all_msg);
        SpannableString ss = new SpannableString(msg);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.RED), 57, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = new TextView(this);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // The negative button carries the agree label and runs checkPermissions; the positive
        // button carries the disagree label and calls EnterGame directly.
        dialog = new AlertDialog.Builder(this).setTitle("权限说明")
                .setView(tv)
                .setNegativeButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissions();
                    }
                })
                .setPositiveButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EnterGame();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Joins every line of the asset file with no separator, so line breaks are dropped; returns
     * null when opening or reading fails.
     */
    private String getTermsString(String termsFile) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(termsFile)));
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void checkPermissions() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 dismisses whatever dialog is still open and enters the game, but only on API
        // 23 and above; on older versions nothing happens for this code.
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.checkSelfPermission(this,
                       Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (dialog!=null&&dialog.isShowing()) {
                    dialog.dismiss();
                }
                EnterGame();
            }
        }else if (requestCode == 100){
            if (UpdateController.getInstance() != null) {
                if (UpdateEngine.getInstance(InstallTask.class) != null) {
                    UpdateEngine.getInstance(InstallTask.class).start();
                }
            }
        }else if(requestCode == 101){
            Logger.info("REQUEST_CODE_UNKNOWN_APP_CANCEL");
            installFailed = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (UpdateWindow.getInstance().quitGameWnd != null){
            UpdateWindow.getInstance().quitGameWnd.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Cleared in onResume as soon as the failure dialog is scheduled, so each cancel result shows
     * the dialog once.
     */
    boolean installFailed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isOnCreateFullScene) {
            CommonUtils.setFullScreen(this);
        }
        SharedPreferences preferences = getSharedPreferences(FILE_CONF_NAME, Context.MODE_PRIVATE);
        // Default "0" makes a first launch, with no stored key yet, show the agreement dialog.
        String pa = preferences.getString(GAME_SIGN, "0");//尝试查看是否有ProtectionAgreement字段。
        if (pa.equals("0")){//隐私协议同意与否
            showDialogTipUserProtectionAgreement();
        }else {
            EnterGame();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the update controller that this activity is gone.
        UpdateController.getInstance().notifyDone();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(installFailed){
            installFailed = false;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialogTipApkInstanllFailed();
                }
            },2000);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies full screen each time focus returns, for example after a dialog or another
            // activity closes.
            CommonUtils.setFullScreen(this);
        }
    }
    //安装失败提示
    private void showDialogTipApkInstanllFailed() {
        // The only button kills the whole process, and the dialog cannot be cancelled, so the user
        // can only exit.
        dialog = new AlertDialog.Builder(this).setTitle("更新失败")
                .setMessage("应用安装失败，请手动重启应用后再试")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setCancelable(false)
                .show();
    }
    //用户协议
    private void showDialogTipUserProtectionAgreement(){
        // Characters 97–105, 106–114, 115–125 and 126–137 of protection_view_text become green
        // links to user_url, privacy_url, children_url and channel_url. These offsets must be kept
        // aligned with that string resource, and each range needs both its clickable span and its
        // color span.
        String msg = getString(R.string.protection_view_text);
        String title = getString(R.string.protection_title);
        SpannableString ss = new SpannableString(msg);
        // White base color over the whole text; the green spans added afterwards cover only the
        // link ranges.
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, msg.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", user_url);
                startActivity(intent);
            }
        },97,105,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 97,105,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", privacy_url);
                startActivity(intent);
            }
        }, 106, 114, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 106, 114, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", children_url);
                startActivity(intent);
            }
        }, 115, 125, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 115, 125, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", channel_url);
                startActivity(intent);
            }
        }, 126, 137, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 126, 137, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView tv = new TextView(this);
        tv.setText(ss);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
        // links would render but do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // the user must pick one of the two buttons.
        dialog = new AlertDialog.Builder(this).setTitle(title)
                .setView(tv)
                .setNegativeButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores "1" so later launches skip this dialog in onCreate; apply writes
                        // asynchronously, and EnterGame runs without waiting for the write.
                        SharedPreferences.Editor editor = getSharedPreferences(FILE_CONF_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString(GAME_SIGN, "1");
                        editor.apply();
                        EnterGame();
                    }
                })
                .setPositiveButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rejecting saves nothing; it moves the user to the confirmation dialog
                        // instead.
                        showDontAgreeDialog();

                    }
                })
                .setCancelable(false)
                .show();
    }
    private void showDontAgreeDialog() {
        // Carries the same four links as the agreement dialog, at offsets 5–13, 14–22, 23–33 and
        // 34–45 of agreeTip_title, which must match that resource text.
        String msg = getString(R.string.agreeTip_title);
        SpannableString ss = new SpannableString(msg);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, msg.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", user_url);
                startActivity(intent);
            }
        },5,13,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 5,13,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", privacy_url);
                startActivity(intent);
            }
        }, 14, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 14, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", children_url);
                startActivity(intent);
            }
        }, 23, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 23, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", channel_url);
                startActivity(intent);
            }
        }, 34, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 34, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last 10 characters turn gray, so agreeTip_title must be at least 10 characters long;
        // otherwise the start offset goes negative and setSpan throws.
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), msg.length()-10, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = new TextView(this);
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        dialog = new AlertDialog.Builder(this).setTitle("温馨提示")
                .setView(tv)
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reopens the agreement dialog, which replaces the dialog field again.
                        showDialogTipUserProtectionAgreement();
                    }
                })
                .setPositiveButton("取消授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes without writing the flag, so the next launch shows the
                        // agreement dialog again.
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
