/*
 * Shows a full-screen, non-cancelable dialog with an image loaded from a URL and two buttons that
 * claim either a refund or a gift pack for a purchase. The constructor builds and shows the
 * dialog, queues the image URL on a Handler and only then configures the image loader. Each button
 * reads the refund_status and giftpack_status preferences, and a confirmed claim goes to
 * FreePurchaseManager with type "1" for a refund or "2" for a gift pack. On success the two
 * preferences are rewritten so that claiming one option blocks the other.
 */
package com.beltaren.gp.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.beltaren.gp.listener.ConfirmCallback;
import com.beltaren.gp.listener.PayResultCallback;
import com.beltaren.gp.model.PayParam;
import com.beltaren.gp.utils.DialogUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.OrientationUtil;
import com.beltaren.gp.utils.PrefsUtil;

public class RefundDialog implements View.OnClickListener{
    private Dialog dialog;
    /**
     * Static, so every instance shares it; each new dialog replaces the activity used by earlier
     * ones, including in their pending callbacks.
     */
    private static Activity activity;
    private ImageView backImage,activityImage;
    private TextView refundButton,giftbackButton;
    private String imageUrl = null;
    private ImageHandler imageHandler;
    private DisplayImageOptions displayOptions; // image display options
    private ImageLoader imageLoader;
    private final int mode = 1;
    private PayParam payParam;

    public RefundDialog(Activity act,String url,PayParam param){
        // Order matters: showDialog sets activityImage, and the handler must exist before
        // requestImage sends to it. The queued message is only processed by this thread's looper
        // after the constructor returns, by which point initImageLoader has set imageLoader and
        // displayOptions.
        activity = act;
        imageUrl = url;
        payParam = param;
        showDialog();
        imageHandler = new ImageHandler();
        requestImage();
        initImageLoader(activity);
    }
    
    
    /**
     * show dialog
     */
    public void showDialog(){
        // 设置样式
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        // The window animation and soft-input mode are set on the window before any content is
        // added.
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The layout attributes ask for a hidden navigation bar and full screen; the decor-view
        // flags below repeat this and add layout flags so content is laid out as if the bars were
        // gone.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE;
        
        dialog.getWindow().setAttributes(lp);
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Sticky immersive mode exists from KitKat (API 19); older versions only dim the bars with
        // low profile.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }else{
            flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(flag);
        
        // The layout is chosen once, at construction, from the current orientation; rotating later
        // does not swap it.
        if (OrientationUtil.isLandscape(activity)) {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_free_purchase_refund_layout"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_free_purchase_refund_layout_portrait"));
        }
        // All four views must exist in both layouts, since their listeners are set right away.
        refundButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_refund_btn"));
        giftbackButton = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_giftback_btn"));
        backImage = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_back_iv"));
        activityImage = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "ey_activity_iv"));

        backImage.setOnClickListener(this);
        giftbackButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        
        // Not cancelable, so back presses and outside touches do not close it by themselves;
        // keyListener handles back instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }
    
    /**
     * 配置 image loader
     * @param context
     */
    public void initImageLoader(Context context) {
        // 设置通用参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator()) 
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .writeDebugLogs()
            .build();
 
        // 初始化单例ImageLoader
        ImageLoader.getInstance().init(config);
        // Kept for ImageHandler, which is its only reader.
        imageLoader = ImageLoader.getInstance();
 
        // 设置图片显示参数
        displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build();
    }
    
    /**
     *  打印支付参数，并把图片地址交给 handler 加载
     */
    public void requestImage(){
        // Logs the pay parameters; payParam must be non-null for this line to run.
        LogUtil.d("sdkUid:"+payParam.sdkuid+",serverId:"+payParam.serverId+",roleId:"+payParam.roleid+",skuId:"+payParam.googleSku);
        // With no URL no message is sent, so activityImage keeps whatever its layout sets.
        if(imageUrl != null){
            Message msg = imageHandler.obtainMessage();
            msg.obj = imageUrl;
            msg.what = 1;
            imageHandler.sendMessage(msg);
        }
    }
    
    
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts only on the first back event (repeat count 0), so holding the key dismisses
            // once; returning false leaves the event unconsumed.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                if(RefundDialog.this.dialog != null){
                    RefundDialog.this.dialog.dismiss();
                }
            }
            return false;
        }
    };
    

    @Override
    public void onClick(View v) {
        // Views are told apart by resolving each resource id by name on every click, checked in
        // the order back, gift pack, refund.
        if (v.getId() == MResource.getIdByName(activity, "id", "ey_back_iv")) {
            
            if (dialog != null) {
                dialog.dismiss();
            }
            
        } else if(v.getId() == MResource.getIdByName(activity, "id", "ey_giftback_btn")){
            // Both statuses default to "0" when unset.
            String giftpack_status = (String) PrefsUtil.get(activity, "giftpack_status","0");
            String refund_status = (String) PrefsUtil.get(activity, "refund_status","0");
            if(giftpack_status == null){
                DialogUtil.showDialog(activity, "net error401");
            }else if(giftpack_status.equals("0") && refund_status.equals("2")){
                // A refund already paid (refund "2" with gift pack "0") shows the refund success
                // text instead of offering the gift pack.
                DialogUtil.showDialogResName(activity, "refund_success_text");
            } else {
                LogUtil.d("giftback_status:" + giftpack_status);
                // Only status "1" offers a claim; "0" and "2" show fixed texts, and any other
                // value shows nothing.
                if(giftpack_status.equals("1")){
                    DialogUtil.showConfirm(activity, "get_giftback",new ConfirmCallback() {
                        
                        @Override
                        public void onConfirm() {
                            // Type "2" marks a gift pack claim; on failure the server response is
                            // appended to the failure text.
                            FreePurchaseManager.getInstance().refundFreePurchase(activity, payParam, "2", new PayResultCallback() {
                                @Override
                                public void onFail(String response) {
                                    LogUtil.d("giftpack fail:"+response);
                                    DialogUtil.showMessageWithSuffix(activity, "giftback_fail_text", response);
                                }
                                
                                @Override
                                public void onSuccess(String response) {
                                    LogUtil.d("giftpack  success");
                                    // Success sets gift pack "2" and refund "0". For example,
                                    // starting from "1" and "1", a later refund tap then lands in
                                    // the gift-already-received branch.
                                    PrefsUtil.put(activity, "giftpack_status", "2");
                                    PrefsUtil.put(activity, "refund_status", "0");
                                    DialogUtil.showDialogResName(activity, "giftback_has_received_text");
                                }
                            });
                        }
                    });
                    
                }else if(giftpack_status.equals("0")){
                    DialogUtil.showDialogResName(activity, "giftback_not_receive_text");
                }else if(giftpack_status.equals("2")){
                    DialogUtil.showDialogResName(activity, "giftback_has_received_text");
                }
            }

        } else if(v.getId() == MResource.getIdByName(activity, "id", "ey_refund_btn")){
            // Mirrors the gift pack branch with the two statuses swapped.
            String refund_status = (String) PrefsUtil.get(activity, "refund_status","0");
            String giftpack_status = (String) PrefsUtil.get(activity, "giftpack_status","0");
            if(refund_status == null){
                DialogUtil.showDialog(activity, "net error402 ");
            }else if(giftpack_status.equals("2") && refund_status.equals("0")){
                // A gift pack already received (gift pack "2", refund "0") blocks the refund.
                DialogUtil.showDialogResName(activity, "giftback_has_received_text");
            }else{
                LogUtil.d("refund_status:" + refund_status);
                // Status "1" offers the refund; "0" and "3" show different not-available texts,
                // "2" shows the success text, and any other value shows nothing.
                if(refund_status.equals("1")){
                    DialogUtil.showConfirm(activity, "get_refund",new ConfirmCallback() {
                        
                        @Override
                        public void onConfirm() {
                            // Type "1" marks a refund claim.
                            FreePurchaseManager.getInstance().refundFreePurchase(activity, payParam, "1", new PayResultCallback() {
                                @Override
                                public void onFail(String response) {
                                    LogUtil.d("refund fail:"+response);
                                    DialogUtil.showMessageWithSuffix(activity, "refund_fail_text", response);
                                }
                                
                                @Override
                                public void onSuccess(String response) {
                                    LogUtil.d("refund  success");
                                    // Success sets refund "2" and gift pack "0", which the gift
                                    // pack button then reports as a refund already done.
                                    PrefsUtil.put(activity, "refund_status", "2");
                                    PrefsUtil.put(activity, "giftpack_status", "0");
                                    DialogUtil.showDialogResName(activity, "refund_success_text");
                                }
                            });
                        }
                    });
                }else if(refund_status.equals("0")){
                    DialogUtil.showDialogResName(activity, "not_refund_text");
                }else if(refund_status.equals("2")){
                    DialogUtil.showDialogResName(activity, "refund_success_text");
                }else if(refund_status.equals("3")){
                    DialogUtil.showDialogResName(activity, "not_refund_text2");
                }
            }

        }
    }




    /**
     * Bound to the looper of the thread that builds the dialog; message 1 carries the image URL as
     * its obj.
     */
    class ImageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                String imgURL = (String)msg.obj;
                LogUtil.d("imgURL:"+imgURL);
                // Loads asynchronously into the dialog's image view, with the memory and disk
                // caching set in initImageLoader.
                imageLoader.displayImage(imgURL, activityImage, displayOptions);
                
            }
        }
    }
 
    

}
