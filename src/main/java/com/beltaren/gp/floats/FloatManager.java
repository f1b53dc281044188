/*
 * Shows a floating ball over the activity through its WindowManager and, when the ball is tapped,
 * opens a left- or right-hand popup menu beside it on the main thread. The shared instance from
 * getInstance keeps the ball view, the popup and the server, role and SDK user ids given to
 * show(), which the recharge row and the orientation handler reuse later. show() must run before
 * any menu row that touches the sensor fields, since it sets the sensor manager, accelerometer and
 * listener. The settings confirm registers that listener and hides the ball, and the
 * OrientationHandler then shows the ball again once the device turns into the 46–134 degree range.
 */
package com.beltaren.gp.floats;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.sensor.OrientationHandler;
import com.beltaren.gp.sensor.OrientationListener;
import com.beltaren.gp.ui.MessageDialog;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;

/**
 * 浮球管理器
 */
@SuppressWarnings("deprecation")
public class FloatManager {

    /**
     * Decides from the ball's position whether the menu opens on the right or the left edge; built
     * from the same activity in the constructor.
     */
    private OrientationHelper helper;

    /** 浮球窗口布局参数 */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /** 单例 */
    private static FloatManager instance = null;

    /** 主界面 */
    private Activity activity = null;

    /**
     * The ball currently in the window; a new one is built by every show() that is not skipped,
     * and the menu rows read it to restore the ball.
     */
    private FloatView floatView = null;

    /**
     * Guards show() and hide() so the view is added and removed once per pair; set only after
     * addView returns and cleared after removeView.
     */
    private boolean isShowing = false;

    /** 浮球窗口管理器 */
    private WindowManager windowManager = null;

    /**
     * Rebuilt in each show(); only the settings confirm button registers it with the sensor
     * manager.
     */
    private OrientationListener orientationListener;

    private Handler orientationHandler;

    private SensorManager sensorManager;

    private Sensor sensor;

    /**
     * Ids stored by show() for the recharge call; the same values also go into the
     * OrientationHandler so it can call show() again.
     */
    private String serverId = null;

    private String roleId = null;
    private String sdkUid = null;

    private PopupWindow popupWindow;

    private boolean isRightSide;

    private boolean isExpanded;

    /**
     * Delay in milliseconds before the menu is built: 100 when the ball was expanded, 20
     * otherwise.
     */
    private int popupDelay = 20;

    /**
     * Menu content inflated on each tap; bindPopupButtons reads this field, so it must be set
     * first.
     */
    private View popupView ;

    /**
     * Kept in a field so its own button listeners can dismiss it.
     */
    private MessageDialog settingDialog = null;

    /**
     * 获取单例
     */
    public static FloatManager getInstance(Activity activity) {
        // Double-checked creation: the activity passed on the first call is the one kept, and
        // later calls return that same instance whatever activity they pass.
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null) {
                    instance = new FloatManager(activity);
                }
            }
        }
        return instance;
    }

    public FloatManager(Activity activity) {
        this.activity = activity;
        this.helper = new OrientationHelper(activity);
        // The window service comes from this activity, so the ball is added to that activity's
        // window manager.
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 显示浮球
     */
    public void show(String serverId, String roleId, String sdkUid) {
        // A second show() while visible changes nothing, not even the stored ids.
        if (isShowing) {
            return;
        }

        // A fresh ball is built on each visible cycle, and the same layoutParams object is passed
        // to every ball and to addView.
        floatView = new FloatView(activity, layoutParams, windowManager);
        floatView.setNoDuplicateClickListener(clickListener);
        windowManager.addView(floatView, layoutParams);
        isShowing = true;

        this.serverId = serverId;
        this.roleId = roleId;
        this.sdkUid = sdkUid;

        // The handler captures the ids now; a new one is made on every show(), so its rotated
        // latch starts cleared.
        orientationHandler = new OrientationHandler(this.activity, serverId, roleId, sdkUid);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The old listener is unregistered before the field is replaced; when OrientationHandler
        // calls show() again, this stops the sensor updates that triggered it.
        sensorManager.unregisterListener(orientationListener);
        orientationListener = new OrientationListener(orientationHandler);
    }

    /**
     * 隐藏浮球
     */
    public void hide() {
        if (!isShowing) {
            return;
        }
        // release() runs while the view is still attached to the window.
        floatView.release();
        windowManager.removeView(floatView);
        isShowing = false;
    }

    /**
     * 主线程，用于更新UI
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper so the delayed menu building runs on the UI thread; no message
        // types are handled here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    private void dismissPopup(){
        // Nulling the field after dismissing makes a second call do nothing.
        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    /**
     * 处理浮球点击事件
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        // Each debounced tap reads the ball's expanded state and side now, then builds a fresh
        // menu after the delay; the runnable reads isRightSide from the field when it runs, so a
        // later tap before it fires decides the side.
        @Override
        public void onDebouncedClick(View v) {
            
            isExpanded = floatView.isExpanded();

            isRightSide = helper.isOnRightSide(); // 获取浮球位置，判断靠左还是右边
            if(isExpanded){ // 浮球展开，延时时间要长些
                popupDelay = 100;
            }else{ // 浮球收缩
                popupDelay = 20;
            }

            // Cleared right after choosing the delay; the value is not read again in this flow.
            isExpanded = false;
            // 展示浮窗菜单
            mainHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    // The ball stays invisible while the menu is open; the recharge, return and
                    // settings rows make it visible again and restore it.
                    floatView.setAlpha(0);//浮球透明
                    // A ball on the right edge gets float_popup_window_right and opens at
                    // Gravity.RIGHT with the right-hand animation; otherwise the left versions are
                    // used.
                    if (isRightSide) { //右边
                        popupView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_right"), null);
                    } else {
                        popupView = View.inflate(activity, MResource.getIdByName(activity, "layout", "float_popup_window_left"), null);
                    }
                    // Needs popupView from the lines above.
                    bindPopupButtons();

                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setTouchable(true);
                    // Clipping disabled so the menu may extend past the screen edge it is anchored
                    // to.
                    popupWindow.setClippingEnabled(false);
                    if (isRightSide) {
                        popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowRightAnimation"));
                        popupWindow.showAtLocation(floatView, Gravity.RIGHT, 0, 0);
                    } else {
                        popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "popupWindowAnimation"));
                        popupWindow.showAtLocation(floatView, Gravity.LEFT, 0, 0);
                    }
                }
            }, popupDelay);
        
        }
    };

    /**
     * Looks up the six menu rows by resource name in the current popupView and wires each one;
     * both side layouts need all six ids.
     */
    private void bindPopupButtons(){
        LinearLayout facebookBtn, contactBtn, accountBtn, settingBtn, returnBtn, rechargeBtn;
        accountBtn = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_account"));
        contactBtn = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_contect"));
        facebookBtn = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_facebook"));
        settingBtn = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_setting"));
        returnBtn = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_main_btn"));
        rechargeBtn = (LinearLayout) popupView.findViewById(MResource.getIdByName(activity, "id", "ll_float_recharge"));
        
        // The recharge row is hidden when the stored thirdPay value is "0" or absent (the default
        // is "0"); any other stored value leaves it visible.
        Object pay_3p_status = PrefsUtil.get(activity, "thirdPay","0");
        if (pay_3p_status.equals("0")) {
            rechargeBtn.setVisibility(View.GONE); // 0为关闭
        }
        //pay
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                floatView.setAlpha(255);//浮球不透明
                floatView.restore();
                dismissPopup();
                // Uses the ids stored by show(); the trailing "1" is passed as given.
                PlaySDK.getInstance().morenNewPay(activity, serverId, roleId, sdkUid, "1");
            }
        });
        
        //返回
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatView.setAlpha(255);//浮球不透明
                floatView.restore();
                dismissPopup();
            }
        });
        
        // 账号
        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account and facebook rows open the same page with the same fixed arguments
                // and leave the menu open.
                FloatMenuPage.open(activity, "1", "2", "3", "");
            }
        });
        // 客服
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only calls hide(), which removes the ball from the window.
                hide();
            }
        });
        // facebook
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatMenuPage.open(activity, "1", "2", "3", "");
            }
        });
        // 设置
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatView.setAlpha(255);//浮球不透明
                floatView.restore();
                dismissPopup();
                // Settings asks for confirmation; the ball is already restored and the menu closed
                // before the dialog appears.
                settingDialog = new MessageDialog(activity)// 标题设置
                .setTitle(activity.getString(MResource.getIdByName(activity, "string", "float_setting_title")))// 正文设置
                .setMessage(activity.getString(MResource.getIdByName(activity, "string", "float_setting_context")))// 按钮设置----
                .setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "float_setting_ok")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingDialog.dismiss();
                        // Sensor updates at UI rate now flow through the listener built in show()
                        // to OrientationHandler; the ball is then hidden until that handler shows
                        // it again.
                        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
                        //隐藏浮球
                        hide();
                    }
                }).setNegativeButton(activity.getString(MResource.getIdByName(activity, "string", "float_setting_cancel")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog, and the ball stays visible.
                        settingDialog.dismiss();
                    }
                });
                settingDialog.show();
            }
        });
    }
}
