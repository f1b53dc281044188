/*
 * Tests the account login dialog the way a game uses it: PlaySDK.login opens it, and helpers type
 * into and click its views. Outcomes are collected from the OnLoginListener into the results list
 * in the order they arrive, and the tests wait on that list filling. Accounts are created directly
 * on the GameServer with an AES-encrypted password, so that login starts from an existing account.
 * Each test checks the requests the server received, the toasts shown and what the dialog stores
 * in the MyCount preferences, across account login, server error codes, auto-login, registration,
 * password recovery, Facebook binding and region lookup.
 */
package com.beltaren.gp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.beltaren.gp.PlaySDK;
import com.beltaren.gp.TestSupport;
import com.beltaren.gp.listener.OnLoginListener;
import com.beltaren.gp.utils.AesCipher;
import com.beltaren.gp.utils.AnalyticsTracker;
import com.beltaren.gp.utils.GameUtil;
import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.standin.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** LoginDialog as a game opens it through PlaySDK.login, driven through the dialog's own views. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    private GameServer server;
    private Activity activity;
    /**
     * Each entry is "ok <uid>" or "failed <error>". The list is reset for each test because JUnit
     * creates a new instance per test.
     */
    private final List<String> results = new ArrayList<>();
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void onLoginSuccessful(String uid) {
            results.add("ok " + uid);
        }

        @Override
        public void onLoginFailed(String error) {
            results.add("failed " + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startGameServer();
        // Clearing AnalyticsTracker's static instance keeps one test's tracker out of the next
        // test.
        TestSupport.resetSingleton(AnalyticsTracker.class, "instance");
        // This clears any Facebook token and queues a sign-in that yields no token. The first
        // Facebook sign-in in the bind test relies on this to send no bind request.
        AccessToken.setCurrentAccessToken(null);
        LoginManager.signInNext(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Initialises the SDK before each login. The dialog is shown synchronously, so it is the
     * newest dialog when this returns.
     */
    private Dialog open() {
        PlaySDK.sdkInitialize(activity);
        PlaySDK.getInstance().login(activity, listener);
        return ShadowDialog.getLatestDialog();
    }

    /** Facebook's sign-in screen answers; the game hands its result to PlaySDK.onActivityResult. */
    private void answerFacebook() {
        // Facebook sign-in starts an activity for a result. Its request code is passed back to
        // PlaySDK.onActivityResult with RESULT_OK and no data, as a game's activity would do.
        int screen = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        PlaySDK.getInstance().onActivityResult(screen, Activity.RESULT_OK, null);
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(activity, "id", id));
    }

    private void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    private void click(Dialog dialog, String id) {
        // Moving the clock on one second before every click keeps the dialogs' repeat-click
        // suppression from dropping clicks that follow each other.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view(dialog, id).performClick();
    }

    private String string(String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }

    /**
     * MyCount is the preferences file where the dialog stores the login type, the username, the
     * password and flag1 to flag3.
     */
    private SharedPreferences myCount() {
        return activity.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
    }

    /**
     * Registers the account straight through reg.php with client id 1618 and the password
     * encrypted by AesCipher. It returns the Uid from the JSON reply, so the expected uid is known
     * before login.
     */
    private String register(String name, String password) throws Exception {
        FormBody form = new FormBody.Builder().add("Client_id", "1618").add("Username", name)
                .add("Password", new AesCipher().encrypt(password)).build();
        Request request = new Request.Builder().url(server.url() + "reg.php").post(form).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("Uid");
    }

    @Test
    public void accountLoginHandsTheUidOnAndSavesTheAccount() throws Exception {
        String uid = register("player1", "secret1");
        Dialog dialog = open();
        type(dialog, "edt_username", "player1");
        type(dialog, "edt_psw", "secret1");
        click(dialog, "btn_login");
        TestSupport.idleUntil(() -> !results.isEmpty());
        // Exactly one callback arrives, and it carries the uid that the server assigned at
        // registration.
        assertEquals(Arrays.asList("ok " + uid), results);
        assertFalse(dialog.isShowing());
        Map<String, String> sent = server.last("authorize.php");
        assertEquals("1618", sent.get("Client_id"));
        assertEquals("local-client-secret", sent.get("Client_secret"));
        // The password is sent encrypted, and decrypting the recorded form value gives back the
        // typed text.
        assertEquals("secret1", new AesCipher().decrypt(sent.get("Password")));
        assertTrue(sent.containsKey("advertiserid") && sent.containsKey("android_id"));
        // "Eyougame" marks an account login, while the Facebook test expects "facebook" in the
        // same key.
        assertEquals("Eyougame", myCount().getString("loginType", null));
        // pushHdInfo.php is sent after the success callback, so the test waits for it on its own.
        TestSupport.idleUntil(() -> server.hits("pushHdInfo.php") == 1);
        assertEquals(uid, server.last("pushHdInfo.php").get("userid"));
        assertEquals("player1", myCount().getString("username", null));
    }

    @Test
    public void serverCodesToastWhileEmptyFieldsSendNothingAndNetworkFailureReachesListener() throws Exception {
        // One code is used per authorize.php request, in order. The last code, 901, has a null
        // entry in the toast list below, so only the arrival of some toast is checked for it.
        final List<String> codes = new ArrayList<>(Arrays.asList("201", "202", "101", "103", "102", "104", "901"));
        final AtomicInteger authorize = new AtomicInteger();
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every other path gets empty JSON, so requests made during startup never use up a
                // code.
                if (!request.getPath().endsWith("authorize.php")) {
                    return new MockResponse().setBody("{}");
                }
                return new MockResponse().setBody("{\"Status\":\"0\",\"Code\":\"" + codes.get(authorize.getAndIncrement()) + "\"}");
            }
        });
        mock.start();
        // GAME_URL in the manifest meta-data is the base address for the SDK's requests, so
        // pointing it at the mock sends them there.
        TestSupport.setMetaData("GAME_URL", mock.url("/").toString());
        Dialog dialog = open();

        // With both fields empty, a toast is shown at once, and after idling the mock has still
        // seen no authorize request.
        click(dialog, "btn_login");
        assertEquals(string("username_pwd_not_null"), ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(200);
        assertEquals(0, authorize.get());

        type(dialog, "edt_username", "player1");
        type(dialog, "edt_psw", "secret1");
        // These follow the codes in order: 201 gives not registered, 202 gives wrong password, 101
        // and 103 give the username and password verification failures, and both 102 and 104 give
        // program_error.
        String[] toasts = {"the_user_name_is_not_registered", "password_is_error", "username_verification_failure",
                "password_verification_failure", "program_error", "program_error", null};
        for (String toast : toasts) {
            int shown = ShadowToast.shownToastCount();
            click(dialog, "btn_login");
            // The toast count is taken before each click, and the test waits for it to grow,
            // because the same text can repeat, as with 102 and 104.
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown);
            if (toast != null) {
                assertEquals(string(toast), ShadowToast.getTextOfLatestToast());
            }
        }
        // None of these codes closes the dialog or calls the listener.
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        // Once the mock is shut down, the request fails at the network level, and that failure
        // goes to onLoginFailed.
        mock.shutdown();
        click(dialog, "btn_login");
        TestSupport.idleUntil(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("failed "));
    }

    @Test
    public void rememberedAccountLogsInByItselfNextTime() throws Exception {
        String uid = register("player2", "secret2");
        Dialog dialog = open();
        type(dialog, "edt_username", "player2");
        type(dialog, "edt_psw", "secret2");
        // Clicking btn_select2 stores flag3 as true at once, before any request is made.
        click(dialog, "btn_select2");
        assertTrue(myCount().getBoolean("flag3", false));
        click(dialog, "btn_login");
        // Only after a successful login are the password stored and flag1 and flag2 set.
        TestSupport.idleUntil(() -> !results.isEmpty() && myCount().contains("password"));
        assertTrue(myCount().getBoolean("flag1", false));
        assertTrue(myCount().getBoolean("flag2", false));

        results.clear();
        Dialog next = open();
        assertEquals("player2", ((TextView) view(next, "edt_username")).getText().toString());
        assertEquals("secret2", ((TextView) view(next, "edt_psw")).getText().toString());
        // The next open fills both fields from the stored account, hides layout_login and logs in
        // with no click, which makes the second authorize.php hit.
        assertEquals(View.GONE, view(next, "layout_login").getVisibility());
        TestSupport.idleUntil(() -> !results.isEmpty());
        assertEquals(Arrays.asList("ok " + uid), results);
        assertEquals(2, server.hits("authorize.php"));
    }

    @Test
    public void registerLogsTheNewAccountInAndShowsTheServersErrorForATakenName() {
        // This is the position of the last tracked "Registration {}" event before the test, or -1
        // if there is none. A later index proves that this registration tracked a new event.
        int registrations = AppsFlyerLib.getInstance().getTrackedEvents().lastIndexOf("Registration {}");
        Dialog dialog = open();
        click(dialog, "btn_toregist");
        // btn_toregist closes the login dialog and opens the register dialog as the newest dialog.
        assertFalse(dialog.isShowing());
        Dialog register = ShadowDialog.getLatestDialog();
        type(register, "edt_reg_username", "newbie");
        type(register, "edt_reg_psw", "secret3");
        click(register, "btn_register");
        TestSupport.idleUntil(() -> !results.isEmpty());
        assertTrue(results.get(0).matches("ok \\d+"));
        assertFalse(register.isShowing());
        assertTrue(AppsFlyerLib.getInstance().getTrackedEvents().lastIndexOf("Registration {}") > registrations);

        Dialog again = open();
        click(again, "btn_toregist");
        register = ShadowDialog.getLatestDialog();
        type(register, "edt_reg_username", "newbie");
        type(register, "edt_reg_psw", "other12");
        click(register, "btn_register");
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The server's message for a name that is already taken is shown exactly as sent.
        assertEquals("The user name newbie is taken", ShadowToast.getTextOfLatestToast());
        // Going back closes the register dialog and shows the login dialog again, and no second
        // callback has been made.
        click(register, "btn_reg_back");
        assertFalse(register.isShowing());
        assertTrue(again.isShowing());
        assertEquals(1, results.size());
    }

    @Test
    public void forgottenPasswordAsksTheServerAndShowsItsAnswer() throws Exception {
        register("player5", "secret5");
        Dialog dialog = open();
        click(dialog, "forget_password");
        assertFalse(dialog.isShowing());
        Dialog forget = ShadowDialog.getLatestDialog();
        type(forget, "edt_forget_username", "player5");
        click(forget, "btn_forget_submit");
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // getmypwd.php receives the typed username, and the server's reply text is shown as the
        // toast.
        assertEquals("player5", server.last("getmypwd.php").get("Username"));
        assertEquals("The password of player5 has been sent to the email bound to it", ShadowToast.getTextOfLatestToast());
        click(forget, "btn_forget_back");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void facebookLoginBindsStoresTheProfileOnceAndLogsOutOnABindError() throws Exception {
        // The SDK stores is_fbbutton as the isFbButton pref. The test waits for "0" to arrive so
        // that the dialog opens with img_facebook visible.
        server.settings.put("is_fbbutton", "0");
        server.settings.put("isLoginBtn", "0");
        PlaySDK.sdkInitialize(activity);
        TestSupport.idleUntil(() -> "0".equals(PrefsUtil.get(activity, "isFbButton", "1")));
        Dialog dialog = open();
        assertEquals(View.VISIBLE, view(dialog, "img_facebook").getVisibility());
        click(dialog, "img_facebook");
        // The sign-in queued in setUp yields no token, so no bind request is made and the dialog
        // stays open.
        answerFacebook();
        TestSupport.idleFor(300);
        assertEquals(0, server.hits("bindfacebook.php"));
        assertTrue(dialog.isShowing());

        // The next sign-in yields this token along with a profile name and email.
        LoginManager.signInNext(new AccessToken("fb-token", "fb-user", new JSONObject().put("name", "Fb Player").put("email", "fb@example.com")));
        // btn_select2 is ticked before signing in, as in the remembered-account test.
        click(dialog, "btn_select2");
        click(dialog, "img_facebook");
        answerFacebook();
        // After a successful bind, the listener is called and storefacebook.php receives the
        // profile once.
        TestSupport.idleUntil(() -> !results.isEmpty() && server.hits("storefacebook.php") == 1);
        assertEquals("fb-token", server.last("bindfacebook.php").get("Access_token"));
        assertFalse(dialog.isShowing());
        assertEquals("facebook", myCount().getString("loginType", null));
        Map<String, String> profile = server.last("storefacebook.php");
        assertEquals("fb-user", profile.get("id"));
        assertEquals("Fb Player", profile.get("name"));
        assertEquals("fb@example.com", profile.get("email"));

        // auto-login goes through Facebook again, with the same uid and no second profile upload
        open();
        // The third open logs in through Facebook with no click. Its callback equals the first
        // one, so the uid is the same, and bindfacebook.php is called a second time.
        TestSupport.idleUntil(() -> results.size() == 2);
        assertEquals(results.get(0), results.get(1));
        assertEquals(2, server.hits("bindfacebook.php"));
        // The extra idle gives a second profile upload time to appear, and none does.
        TestSupport.idleFor(200);
        assertEquals(1, server.hits("storefacebook.php"));

        // With the server stopped, the auto-login bind fails. The SDK shows network_error, clears
        // the Facebook token and makes no callback, so results stays at 2.
        server.stop();
        open();
        TestSupport.idleUntil(() -> AccessToken.getCurrentAccessToken() == null);
        assertEquals(string("network_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, results.size());
    }

    @Test
    public void openingStoresWhereThePlayerIsAndItsCurrency() {
        // With local and localCurrency switched on, opening the dialog stores ip and localc in
        // MyCount, and GameUtil reads both flags back as true.
        server.settings.put("local", "1");
        server.settings.put("localCurrency", "1");
        open();
        TestSupport.idleUntil(() -> myCount().contains("ip") && myCount().contains("localc"));
        assertTrue(GameUtil.isIpType(activity));
        assertTrue(GameUtil.isLocalCurrency(activity));
        // The region list request carries game id 1618, and the currency request carries isios
        // "0".
        assertEquals("1618", server.last("getlocallist.php").get("gameid"));
        assertEquals("0", server.last("getlocalcurrency.php").get("isios"));
    }
}
