/*
 * Shows a non-cancelable login dialog that signs a user in with either a typed username and
 * password or a Facebook access token, then reports the result to an OnLoginListener. The
 * constructor builds and shows the views. initialize then loads the "MyCount" preferences, starts
 * two background lookups whose answers are cached there, and calls restoreLoginState, which
 * refills the form and may start an automatic login. Network callbacks and the Facebook profile
 * request send integer codes to a Handler, which shows toasts, saves the account and closes the
 * dialog. Remember-user, auto-login and remember-password choices live both in fields and in
 * preference keys flag1, flag2 and flag3.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.beltaren.gp.facebook.FacebookManager;
import com.beltaren.gp.listener.FacebookLoginListener;
import com.beltaren.gp.listener.LoginResultListener;
import com.beltaren.gp.listener.OnLoginListener;
import com.beltaren.gp.model.FacebookEntity;
import com.beltaren.gp.utils.AesCipher;
import com.beltaren.gp.utils.AnalyticsTracker;
import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.DialogUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.HttpCallback;
import com.beltaren.gp.utils.HttpUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance registers itself as the click listener for every button, so onClick tells the
 * controls apart by comparing resource ids.
 */
public class LoginDialog implements View.OnClickListener {

	/**
	 * 游戏ID
	 */
	private String clientId;
	/**
	 * 校验串
	 */
	private String clientSecret;

	public static int loginMode = 2;

	/**
	 * Static, yet assigned by every constructor call, so the latest LoginDialog's listener
	 * receives results from all callbacks still pending.
	 */
	private static OnLoginListener loginListener;

	/**
	 * Static like the listener and activity, so creating a new LoginDialog replaces the dialog
	 * that the register and forgot-password back actions re-show.
	 */
	private static Dialog loginDialog;
	private EditText usernameInput;
	private EditText passwordInput;
	private Button rememberUserButton;
	private Button rememberPasswordButton;
	private Button loginButton;
	private TextView registerButton;
	private LinearLayout loginLayout;
	private TextView forgetPasswordView;
	private TextView facebookButton;
	/**
	 * Set by checkFacebookLogin from whether a current Facebook access token exists.
	 */
	boolean facebookLoggedIn;
	private Dialog loadingDialog;
	private String username;
	private String password;
	/**
	 * Filled from the "Uid" field of a successful password login and read by the Handler's success
	 * case.
	 */
	private String uid;//自己后台userid
	/**
	 * Restored from flag1 (default true) and toggled by the remember-user button; it is written
	 * back to preferences only after a successful login.
	 */
	private boolean rememberUser;
	/**
	 * Restored from flag2; when true at startup, restoreLoginState hides the form and logs in
	 * without a click.
	 */
	private boolean autoLogin;
	/**
	 * Mirrors flag3, which onClick persists immediately, unlike flag1 and flag2.
	 */
	private boolean passwordRemembered;
	private Message resultMessage;
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}
	private PendingAction pendingAction = PendingAction.NONE;//是否待处理状态
	private SharedPreferences prefs;

	private static Activity activity;

	/**
	 * The listener is assigned before the null check, so a null listener returns early and leaves
	 * every view and prefs unset; no dialog is shown in that case.
	 */
	public LoginDialog(Activity context, OnLoginListener onLoginListener) {
		this.loginListener = onLoginListener;
		LoginDialog.activity = context;

		if (loginListener == null) {
			LogUtil.d("mOnLoginListener 监听失败");
			return;
		}
		// createDialog must run before initialize, because restoreLoginState writes into the views
		// that createDialog looks up.
		createDialog();
		initialize();
	}

	/**
	 * Loads preferences and credentials, starts the location and currency lookups without waiting
	 * for them, restores saved login state, and records a "shown" analytics event.
	 */
	public void initialize() {
		prefs = activity.getSharedPreferences("MyCount", activity.MODE_PRIVATE);
		clientId = GameUtil.getInstance().gameId;
		clientSecret = GameUtil.getInstance().clientSecret;
		LogUtil.d("GAME_ID:" + clientId);
		// Both lookups are asynchronous; their results only update the "ip" and "localc"
		// preferences and do not block the login flow.
		fetchLocalIp();
		fetchLocalCurrency();
		restoreLoginState();
		AnalyticsTracker.getInstance().trackEvent(activity,"sdk_show_completed");

	}

	/**
	 * Builds the dialog from layout resources looked up by name through MResource, wires click
	 * handling, and shows the dialog at once.
	 */
	public void createDialog(){
		loginDialog = new Dialog(activity,
				MResource.getIdByName(activity, "style", "custom_dialog"));//创建一个Dialog对象
		// The animation style goes on the window attributes before setContentView, so it applies
		// to the first show.
		loginDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		loginDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//默认隐藏软键盘
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//将标题栏去掉
		loginDialog.setContentView(MResource.getIdByName(activity, "layout",
				"dialog_login"));//将对话框布局设置到对象中
		// Non-cancelable, so the dialog only closes through a successful login or by switching to
		// the register or forgot-password dialogs.
		loginDialog.setCancelable(false);//点击dialog的外部和返回键都不会消失

		loadingDialog = DialogHelper.createLoadingDialog(activity);

		usernameInput = (EditText) loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_username"));
		passwordInput = (EditText) loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_psw"));
		rememberUserButton = (Button) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_select1"));
		rememberUserButton.setBackgroundResource(MResource.getIdByName(activity, "drawable",
				"check_normal"));
		rememberPasswordButton = (Button) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_select2"));
		rememberPasswordButton.setBackgroundResource(MResource.getIdByName(activity, "drawable",
				"check_normal"));
		loginButton = (Button) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_login"));
		registerButton = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_toregist"));
		loginLayout = (LinearLayout) loginDialog.findViewById(MResource.getIdByName(activity, "id", "layout_login"));
		facebookButton = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "img_facebook"));
		forgetPasswordView=(TextView)loginDialog.findViewById(MResource.getIdByName(activity,"id","forget_password"));

		//editText设置特殊字体
		usernameInput.setTypeface(Typeface.SANS_SERIF);
		passwordInput.setTypeface(Typeface.SANS_SERIF);

		//设置监听
		this.rememberUserButton.setOnClickListener(this);
		this.rememberPasswordButton.setOnClickListener(this);
		this.loginButton.setOnClickListener(this);
		this.registerButton.setOnClickListener(this);
		this.facebookButton.setOnClickListener(this);
		this.forgetPasswordView.setOnClickListener(this);

		//显示或隐藏facebook
		String isFbButton  = (String) PrefsUtil.get(activity, "isFbButton","1");
		String isLoginBtn = (String) PrefsUtil.get(activity,"isLoginBtn","1");
		// Both flags default to "1", so the Facebook button stays hidden unless both keys hold
		// another value; for example isFbButton "0" with isLoginBtn "1" still hides it.
		if(isFbButton.equals("1") || isLoginBtn.equals("1")){
			facebookButton.setVisibility(View.GONE);
		}

		loginDialog.show();

	}

	/**
	 * Created with no explicit Looper, so it is bound to the looper of the thread that constructs
	 * LoginDialog; network and Graph callbacks send messages here rather than touching views
	 * directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Code 1 comes only from restoreLoginState's auto-login. It shows the form and
				// spinner and posts the saved credentials.
				case 1:
					//发送成功,登陆服务器
					loginLayout.setVisibility(View.VISIBLE);
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}
					if(clientId != null){
						Map<String, String> maps = new HashMap<>();
						maps.put("Client_id",clientId);
						maps.put("Client_secret",clientSecret);
						maps.put("Username",username);
						// Here password still holds the stored preference value. restoreLoginState
						// decrypts that value only for the text field, so this request sends the
						// stored form unchanged.
						maps.put("Password",password);
						HttpUtil.postWithParams(GameUtil.getInstance().authorizeUrl, maps, new HttpCallback() {
							@Override
							public void onSuccess(String response, int id) {
								parseLoginResponse(response);
							}
							@Override
							public void onFailure(Call call, Exception e, int id) {
								handleLoginError(e.toString());
							}
						});
					}else{
						// A null game id means no request is made; the spinner closes and a "401"
						// toast is shown.
						hideLoadingDialog();
						Toast.makeText(activity, "401", Toast.LENGTH_SHORT).show();
					}
					break;
				case 203://网络异常
					Toast.makeText(
							activity,
							MResource.getIdByName(activity, "string",
									"network_error"), Toast.LENGTH_SHORT)
							.show();
					break;
				// Code 100 is sent by parseLoginResponse on Status "1" and Code "100"; uid has
				// already been set from the response.
				case 100:
					Toast.makeText(
							activity,
							MResource.getIdByName(activity, "string",
									"login_success"), Toast.LENGTH_SHORT)
							.show();
					//登录统计
					AnalyticsTracker.getInstance().trackLogin(activity,uid,"Eyougame");
					prefs.edit()
							.putString(
									"loginType", "Eyougame").commit();
					//保存用户信息
					saveAccount(username,passwordInput.getText().toString(),uid);

					loginDialog.dismiss();
					loginListener.onLoginSuccessful(uid);
					break;
				case 201:
					Toast.makeText(
							activity,
							MResource.getIdByName(activity, "string",
									"the_user_name_is_not_registered"), Toast.LENGTH_SHORT)
							.show();
					break;

				case 202:
					Toast.makeText(
							activity,
							MResource.getIdByName(activity, "string",
									"password_is_error"), Toast.LENGTH_SHORT)
							.show();
					break;
				case 101:
					Toast.makeText(
							activity,
							MResource.getIdByName(activity, "string",
									"username_verification_failure"),
							Toast.LENGTH_SHORT).show();
					break;
				case 103:
					Toast.makeText(
							activity,
							MResource.getIdByName(activity, "string",
									"password_verification_failure"),
							Toast.LENGTH_SHORT).show();
					break;
				// The error codes in this switch arrive from parseLoginResponse through
				// Integer.parseInt of the server "Code". A code with no case here produces no
				// toast.
				case 901: // 账号被锁
					Toast.makeText(activity,
							"T\u00E0i\u0020kho\u1EA3n\u0020\u0111\u00E3\u0020b\u1ECB\u0020kho\u00E1\u002C\u0020vui\u0020l\u00F2ng\u0020li\u00EAn\u0020h\u1EC7\u0020Fanpage",Toast.LENGTH_SHORT).show();
					break;
				case 102:
				case 104:
					Toast.makeText(
							activity,
							MResource.getIdByName(activity, "string",
									"program_error"), Toast.LENGTH_SHORT)
							.show();
					break;
				// Code 4 carries the Graph "me" JSON object posted by requestFacebookProfile.
				case 4:
					JSONObject user = (JSONObject) msg.obj;
					FacebookEntity fbe = new FacebookEntity();
					//FaceBook信息
					fbe.setClientId(clientId);
					fbe.setClientSecret(clientSecret);
					fbe.setId(user.optString("id"));//id是用户唯一的ID
					String email = user.optString("email");
					// optString returns "" for a missing key and "null" for a JSON null, so both
					// are filtered and the setter is skipped; the same check repeats for each
					// profile field below.
					if (!"null".equals(email) && !TextUtils.isEmpty(email)) {
						fbe.setEmail(email);
					}
					String firstName = user.optString("first_name");

					if (!"null".equals(firstName)
							&& !TextUtils.isEmpty(firstName)) {
						fbe.setFirstName(firstName);
					}
					String gender = user.optString("gender");
					if (!"null".equals(gender) && !TextUtils.isEmpty(gender)) {
						fbe.setGender(gender);
					}

					String lastName = user.optString("last_name");
					if (!"null".equals(lastName)
							&& !TextUtils.isEmpty(lastName)) {
						fbe.setLastName(lastName);
					}
					String link = user.optString("link");
					if (!"null".equals(link) && !TextUtils.isEmpty(link)) {
						fbe.setLink(link);
					}
					String locale = user.optString("locale");
					if (!"null".equals(locale) && !TextUtils.isEmpty(locale)) {
						fbe.setLocale(locale);
					}
					String name = user.optString("name");
					if (!"null".equals(name) && !TextUtils.isEmpty(name)) {
						fbe.setName(name);
					}
					String timezone = user.optString("timezone");
					if (!"null".equals(timezone)
							&& !TextUtils.isEmpty(timezone)) {
						fbe.setTimezone(timezone);
					}
					String verified = user.optString("verified");
					if (!"null".equals(verified)
							&& !TextUtils.isEmpty(verified)) {
						fbe.setVerified(verified);
					}
					String updatedTime = user.optString("updated_time");
					if (!"null".equals(updatedTime)
							&& !TextUtils.isEmpty(updatedTime)) {
						fbe.setUpdatedTime(updatedTime);
					}
					LogUtil.d("用户资料： " + fbe);
					//上传FaceBook数据
					uploadFacebookEntity(fbe);
					break;
			}
		}
	};

	/**
	 * Builds the form for the Facebook store endpoint, always with client id, secret, Facebook id
	 * and Os "1", and adds each optional field only when its getter returns non-null; the server
	 * reply is only logged.
	 */
	private void uploadFacebookEntity(FacebookEntity user) {
		HashMap<String,String> params = new HashMap<>();
		params.put("Client_id", user.getClientId());
		params.put("Client_secret", user.getClientSecret());
		params.put("id",user.getId());
		params.put("Os", "1");
		if (user.getEmail()!=null) {
			params.put("email", user.getEmail());
		}
		if (user.getFirstName()!=null) {
			params.put("first_name", user.getFirstName());
		}
		if (user.getGender()!=null) {
			params.put("gender", user.getGender());
		}
		if (user.getLastName()!=null) {
			params.put("last_name", user.getLastName());
		}
		if (user.getLink()!=null) {
			params.put("link", user.getLink());
		}
		if (user.getLocale()!=null) {
			params.put("locale", user.getLocale());
		}
		if (user.getName()!=null) {
			params.put("name", user.getName());
		}
		if (user.getTimezone()!=null) {
			params.put("timezone", user.getTimezone());
		}
		if (user.getVerified()!=null) {
			params.put("verified", user.getVerified());
		}
		if (user.getUpdatedTime()!=null) {
			params.put("updated_time", user.getUpdatedTime());
		}

		//post提交
		HttpUtil.postWithParams(GameUtil.getInstance().storeFacebookUrl, params, new HttpCallback() {
			@Override
			public void onSuccess(String response, int id) {
				LogUtil.d("FACEBOOK_STORE" + response);
			}

			@Override
			public void onFailure(Call call, Exception e, int id) {
				LogUtil.d("FACEBOOK_STORE error" + e);
			}
		});
	}

	@Override
	public void onClick(View v) {
		//点击的是记住用户名
		if (v.getId() == MResource.getIdByName(activity, "id",
				"btn_select1")) {
			// Turning remember-user off also resets the password checkbox image and autoLogin, but
			// it leaves passwordRemembered and flag3 as they were.
			if (rememberUser) {
				rememberUserButton
						.setBackgroundResource(MResource.getIdByName(
								activity, "drawable", "check_normal"));
				rememberPasswordButton
						.setBackgroundResource(MResource.getIdByName(
								activity, "drawable", "check_normal"));
				rememberUser = false;
				autoLogin = false;
			} else {
				rememberUserButton
						.setBackgroundResource(MResource.getIdByName(
								activity, "drawable", "check_click"));
				rememberUser = true;
			}
		}
		//点击记住密码
		else if (v.getId() == MResource.getIdByName(activity, "id",
				"btn_select2")) {
			if (passwordRemembered) {
				rememberPasswordButton
						.setBackgroundResource(MResource.getIdByName(
								activity, "drawable", "check_normal"));
				autoLogin = false;
				passwordRemembered =false;
				// Only this toggle writes its flag to preferences immediately; flag1 and flag2
				// wait for a successful login.
				prefs.edit().putBoolean("flag3", false).commit();

			} else {
				// Checking remember-password also checks remember-user and turns on auto-login, so
				// a stored password always comes with a remembered username.
				rememberUserButton
						.setBackgroundResource(MResource.getIdByName(
								activity, "drawable", "check_click"));
				rememberPasswordButton
						.setBackgroundResource(MResource.getIdByName(
								activity, "drawable", "check_click"));
				rememberUser = true;
				autoLogin = true;
				passwordRemembered =true;
				prefs.edit().putBoolean("flag3", true).commit();
			}
		}
		//点击普通的登录，会走很多逻辑
		else if (v.getId() == MResource.getIdByName(activity, "id",
				"btn_login")) {

			// Throttled per view id, so a rapid second tap on the same button returns without
			// sending a duplicate request.
			if (ClickUtil.isFastClick(v.getId())) return;

			username = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();

			// The non-short-circuit | evaluates both isBlank calls; either blank value shows the
			// toast and sends nothing.
			if (GameUtil.isBlank(username) | GameUtil.isBlank(password)) {
				Toast.makeText(
						activity,
						MResource.getIdByName(activity, "string",
								"username_pwd_not_null"), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (loadingDialog != null) {
					if(!loadingDialog.isShowing()){
						loadingDialog.show();
					}
				}
				Map<String, String> maps = new HashMap<>();
				maps.put("Client_id",clientId);
				maps.put("Client_secret",clientSecret);
				maps.put("Username",username);
				// The typed password is AES-encrypted through encryptPassword, which sends "" if
				// encryption throws.
				maps.put("Password",encryptPassword(password));		//密码加密
				// Falls back to "" when no advertising id is stored.
				maps.put("advertiserid", (String) PrefsUtil.get(activity,"advertId",""));
				maps.put("android_id", getAndroidId(activity));
				HttpUtil.postWithParams(GameUtil.getInstance().authorizeUrl, maps, new HttpCallback() {
					@Override
					public void onSuccess(String response, int id) {
						parseLoginResponse(response);
					}
					@Override
					public void onFailure(Call call, Exception e, int id) {
						handleLoginError(e.toString());
					}
				});
			}
		}
		//注册
		else if (v.getId() == MResource.getIdByName(activity, "id",
				"btn_toregist")) {
			if (ClickUtil.isFastClick(v.getId())) return;
			// The login dialog is dismissed, not discarded; the register callback's onBack shows
			// the same static instance again.
			loginDialog.dismiss();

			new RegisterDialog(activity, new RegisterDialog.RegisterListener() {
				@Override
				public void onRegistered(String username, String password, String uid) {
					saveAccount(username, password, uid);
					loginListener.onLoginSuccessful(uid);
				}

				@Override
				public void onBack() {
					loginDialog.show();
				}
			});
		}
		//点击facebook
		else if (v.getId() == MResource.getIdByName(activity, "id",
				"img_facebook")) {
			//防重复点击
			LogUtil.d("facebook  login ---------------");
			if (ClickUtil.isFastClick(v.getId())) return;
			loginWithFacebook();
		}
		//点击忘记密码
		else if(v.getId()==MResource.getIdByName(activity,"id","forget_password")){
			if (ClickUtil.isFastClick(v.getId())) return;
			loginDialog.dismiss();
			// Same hand-off as registration: onBack re-shows the dismissed login dialog.
			new ForgetPasswordDialog(LoginDialog.activity, new ForgetPasswordDialog.ForgetPasswordListener() {
				@Override
				public void onBack() {
					loginDialog.show();
				}
			});
		}
	}


	//facebook登录
	public void loginWithFacebook(){
		//Token
		if (FacebookManager.getInstance().getAccessToken() != null && !FacebookManager.getInstance().getAccessToken().isExpired()) {
			showLoadingDialog();
			loginWithFacebookToken(FacebookManager.getInstance().getAccessToken().getToken());
		} else {
			LogUtil.d("logInWithReadPermissions");
			FacebookManager.getInstance().login(activity, new FacebookLoginListener() {
				@Override
				public void onSuccess() {
					showLoadingDialog();
					// Fetches and uploads profile data only in the fresh-login branch; a reused
					// token skips it.
					checkFacebookLogin();
					loginWithFacebookToken(FacebookManager.getInstance().getAccessToken().getToken());
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onError(String errorMsg) {
					DialogUtil.showMessage(activity,"facebook error");
				}
			});
		}
	}

	private void showLoadingDialog() {
			loadingDialog.show();
	}//进度条

	private void hideLoadingDialog() {
			loadingDialog.dismiss();
	}//关闭进度条

	 // 请求Facebook资料
	private void requestFacebookProfile() {
		boolean isfbInfo = prefs.getBoolean("isfbInfo", true);

		if (isfbInfo) {
			prefs.edit().putBoolean("isfbInfo", false).commit();
			GraphRequest request = GraphRequest.newMeRequest(
					AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							if (object != null) {
								LogUtil.d("user========" + object);
								// The Graph callback does not touch views; it posts code 4 so the
								// Handler builds and uploads the entity.
								Message msg = handler.obtainMessage();
								msg.obj = object;
								msg.what = 4;
								handler.sendMessage(msg);
							}
						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields",
					"id,name,first_name,last_name,link,email,gender,"
							+ "locale,timezone,verified,updated_time");
			request.setParameters(parameters);
			request.executeAsync();
		}

	}

	/**
	 * Reads the SDK's current token rather than FacebookManager's. With no token it shows a
	 * network error and skips the profile request; the binding step in the caller still runs.
	 */
	private void checkFacebookLogin() {
		facebookLoggedIn = AccessToken.getCurrentAccessToken() != null;
		LogUtil.d("enableButtons" + facebookLoggedIn);
		if (facebookLoggedIn) {
			requestFacebookProfile();
		} else {
			Toast.makeText(activity,
					MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
		}
	}


	//login返回数据返回,解析数据
	private void parseLoginResponse(String response) {

		if (TextUtils.isEmpty(response)) {
			// Dismisses here because this return happens before the try, so the finally below does
			// not cover it.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			handler.sendEmptyMessage(203);
			return;
		}

		resultMessage = new Message();
		try {
			JSONObject jsonObj = new JSONObject(response);
			LogUtil.d("parseLoginJosn");
			String status = jsonObj.getString("Status");
			// getString throws JSONException when Status or Code is missing; the catch reports it
			// as a failed login.
			String errCode = jsonObj.getString("Code");
			if ("1".equals(status) && "100".equals(errCode)) {

				String sdkTokenId = jsonObj.getString("Access_token");
				uid = jsonObj.optString("Uid");
				SharedPreferences.Editor editor = prefs.edit();
				// The flag1/flag2 branch is followed by a passwordRemembered branch that writes
				// flag2 again, so the committed flag2 always equals passwordRemembered.
				if (rememberUser) {
					editor.putBoolean("flag1", true);
					if (autoLogin) {
						editor.putBoolean("flag2", true);
					} else {
						editor.putBoolean("flag2", false);
					}
				} else {
					editor.putBoolean("flag1", false);
					editor.putBoolean("flag2", false);
				}
				//自动登录
				if(passwordRemembered){
					editor.putBoolean("flag2", true);
				}else{
					editor.putBoolean("flag2",false);
				}
				editor.commit();
				resultMessage.what = 100;
				resultMessage.obj = sdkTokenId;
				handler.sendMessage(resultMessage);
				return;
			} else if ("0".equals(status)) {
				LogUtil.d("parseLoginJosn error code:" + errCode);
				handler.sendEmptyMessage(Integer.parseInt(errCode));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handleLoginError(e.toString());
		} finally {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Falls back to the legacy Settings.System value when the secure id is null; the + "" turns a
	 * still-null id into the text "null".
	 */
	public String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		}

		return androidId + "";
	}


    //保存账号
    private void saveAccount(String username, String password, String uid) {
        GameUtil.getInstance().uploadDeviceInfo(activity, username, password, uid);
    }

	//获取用户所在地
	private void fetchLocalIp() {
		//参数
		Map<String, String> maps = new HashMap<>();
		maps.put("gameid", GameUtil.getInstance().gameId);
		//post
		HttpUtil.postWithParams(GameUtil.getInstance().localListUrl, maps, new HttpCallback() {
			@Override
			public void onSuccess(String response, int id) {
				LogUtil.i("读取VERTIFY_IP result： " + response);
				parseIpResponse(response);
			}

			@Override
			public void onFailure(Call call, Exception e, int id) {
				LogUtil.i("读取vertifyIP 所在地异常： " + e.getMessage());
			}
		});
	}


	 //解析用户所在地
	private void parseIpResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.optString("Status");
			if ("1".equals(status)) {
				String ip = json.optString("Local");
				if ("1".equals(ip)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("ip", "1");
					editor.commit();
				} else if ("2".equals(ip)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("ip", "2");
					editor.commit();
				}
			} else if ("0".equals(status)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ip", "2");
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the game id with isios "0" to the currency endpoint; the answer goes to
	 * parseCurrencyResponse and a failure is only logged.
	 */
	private void fetchLocalCurrency() {
		Map<String, String> maps = new HashMap<>();
		maps.put("gameid", GameUtil.getInstance().gameId);
		maps.put("isios", "0");
		HttpUtil.postWithParams(GameUtil.getInstance().localCurrencyUrl, maps, new HttpCallback() {
			@Override
			public void onSuccess(String response, int id) {
				LogUtil.i("读取localcurrency： " + response);
				//解析币种的大小
				parseCurrencyResponse(response);
			}

			@Override
			public void onFailure(Call call, Exception e, int id) {
				LogUtil.i("获取getlocalcurrency失败" + e.getMessage());
			}
		});
	}


	/**
	 * Copies a Code of "0", "1" or "2" into "localc" when Status is "1", and writes "1" when
	 * Status is "0". Other codes or statuses leave the preference as it was.
	 */
	private void parseCurrencyResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.optString("Status");
			if ("1".equals(status)) {
				String localc = json.optString("Code");
				if ("1".equals(localc)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("localc", "1");
					editor.commit();
				} else if ("2".equals(localc)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("localc", "2");
					editor.commit();
				} else if ("0".equals(localc)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("localc", "0");
					editor.commit();
				}
				//检测失败问题
			} else if ("0".equals(status)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("localc", "1");
				editor.commit();
				LogUtil.i("检测不到local失败 ");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/*
	 * 密码加密解密
	 */
	//加密
	private String encryptPassword(String pass){
		String encrypt = "";
		try {
			encrypt = new AesCipher().encrypt(pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypt;
	}

	//解密
	private String decryptPassword(String encryptpass){
		String decrypt = "";
		try {
			decrypt = new AesCipher().decrypt(encryptpass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypt;
	}

	//处理登录失败
	public void handleLoginError(String message) {
		loadingDialog.dismiss();
		loginListener.onLoginFailed(message);
		LogUtil.d("login error======" + message.toString());
		Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
	}


	/**
	 * 恢复登录状态
	 */
	public void restoreLoginState() {
		//首次登录默认是已记住
		rememberUser = prefs.getBoolean("flag1", true);
		//自动登录，默认为false
		autoLogin = prefs.getBoolean("flag2", false);
		//记住密码默认为false
		passwordRemembered = prefs.getBoolean("flag3",false);
		username = prefs.getString("username", "").trim();
		usernameInput.setText(username);

		if (rememberUser) {
			rememberUserButton.setBackgroundResource(MResource.getIdByName(
					activity, "drawable", "check_click"));
			username = prefs.getString("username", "").trim();
			password = prefs.getString("password", "").trim();
			usernameInput.setText(username);
			// The password preference holds the stored form, which is decrypted only for display,
			// while the password field keeps the stored form for auto-login.
			passwordInput.setText(decryptPassword(password));
			if(passwordRemembered){
				rememberPasswordButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "check_click"));
			}

			//自动登录处理
			if (autoLogin) {
				loginLayout.setVisibility(View.GONE);
				// With no saved type, the default string is used and the password auto-login path
				// runs; an unrecognized type leaves the form hidden and starts no login.
				String type = prefs.getString("loginType","Eyougame");
				LogUtil.d("loginType" + type);
				if(type.equals("Eyougame")){
					//发送给handle来处理
					Message msg = handler.obtainMessage();
					msg.obj = 0;
					msg.what = 1; //发送成功登录
					handler.sendMessage(msg);
				}else if (type.equals("facebook")){
					loginWithFacebook();
				}
			} else {
				loginLayout.setVisibility(View.VISIBLE);
			}
		} else {
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records the login in analytics when isregit is "0" or "1" and skips tracking for any other
	 * value. It then persists flag2 from passwordRemembered and the login type, and saves the
	 * account.
	 */
	public void completeLogin(String sdkUid,String isregit,String type){
		//登录统计
		if ("0".equals(isregit)) {
			//这里传的是facebook
			AnalyticsTracker.getInstance().trackLogin(activity, sdkUid, type);
		} else if ("1".equals(isregit)) {
			AnalyticsTracker.getInstance().trackLogin(activity,sdkUid,type);
		}

		//保存自动登录状态和登录类型
		if(passwordRemembered){
			prefs.edit().putBoolean("flag2",true).commit();
		}else{
			prefs.edit().putBoolean("flag2",false).commit();
		}
		prefs.edit().putString("loginType",type).commit();
		// The "google" type saves empty credentials; other types save whatever the text fields
		// currently hold.
		if(type.equals("google")){
			saveAccount("", "", sdkUid);
		}else{
			String username = usernameInput.getText().toString();
			String password = passwordInput.getText().toString();
			saveAccount(username, password, sdkUid);
		}
	}

	//token登录
	public void loginWithFacebookToken(String token){
		String facebookUrl = "https://graph.facebook.com/me/ids_for_business";
		LogUtil.d("facebookUrl" + facebookUrl);
		FacebookManager.getInstance().bindFacebookAccount(activity,token,new LoginResultListener() {
			@Override
			public void onSuccess(String sdkUid, String isregit) {
				completeLogin(sdkUid,isregit,"facebook");
				hideLoadingDialog();
				PrefsUtil.put(activity, "istour", "0");
				PrefsUtil.put(activity, "sdkuid", sdkUid);
				loginDialog.dismiss();
				loginListener.onLoginSuccessful(sdkUid);
			}

			@Override
			public void onError(String errMsg) {
				hideLoadingDialog();
				// Logs out of Facebook on failure, so the next attempt goes through the full
				// Facebook login instead of reusing this token.
				FacebookManager.getInstance().logout();
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
