/*
 * Opens a web page from the float menu in a full-screen dialog. The WebView runs JavaScript and
 * follows links inside itself. Its chrome client drives a progress bar and a title bar. The back
 * button walks the page history before it closes the dialog. Every way of closing ends in the
 * dismiss listener, which destroys the WebView. A non-empty url gets uid, serverid and roleid
 * added as query parameters.
 */
package com.beltaren.gp.floats;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltaren.gp.utils.MResource;

/**
 * 浮球菜单打开的网页（账号、Facebook）：全屏显示url，带上uid、serverid、roleid
 */
public class FloatMenuPage {

    public static void open(Activity activity, String uid, String serverId, String roleId, String url) {
        final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog"));
        dialog.setContentView(MResource.getIdByName(activity, "layout", "ln_floatmenu_webview_layout"));
        // The layout is stretched after setContentView so the dialog fills the screen rather than
        // wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final WebView webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "floatmenu_webView"));
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(MResource.getIdByName(activity, "id", "floatmenu_webview_pb"));
        final TextView titleView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "floatmenu_title"));

        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible until progress reaches 100 and is hidden then; a later
                // load that reports lower progress shows it again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        dialog.findViewById(MResource.getIdByName(activity, "id", "floatmenu_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first steps through the WebView's history and only closes the dialog when
                // there is nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(MResource.getIdByName(activity, "id", "floatmenu_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Both buttons and any other dismissal pass through here, so the WebView is
                // destroyed once whichever way the dialog closes.
                webView.destroy();
            }
        });

        // An empty or null url loads a blank page instead of building a query on it.
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl("about:blank");
        } else {
            // Parameters are appended to any query already present: a url whose query is x=1 ends
            // with ?x=1&uid=...&serverid=...&roleid=.... Uri.Builder encodes each value.
            webView.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("uid", uid)
                    .appendQueryParameter("serverid", serverId).appendQueryParameter("roleid", roleId).build().toString());
        }
        dialog.show();
    }
}
