/*
 * Finds which requested permissions are missing, may first explain why through a MessageDialog,
 * then asks through a headless PermissionFragment and reports through PermissionCallback. request
 * picks one of three paths: everything is already held, a rationale dialog is shown, or the
 * permissions are asked for directly. ask hands the missing list, the request and the callback to
 * the fragment before calling requestPermissions, because the fragment's result method reads those
 * fields. The shared instance takes a new activity on every getInstance call, so request always
 * uses the activity from the latest call.
 */
package com.beltaren.gp.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.beltaren.gp.ui.MessageDialog;
import com.beltaren.gp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态申请权限. 游戏的 Activity 不用转发 onRequestPermissionsResult:
 * 申请由挂在 Activity 上的无界面 Fragment 发出, 结果也回到这个 Fragment.
 */
public class PermissionManager {
    /**
     * Lets later requests find and reuse the fragment instead of adding another one.
     */
    private static final String FRAGMENT_TAG = "com.beltaren.gp.permission";
    /**
     * The fragment ignores results that carry any other code.
     */
    private static final int REQUEST_CODE = 4096;
    private static PermissionManager instance;
    private Activity mActivity;

    public static PermissionManager getInstance(Activity activity) {
        if (instance == null)
            instance = new PermissionManager();
        // Overwritten on every call, so mActivity is whichever activity was passed last.
        instance.mActivity = activity;
        return instance;
    }

    public void request(final PermissionRequest request, final PermissionCallback callback) {
        final Activity activity = mActivity;
        final List<String> missing = new ArrayList<>();
        // Becomes true if any missing permission wants a rationale; one such permission is enough
        // to show the dialog.
        boolean rationale = false;
        for (String permission : request.permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // Checked only for missing permissions, so a granted one never triggers the
                // rationale dialog.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // Example: for permissions A and B with A already granted, missing is [B]. If B was
        // refused before, rationale is true and a set message opens the dialog.
        if (missing.isEmpty()) {
            callback.onGranted();
        } else if (rationale && request.message != null) {
            // 用户拒绝过: 先说明理由, 继续才再次申请
            final MessageDialog dialog = new MessageDialog(activity);
            // The dialog is not cancelable, so the user must pick a button. Cancel reports the
            // whole missing list as denied without asking again.
            dialog.setMessage(request.message).setCancelable(false)
                    .setNegativeButton(request.cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            callback.onDenied(missing);
                        }
                    })
                    .setPositiveButton(request.resumeText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ask(activity, missing, request, callback);
                        }
                    }).show();
        } else {
            // No rationale is needed, or no message is configured, so the permissions are asked
            // for straight away.
            ask(activity, missing, request, callback);
        }
    }

    /**
     * Reuses the tagged fragment if it exists. Otherwise it adds one and calls
     * executePendingTransactions, so the fragment is attached before requestPermissions is called
     * on it.
     */
    private static void ask(Activity activity, List<String> missing, PermissionRequest request, PermissionCallback callback) {
        FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        // These fields must be set before requestPermissions because the result method reads them.
        // A newer request overwrites the callback of an older one still waiting.
        fragment.asked = missing;
        fragment.request = request;
        fragment.callback = callback;
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Shown after a denial when deniedMessage is set. Cancel only closes it; the other button
     * opens this app's details page in system settings.
     */
    private static void showDeniedDialog(final Activity activity, PermissionRequest request) {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(request.deniedMessage).setCancelable(false)
                .setNegativeButton(request.cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(request.settingText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 打开本应用的详情页, 让用户手动开启
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                }).show();
    }

    /** 收申请结果的无界面 Fragment */
    public static class PermissionFragment extends Fragment {
        /**
         * asked holds the full missing list; the result method starts denied from it and removes
         * the granted entries.
         */
        private List<String> asked;
        private PermissionRequest request;
        private PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // callback is cleared after use below, so a later delivery with no new request behind
            // it is ignored.
            if (requestCode != REQUEST_CODE || callback == null)
                return;
            // 申请被打断时结果为空, 都算拒绝
            List<String> denied = new ArrayList<>(asked);
            // Example: asked = [A, B] and the results grant A but not B, so denied = [B]. Empty
            // results leave denied = [A, B].
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    denied.remove(permissions[i]);
            }
            LogUtil.d("onRequestPermissionsResult denied:" + denied);
            PermissionCallback cb = callback;
            // Cleared before calling out, so a new request started inside the callback keeps its
            // own callback instead of having it wiped afterwards.
            callback = null;
            if (denied.isEmpty()) {
                cb.onGranted();
            } else {
                // Opens the settings dialog first, then reports. onDenied still runs when no
                // deniedMessage is set.
                if (request.deniedMessage != null)
                    showDeniedDialog(getActivity(), request);
                cb.onDenied(denied);
            }
        }
    }
}
