/*
 * Receives orientation readings from OrientationListener. The first time one falls strictly
 * between 45 and 135 degrees, it makes the shared FloatManager hide and show the ball again with
 * the ids this handler was built with.
 */
package com.beltaren.gp.sensor;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.beltaren.gp.floats.FloatManager;
import com.beltaren.gp.utils.LogUtil;

public class OrientationHandler extends Handler {

    private Activity activity;
    /**
     * Latch: after one re-show this handler ignores later readings; FloatManager.show() builds a
     * new handler with it cleared.
     */
    private boolean rotated;
    private String serverId;
    private String roleId;
    private String sdkUid;
    
    public OrientationHandler(Activity activity, String serverId, String roleId, String sdkUid) {
        super();
        this.activity = activity;
        this.rotated = false;
        this.serverId = serverId;
        this.roleId = roleId;
        this.sdkUid = sdkUid;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 888:
                int orientation = msg.arg1;
                // Readings of -1 from a device lying flat fall outside this range.
                if (orientation > 45 && orientation < 135) {
                    LogUtil.d("横屏翻转: ");
                    if (!rotated) {
                        rotated = true;
                        if (FloatManager.getInstance(activity) != null) {
                            FloatManager.getInstance(activity).hide();
                            FloatManager.getInstance(activity).show(serverId, roleId, sdkUid);
                        }
                    }
                }
                break;
        }
        super.handleMessage(msg);
    }



}
