/*
 * Requests Android runtime permissions and reports the outcome through a callback, optionally
 * showing a dialog that sends the user to the app settings screen or ends the process. A shared
 * instance is set up by init with a Context. Any request or rationale check casts that Context to
 * Activity. One of the requestPermissions variants or requestDefaultPermissions then asks the
 * system, and the host must forward its permission results to handleRequestPermissionsResult. The
 * asset permissions.json is read as a JSON array of "permission:prompt" strings; it decides which
 * results count and supplies the dialog text. Context, callback and dialog live in fields shared
 * across calls, and destroy releases the context and dialog.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.sdk.view.NiceDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NicePermissionUtils {
    /**
     * Request code for runtime requests and for the overlay settings screen;
     * handleRequestPermissionsResult ignores results carrying any other code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1024;
    private static final int TO_SETTING_SET_PERMISSIONS = 2048;
    private Context mContext;
    /**
     * When true, a result with denied configured permissions shows the settings dialog.
     */
    private boolean mOpenWindow;
    /**
     * Stored by init; the shorter init overloads pass true.
     */
    private boolean mIsCancelable;
    private String[] mPermissions;
    /**
     * Built lazily on the first denial and reused after that, so its text lists the permissions
     * denied that first time.
     */
    private AlertDialog mNiceDialog;
    /**
     * Replaced by every request call, so results go to whichever callback was registered last.
     */
    private PermissionCallBack mPermissionCallBack;

    /**
     * For one request, handleRequestPermissionsResult calls either denied or success, then always
     * calls granted.
     */
    public interface PermissionCallBack {
        void granted(ArrayList<String> permissions);

        void denied(ArrayList<String> permissions);

        void success();
    }

    private static NicePermissionUtils mNicePermission;

    /**
     * Lazy singleton without synchronization; every caller shares the same context, callback and
     * dialog fields.
     */
    public static NicePermissionUtils getInstance() {
        if (mNicePermission == null)
            mNicePermission = new NicePermissionUtils();
        return mNicePermission;
    }

    /**
     * Returns null when parsing throws; Gson also yields null for empty input, such as when the
     * asset could not be read.
     */
    private static List<String> getConfigPermission(String perContent){
        List<String> perStrList = null;
        try {
            perStrList = new Gson().fromJson(perContent, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return perStrList;
    }

    /**
     * Builds one prompt per permission, in the same order; a permission with no matching config
     * entry gets an empty string. The config text is parsed again for each permission.
     */
    public static ArrayList<String> getPermissionInfo(Activity context, ArrayList<String> permissions) {
        Log.e("pipa", "showPermissionDialog");
        String perString = "";
        try {
            InputStream in = context.getResources().getAssets().open("permissions.json");
            perString = readFile2String(in, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList<String> prompts = new ArrayList<>();
        for (String per : permissions) {
            prompts.add(getPermissionPrompt(per,getConfigPermission(perString)));
        }
        return prompts;
    }

    /**
     * Reads and parses the same asset as getPermissionInfo; returns null if the asset is missing
     * or is not a JSON string array.
     */
    private static List<String> parsePermissionFile(Context context){

        String perString = "";
        try {
            InputStream in = context.getResources().getAssets().open("permissions.json");
            perString = readFile2String(in, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<String> perStrList = null;
        try {
            perStrList = new Gson().fromJson(perString, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return perStrList;
    }

    /**
     * Scans every entry and keeps the text after the first ':' of the last entry that contains the
     * permission as a substring. For example, "android.permission.CAMERA:Take photos" yields "Take
     * photos" for android.permission.CAMERA. Because matching is by substring, a name that is part
     * of a longer name can match both entries.
     */
    private static String getPermissionPrompt(String permission,List<String> perList) {
        Log.d("pipa","permission:" + permission);
        String prompt = "";
        if (perList != null) {
            for (String per : perList) {
                if (per.contains(permission)) {
                    try {
                        // Only the second ':'-separated segment is kept. An entry without ':'
                        // throws an index exception, which is logged, and the prompt keeps its
                        // earlier value.
                        prompt = per.split(":")[1];
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return prompt;
    }

    /**
     * True when any config entry contains the permission as a substring. The asset is re-read on
     * each call, which happens once per result entry.
     */
    private static boolean isConfigInFile(Activity context, String permission) {
        String perString = "";
        try {
            InputStream in = context.getResources().getAssets().open("permissions.json");
            perString = readFile2String(in, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> perList = getConfigPermission(perString);
        if (perList != null) {
            for (String perStr : perList) {
                if (perStr != null && permission != null && perStr.contains(permission))
                    return true;
            }
        }

        return false;
    }

    /**
     * Joins the lines with "\r\n", so any original line endings are normalized. IOException is
     * rethrown as RuntimeException, and closing the reader also closes the given stream.
     */
    public static String readFile2String(InputStream inputs, String charsetName) {
        InputStreamReader is;
        BufferedReader reader = null;
        try {
            StringBuilder fileContent = new StringBuilder();
            try {
                is = new InputStreamReader(inputs, charsetName);
                reader = new BufferedReader(is);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // The separator is added only once the builder holds text, so leading empty
                    // lines vanish: lines "", "a" give "a", not "\r\na".
                    if (!"".equals(fileContent.toString())) {
                        fileContent.append("\r\n");
                    }
                    fileContent.append(line);
                }
                return fileContent.toString();
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                if (reader != null) {
                    reader.close();
                }

            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }


    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context, boolean openWindow, boolean isCancelable) {
        // The request, result and dialog paths cast this context to Activity, so it must be one.
        this.mContext = context;
        this.mOpenWindow = openWindow;
        this.mIsCancelable = isCancelable;
    }

    /**
     * Cancelable defaults to true.
     */
    public void init(Context context, boolean openWindow) {
        init(context, openWindow, true);
    }

    /**
     * The settings dialog is shown on denial by default.
     */
    public void init(Context context) {
        init(context, true);
    }

    /**
     * Returns the manifest's requested permissions, which is null when none are declared. A
     * missing package is rethrown as RuntimeException.
     */
    private String[] getAllPermissions(Context context) {
        String[] permissions = null;
        try {
            permissions = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
        return permissions;
    }

    /**
     * 获取没有的权限
     *
     * @param params 所有权限
     * @return 没有的权限
     */
    private ArrayList<String> getNoPermission(ArrayList<String> params) {
        // Returns null rather than an empty list below API 23 or for empty input, so callers must
        // check for null.
        ArrayList<String> noPermissionList = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || params == null || params.size() == 0) {
            return noPermissionList;
        }
        noPermissionList = new ArrayList<>();
        StringBuilder sb = new StringBuilder("getNoPermission").append("\n");
        for (String permission : params) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(permission);
                sb.append(permission).append("\n");
            }
        }
        Log.e("pipa", sb.toString());
        return noPermissionList;
    }

    private boolean hasWindowPermission(Context context) {
        boolean hasWindow = false;
        // On API 26 and up, the app-op mode is read; MODE_IGNORED counts as allowed here as well
        // as MODE_ALLOWED.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsMgr != null) {
                int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
                hasWindow = mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
            }
        } else {
            // Settings.canDrawOverlays exists only from API 23.
            hasWindow = Settings.canDrawOverlays(context);
        }
        return hasWindow;
    }

    /**
     * 获取不再提醒的权限
     *
     * @param params 没有的权限
     * @return 拒绝再次请求的权限
     */
    private String[] getIgnorePermissions(String[] params) {
        // Collects the permissions for which shouldShowRequestPermissionRationale is false,
        // meaning never requested or "don't ask again" was chosen. Returns null for null or empty
        // input.
        String[] ignorePermissions = null;
        if (params == null || params.length == 0) {
            return ignorePermissions;
        }
        ArrayList<String> ignorePermissionList = new ArrayList<>();
        StringBuilder sb = new StringBuilder("shouldShowRequestPermissions").append("\n");
        for (String noPermission : params) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, noPermission)) {
                ignorePermissionList.add(noPermission);
                sb.append(noPermission).append("\n");
            }
        }
        Log.e("pipa", sb.toString());

        ignorePermissions = new String[ignorePermissionList.size()];
        for (int i = 0; i < ignorePermissionList.size(); i++) {
            ignorePermissions[i] = ignorePermissionList.get(i);
        }
        return ignorePermissions;
    }

    /**
     * 申请清单中声明的所有权限
     *
     * @param permissionCallBack
     */
    public void requestPermissions(PermissionCallBack permissionCallBack) {
        requestPermissions(mContext, permissionCallBack);
    }

    /**
     * Asks for every permission declared in the manifest. It returns silently when there are none,
     * but only after the callback has been stored.
     */
    public void requestPermissions(Context context, PermissionCallBack permissionCallBack) {
        this.mPermissionCallBack = permissionCallBack;
        Log.e("pipa","requestPermissions");
        String[] permissions = getAllPermissions(context);
        if (permissions == null || permissions.length == 0)
            return;
        ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * 请求权限
     *
     * @param permissions        所有权限
     * @param permissionCallBack 回调
     */
    public void requestPermissions(String[] permissions, PermissionCallBack permissionCallBack) {
        // Swallows exceptions from the request, such as a ClassCastException when the stored
        // context is not an Activity.
        try {
            requestPermissions(permissions, mContext, permissionCallBack);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the permission names from the config entries, keeping the part before the first ':'
     * and skipping empty lines. For example, ["android.permission.CAMERA:Take photos", ""] becomes
     * ["android.permission.CAMERA"].
     */
    public void requestDefaultPermissions(Context context,PermissionCallBack permissionCallBack){
        List<String> perStrList = parsePermissionFile(context);
        if (perStrList == null)
            perStrList = new ArrayList<>();
        String[] permissions = new String[perStrList.size()];
        int index = 0;
        for (String line : perStrList) {
            if (!line.isEmpty()) {
                permissions[index] = line.split(":")[0];
                index++;
            }
        }
        // Trims the array to the names actually filled in, dropping the slots left by skipped
        // empty lines.
        permissions = Arrays.copyOf(permissions, index);
        // The callback is stored before the empty check, so an empty config still replaces the
        // earlier callback.
        this.mPermissionCallBack = permissionCallBack;
        if (permissions == null || permissions.length == 0)
            return;
        ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE_ASK_PERMISSIONS);
    }

    public void requestPermissions(String[] permissions, Context con, PermissionCallBack permissionCallBack) {
        if (permissions == null || permissions.length == 0)
            return;
        this.mPermissions = permissions;
        this.mPermissionCallBack = permissionCallBack;
        ActivityCompat.requestPermissions((Activity) con, permissions, REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Clears the context, so calls that rely on mContext need init again before use.
     */
    public void destroy() {
        if (mContext != null)
            mContext = null;
        if (mNiceDialog != null) {
            mNiceDialog.dismiss();
            mNiceDialog = null;
        }
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        handleRequestPermissionsResult((Activity) mContext, requestCode, permissions, grantResult);
    }

    /**
     * Only permissions listed in the config file count; any others are reported as neither granted
     * nor denied. For example, if CAMERA is granted and LOCATION denied, both configured: the
     * dialog shows (when enabled), then denied([LOCATION]), then granted([CAMERA]). An empty
     * grantResult, as after a cancelled request, leaves result true, giving success() and then
     * granted with an empty list.
     */
    public void handleRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResult) {
        StringBuilder sb = new StringBuilder("handleRequestPermissionsResult:\n");
        // Assumes permissions and grantResult have equal length, as the platform supplies them.
        for (int i = 0; i < permissions.length; i++)
            sb.append(permissions[i]).append(":").append(grantResult[i]).append("\n");
        Log.d("pipa",sb.toString());
        boolean result = true;
        ArrayList<String> deniedPermission = new ArrayList<>();
        ArrayList<String> grantedPermission = new ArrayList<>();
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            for (int i = 0; i < grantResult.length; i++) {
                if (isConfigInFile(context, permissions[i])) {
                    result = result && grantResult[i] == PackageManager.PERMISSION_GRANTED;
                    if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermission.add(permissions[i]);
                    } else {
                        grantedPermission.add(permissions[i]);
                    }
                }
            }

            if (!result && deniedPermission.size() > 0 ) {
                if (mOpenWindow) {
                    // The dialog is built only once, so later denials reuse the text from the
                    // first.
                    if (mNiceDialog == null)
                        mNiceDialog = showPermissionDialog(context, getPermissionInfo(context,deniedPermission));
                    mNiceDialog.show();
                }
                if (mPermissionCallBack != null) {
                    mPermissionCallBack.denied(deniedPermission);
                }
            } else if (mPermissionCallBack != null) {
                mPermissionCallBack.success();
            }
            // granted runs after denied or success in both branches, even when the list is empty.
            if (mPermissionCallBack != null) {
                mPermissionCallBack.granted(grantedPermission);
            }
        }
    }

    /**
     * 权限申请对话框
     */
    public NiceDialog showPermissionDialog(final Activity context, ArrayList<String> permissionsInfo) {
        // Numbers each prompt from 1 under a fixed header. setCancel(false) forces a button
        // choice: quit closes the app and setting opens this app's details screen.
        Log.e("pipa", "showPermissionDialog");
        int i = 1;
        StringBuilder sb = new StringBuilder("\u60a8\u6709\u4ee5\u4e0b\u6743\u9650\u672a\u5f00\u542f\uff1a\r\n");
        for (String per : permissionsInfo) {
            sb.append("\t\t\t\t").append(i++).append(".\t").append(per).append("\r\n");
        }
        NiceDialog niceDialog = new NiceDialog(context).setScreenWidthPercent(0.6f);
        niceDialog.setLayoutRes(ResourcesTool.getInstance(context).getLayout("ln_permission_view"))
                .setBackgroundRes(ResourcesTool.getInstance(context).getDrawable("bg_circle_view"))
                .setCancel(false)
                .setDialogViewListener(new NiceDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(final NiceDialog dialog) {
                        // View ids and resources are looked up by name through ResourcesTool, so
                        // the layout must define these names.
                        TextView content = (TextView) dialog.findViewById(ResourcesTool.getInstance(context).getId("tv_per_content"));
                        content.setText(sb.toString());
                        Button quit = (Button) dialog.findViewById(ResourcesTool.getInstance(context).getId("btn_per_quit"));
                        quit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // finish is followed by System.exit, which ends the whole process
                                // rather than just this activity.
                                context.finish();
                                System.exit(0);
                            }
                        });
                        Button setting = (Button) dialog.findViewById(ResourcesTool.getInstance(context).getId("btn_per_setting"));
                        setting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startActivityToSetting(context);
                            }
                        });
                    }
                });

        return niceDialog;
    }

    /**
     * 开启悬浮窗弹出框
     * @param context
     * @return
     */
    public NiceDialog showAlertWindowPermissionDialog(final Activity context){
        Log.e("pipa", "AlertWindowPermission");
        StringBuilder sb = new StringBuilder("\u4e3a\u4fdd\u8bc1\u60a8\u80fd\u6b63\u5e38\u8fdb\u884c\u6e38\u620f\u8bf7\u5f00\u542f\u60ac\u6d6e\u7a97\u6743\u9650~");

        NiceDialog niceDialog = new NiceDialog(context).setScreenWidthPercent(0.6f);
        niceDialog.setLayoutRes(ResourcesTool.getInstance(context).getLayout("ln_permission_view"))
                .setBackgroundRes(ResourcesTool.getInstance(context).getDrawable("bg_circle_view"))
                .setCancel(false)
                .setDialogViewListener(new NiceDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(final NiceDialog dialog) {
                        TextView content = (TextView) dialog.findViewById(ResourcesTool.getInstance(context).getId("tv_per_content"));
                        content.setText(sb.toString());
                        Button quit = (Button) dialog.findViewById(ResourcesTool.getInstance(context).getId("btn_per_quit"));
                        quit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                context.finish();
                                System.exit(0);
                            }
                        });
                        Button setting = (Button) dialog.findViewById(ResourcesTool.getInstance(context).getId("btn_per_setting"));
                        setting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startActivityToOverlay(context);
                            }
                        });
                    }
                });

        return niceDialog;
    }

    /**
     * Opens this package's details page in the system settings as a new task; the user returns to
     * the app afterwards without a result callback.
     */
    private void startActivityToSetting(Activity context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getApplicationInfo().packageName));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Launched with startActivityForResult, so the outcome arrives in the activity's
     * onActivityResult with REQUEST_CODE_ASK_PERMISSIONS, not in handleRequestPermissionsResult.
     */
    private void startActivityToOverlay(Activity context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getApplicationInfo().packageName));
        context.startActivityForResult(intent,REQUEST_CODE_ASK_PERMISSIONS);
    }
}
