/*
 * Shows a payment-method picker for one server, role and user inside a custom Android dialog. The
 * constructor stores the ids, sets up the shared image loader, starts the top-up limit check, and
 * then builds and shows the dialog. The limit check either reports a limit and closes everything,
 * or goes on to fetch the pay data asynchronously. When that data arrives, it sets the list
 * adapter and the visibility of the method sections, and the method rows then open further payment
 * screens using the URLs it holds. A failed fetch shows a retry button that reruns the same check.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beltaren.gp.adapter.VnPayItemAdapter;
import com.beltaren.gp.listener.PayLimitListener;
import com.beltaren.gp.listener.VnMappedListener;
import com.beltaren.gp.model.VnPayData;
import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;

public class VnPayDialog implements View.OnClickListener {
	private Dialog dialog;
	private Activity activity;
	private String userId;
	private String roleId;
	private String serverId;
	private String extra;
	private ListView payListView;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private ImageView backButton;
	private LinearLayout bankCardLayout;
	private LinearLayout creditCardLayout;
	private LinearLayout pointCardLayout;
	private LinearLayout smsCardLayout;
	private LinearLayout vimomoCardLayout;
	private Button loadButton;
	private ProgressBar progressBar;
	private LinearLayout morePayLayout;
	private LinearLayout vnPayLayout;
	private LinearLayout listViewLayout;
	/**
	 * Filled by loadPayList's success callback and read by every payment-row click; it stays null
	 * until a fetch succeeds.
	 */
	private VnPayData payData;
	/**
	 * Caller-supplied; "1" shows the more-pay section and hides the list section, both at creation
	 * and after each successful fetch.
	 */
	private String switchFlag;

	/**
	 * Static entry point; the new instance shows itself from its constructor, so the caller needs
	 * no reference to it.
	 */
	public static void show(Activity activity, String serverId,String roleId,String userId,String switchFlag,String extra) {
		new VnPayDialog(activity, serverId, roleId, userId,switchFlag,extra);
	}

	public VnPayDialog(Activity activity, String serverId,String roleId,String userId,String switchFlag,String extra) {
		this.activity = activity;
		this.userId=userId;
		this.roleId=roleId;
		this.serverId=serverId;
		this.extra=extra;
		this.switchFlag=switchFlag;
		initImageLoader();
		// This runs before createDialog, yet its callbacks touch views that createDialog assigns,
		// so those callbacks rely on arriving after the constructor returns.
		checkTopupLimit();
		createDialog();
	}
	
	
	private void checkTopupLimit() {
		// A stored "0", or no stored value, skips the server-side limit check and loads the pay
		// list directly; any other value asks the server first.
		String topupLimit=(String) PrefsUtil.get(activity, "topup_limit", "0");
		if(topupLimit.equals("0")){
			loadPayList();
		}else{
			GameUtil.getInstance().fetchPayLimit(activity, serverId, roleId, userId, new PayLimitListener() {

				@Override
				public void onLimit(String data) {
					// The server's message is shown as is, and its OK button closes both this
					// message and the pay dialog, so a limited user never reaches the payment
					// rows.
					resultDialog = new MessageDialog(activity).setMessage(data).setPositiveButton(activity.getString(MResource.getIdByName(activity, "string", "float_setting_ok")), new View.OnClickListener() {
			            @Override
			            public void onClick(View view) {
			            	resultDialog.dismiss();
			            	dialog.dismiss();
			            }
			        });
					resultDialog.show();
				}

				@Override
				public void onNoLimit() {
					loadPayList();
				}
			});
		}
	}

	/**
	 * Fetches the pay data for this server, role and user and configures the dialog from it; the
	 * retry button reaches it again through checkTopupLimit.
	 */
	private void loadPayList(){
		GameUtil.getInstance().fetchVnMappedData(activity, serverId, roleId, userId, new VnMappedListener() {
			
			@Override
			public void onSuccess(VnPayData data) {
				payData=data;
				// A null result leaves the progress bar showing and changes nothing else.
				if(data!=null){
					vnPayLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					// The checks run in order and later ones win: isSwitch "0" hides the more-pay
					// section, but a "web" channel then shows it again. Unlike createDialog, the
					// web branch here does not show the list again, so with switchFlag "1" on the
					// web channel the list ends hidden after a successful fetch.
					if(data.getIsSwitch().equals("0")){
						morePayLayout.setVisibility(View.GONE);
					}
					if(data.getIsSwitch().equals("2")){
						creditCardLayout.setVisibility(View.VISIBLE);
						morePayLayout.setVisibility(View.VISIBLE);
					}
					if(switchFlag.equals("1")){
						morePayLayout.setVisibility(View.VISIBLE);
						listViewLayout.setVisibility(View.GONE);
					}
					if(GameUtil.getInstance().channel.equals("web")){
						morePayLayout.setVisibility(View.VISIBLE);
					}
					// The adapter gets the loader and options built in initImageLoader, which the
					// constructor runs before any fetch starts.
					VnPayItemAdapter adapter=new VnPayItemAdapter(activity, serverId, roleId, userId, extra, data,imageLoader,imageOptions,"google","");
					payListView.setAdapter(adapter);
				}
			}
			
			@Override
			public void onFailure() {
				// Swaps the spinner for the retry button; the btn_load click swaps them back and
				// restarts from checkTopupLimit.
				progressBar.setVisibility(View.GONE);
				loadButton.setVisibility(View.VISIBLE);
			}
		});
		
	}

	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		// Images are cached in memory and on disk and rotated according to their EXIF data.
		imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .build();
	}

	public void createDialog() {
		dialog = new Dialog(activity,MResource.getIdByName(activity, "style", "custom_dialog"));
		// Style, layout and view ids are all looked up by name through MResource, which yields 0
		// when a name is missing.
		dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must come before setContentView, since Android rejects window features requested after
		// content has been set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_vnpay"));

		payListView=(ListView) dialog.findViewById(MResource.getIdByName(activity, "id", "listview_pay"));
		backButton=(ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "iv_back"));
		bankCardLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_bankcard"));
		creditCardLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_creditkcard"));
		pointCardLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_pointkcard"));
		smsCardLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_smscard"));
		vimomoCardLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_vimomocard"));
		loadButton=(Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_load"));
		progressBar=(ProgressBar) dialog.findViewById(MResource.getIdByName(activity, "id", "progressBar"));
		morePayLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_morepay"));
		vnPayLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_vnpay"));
		listViewLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "listview_layout"));
		
		// The section containers get no listener; only the rows and buttons below route to
		// onClick.
		backButton.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		creditCardLayout.setOnClickListener(this);
		pointCardLayout.setOnClickListener(this);
		loadButton.setOnClickListener(this);
		smsCardLayout.setOnClickListener(this);
		vimomoCardLayout.setOnClickListener(this);

		// Initial visibility, repeated in loadPayList's success callback; the web channel case
		// here shows both sections.
		if(switchFlag.equals("1")){
			morePayLayout.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
		}
		if(GameUtil.getInstance().channel.equals("web")){
			morePayLayout.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Each branch compares against an id looked up by name at click time, and the
		// fast-double-click guard is keyed by that id, so a quick repeat on the same row is
		// ignored.
		if(v.getId() ==MResource.getIdByName(activity, "id", "iv_back")) {
			if (ClickUtil.isFastDoubleClick(v.getId())) {
	            return;
	        }
			dialog.dismiss();
		}else if(v.getId() ==MResource.getIdByName(activity, "id", "layout_bankcard")) {
			if (ClickUtil.isFastDoubleClick(v.getId())) {
	            return;
	        }
			// Bank and wallet rows pass their URL without a null check, and both pass the bank
			// label.
			new PayMethodPage(activity, serverId, roleId, userId, extra, "bank", payData.getBank_url(), payData.getBanklabel());
		}else if(v.getId() ==MResource.getIdByName(activity, "id", "layout_creditkcard")) {
			if (ClickUtil.isFastDoubleClick(v.getId())) {
	            return;
	        }
			new PayMethodPage(activity, serverId, roleId, userId, extra, "wallet", payData.getWallet_url(), payData.getBanklabel());
		}else if(v.getId() ==MResource.getIdByName(activity, "id", "layout_smscard")) {
			if (ClickUtil.isFastDoubleClick(v.getId())) {
	            return;
	        }
			// SMS, Vimomo and point rows open a MolPayDialog only when their URL is present;
			// otherwise the click does nothing.
			if(payData.getSms_url()!=null){
				new MolPayDialog(activity, serverId,roleId,userId,extra,"sms",payData.getSms_url());
			}
		}else if(v.getId() ==MResource.getIdByName(activity, "id", "layout_vimomocard")) {
			if (ClickUtil.isFastDoubleClick(v.getId())) {
	            return;
	        }
			if(payData.getVimomo_url()!=null){
				new MolPayDialog(activity, serverId,roleId,userId,extra,"vimomo",payData.getVimomo_url());
			}
		}else if(v.getId() ==MResource.getIdByName(activity, "id", "layout_pointkcard")) {
			if (ClickUtil.isFastDoubleClick(v.getId())) {
	            return;
	        }
			if(payData.getCard_url()!=null){
				new MolPayDialog(activity, serverId,roleId,userId,extra,"point",payData.getCard_url());
			}
		}else if(v.getId() ==MResource.getIdByName(activity, "id", "btn_load")) {
			if (ClickUtil.isFastDoubleClick(v.getId())) {
	            return;
	        }
			// Restores the loading state before retrying, since onFailure hid the spinner.
			loadButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			checkTopupLimit();
		}
	}
	/**
	 * Set when the limit message is shown, so that its button listener can dismiss it.
	 */
	MessageDialog resultDialog;
}
