/*
 * Shows the account and password the user should note down. showBindNotice puts both into the
 * Intent, onCreate formats each into its notice string and fills the two text views, and the skip
 * button just finishes the activity.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.util.ResourcesTool;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * 绑定提示：未绑定的用户登录后，提示记下账号与密码（绑定用的union_uid、login_token不在此用）
 */
public class BindNoticeActivity extends Activity {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_PASSWORD = "password";

    /**
     * Only account and password travel in the Intent; the activity is started on top of the caller
     * without extra flags.
     */
    public static void showBindNotice(Activity activity, String account, String password, String union_uid, String login_token) {
        Intent intent = new Intent(activity, BindNoticeActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_PASSWORD, password);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil.init(this);
        setContentView(ResourcesUtil.get().getLayout("ln4_bind_notice"));
        // A missing extra reads as null and is formatted into the text as "null".
        Intent intent = getIntent();
        // Layout and strings come from ResourcesUtil, while view ids come from ResourcesTool; both
        // are looked up by name.
        ResourcesTool tool = ResourcesTool.getInstance(this);
        ((TextView) findViewById(tool.getId("ln4_bind_notice_account_txt"))).setText(
                getString(ResourcesUtil.get().getString("ln4_bind_notice_account"), intent.getStringExtra(EXTRA_ACCOUNT)));
        ((TextView) findViewById(tool.getId("ln4_bind_notice_password_txt"))).setText(
                getString(ResourcesUtil.get().getString("ln4_bind_notice_password"), intent.getStringExtra(EXTRA_PASSWORD)));
        findViewById(tool.getId("ln4_bind_notice_skip_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
