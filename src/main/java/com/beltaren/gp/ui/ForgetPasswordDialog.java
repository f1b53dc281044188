/*
 * Wraps a non-cancelable Dialog, shown from the constructor, with a username field and two buttons
 * that share one onClick. Back dismisses the dialog and hands control to the listener. Submit
 * posts the trimmed username, with the client id and secret from GameUtil, to getPwdUrl and shows
 * the server's reply. The dialog stays open while the request runs and after it answers.
 */
package com.beltaren.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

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
 * 忘记密码：把账号发给服务器找回密码并显示服务器的回复，返回键回到登录框
 */
public class ForgetPasswordDialog implements View.OnClickListener {

	public interface ForgetPasswordListener {
		void onBack();
	}

	private Activity activity;
	private ForgetPasswordListener listener;
	private Dialog dialog;
	private EditText usernameInput;

	public ForgetPasswordDialog(Activity activity, ForgetPasswordListener listener) {
		this.activity = activity;
		this.listener = listener;
		dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
		dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_forget_password"));
		// Not cancelable, so the back key does nothing; only btn_forget_back leaves.
		dialog.setCancelable(false);
		usernameInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_forget_username"));
		dialog.findViewById(MResource.getIdByName(activity, "id", "btn_forget_submit")).setOnClickListener(this);
		dialog.findViewById(MResource.getIdByName(activity, "id", "btn_forget_back")).setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		//返回登录
		if (v.getId() == MResource.getIdByName(activity, "id", "btn_forget_back")) {
			dialog.dismiss();
			// Dismisses first, then notifies, so the listener runs after this dialog is gone.
			listener.onBack();
			return;
		}
		//找回密码
		if (ClickUtil.isFastClick(v.getId())) return;
		// Only a submit click that passed the fast-click guard gets here; an empty username is
		// still sent as it is.
		String username = usernameInput.getText().toString().trim();
		Map<String, String> maps = new HashMap<>();
		maps.put("Client_id", GameUtil.getInstance().gameId);
		maps.put("Client_secret", GameUtil.getInstance().clientSecret);
		maps.put("Username", username);
		HttpUtil.postWithParams(GameUtil.getInstance().getPwdUrl, maps, new HttpCallback() {
			@Override
			public void onSuccess(String response, int id) {
				LogUtil.d("getmypwd result:" + response);
				try {
					JSONObject json = new JSONObject(response);
					String message = json.optString("message");
					// Shows message when it is non-empty, otherwise the Code field; if both are
					// missing, an empty text is shown.
					DialogUtil.showMessage(activity, message.isEmpty() ? json.optString("Code") : message);
				} catch (JSONException e) {
					// A reply that is not JSON only prints a stack trace, and the user sees
					// nothing.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call call, Exception e, int id) {
				LogUtil.d("getmypwd error:" + e);
				// Toast takes a resource id here, so the text comes from the network_error string.
				Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
