/*
 * Shows a non-cancelable register dialog and posts the typed username, the password passed through
 * AesCipher.encrypt, and the game's client id and secret to GameUtil's regUrl. A reply whose
 * Status is "1" dismisses the dialog and gives the listener the trimmed username, the plain
 * password and the returned Uid. Any other reply keeps the dialog open and shows the server
 * message. Because the dialog cannot be cancelled, the back button is the only way out other than
 * success.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.beltaren.gp.utils.AesCipher;
import com.beltaren.gp.utils.AnalyticsTracker;
import com.beltaren.gp.utils.ClickUtil;
import com.beltaren.gp.utils.DialogUtil;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.HttpCallback;
import com.beltaren.gp.utils.HttpUtil;
import com.beltaren.gp.utils.LogUtil;
import com.beltaren.gp.utils.MResource;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册账号：成功后关闭并把账号和uid交给监听，返回键回到登录框
 */
public class RegisterDialog implements View.OnClickListener {

	public interface RegisterListener {
		void onRegistered(String username, String password, String uid);

		void onBack();
	}

	private Activity activity;
	private RegisterListener listener;
	private Dialog dialog;
	private EditText usernameInput;
	private EditText passwordInput;

	public RegisterDialog(Activity activity, RegisterListener listener) {
		this.activity = activity;
		this.listener = listener;
		dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
		dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_register"));
		dialog.setCancelable(false);
		usernameInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_reg_username"));
		passwordInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_reg_psw"));
		dialog.findViewById(MResource.getIdByName(activity, "id", "btn_register")).setOnClickListener(this);
		dialog.findViewById(MResource.getIdByName(activity, "id", "btn_reg_back")).setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		//返回登录
		if (v.getId() == MResource.getIdByName(activity, "id", "btn_reg_back")) {
			// Back is checked before the fast-click guard, so it always responds and never records
			// a click time.
			dialog.dismiss();
			listener.onBack();
			return;
		}
		//注册
		if (ClickUtil.isFastClick(v.getId())) return;
		// Both fields are trimmed, so surrounding spaces are neither sent nor handed to the
		// listener; onRegistered later receives this plain trimmed password, not the encrypted
		// one.
		final String username = usernameInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();
		Map<String, String> maps = new HashMap<>();
		maps.put("Client_id", GameUtil.getInstance().gameId);
		maps.put("Client_secret", GameUtil.getInstance().clientSecret);
		maps.put("Username", username);
		maps.put("Password", new AesCipher().encrypt(password));	//密码加密
		HttpUtil.postWithParams(GameUtil.getInstance().regUrl, maps, new HttpCallback() {
			@Override
			public void onSuccess(String response, int id) {
				LogUtil.d("reg result:" + response);
				try {
					JSONObject json = new JSONObject(response);
					// optString yields an empty string for a missing key, so a reply without
					// Status counts as a failure; below, an empty message falls back to the Code
					// field.
					if ("1".equals(json.optString("Status"))) {
						String uid = json.optString("Uid");
						//注册统计
						AnalyticsTracker.getInstance().trackRegistration(activity, uid, "Eyougame");
						dialog.dismiss();
						listener.onRegistered(username, password, uid);
					} else {
						String message = json.optString("message");
						DialogUtil.showMessage(activity, message.isEmpty() ? json.optString("Code") : message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call call, Exception e, int id) {
				LogUtil.d("reg error:" + e);
				// A transport failure only shows a toast, and the dialog stays open so the user
				// can tap register again.
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
