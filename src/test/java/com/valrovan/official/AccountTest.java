/*
 * Exercises the account SDK against a local fusion server: guest, account and token login through
 * LoginPresenter, registration through AccountRegPresenter, OAID lookup through MiitHelper, and
 * the ValroVanPlatform init, login and pay path. The nested View keeps whatever the presenters
 * hand back, and tests wait on its done check, so it must be reset before each call. setUp clears
 * the UserManager and uuid DAO singletons, replaces the shared init result and installs a register
 * listener, so each test starts from fresh values.
 */
package com.valrovan.official;

import static com.beltaren.gp.TestSupport.app;
import static com.beltaren.gp.TestSupport.idleUntil;
import static com.beltaren.gp.TestSupport.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.standin.server.GameServer;
import com.valrovan.ahjx_yuenan.R;
import com.valrovan.official.activity.BindNoticeActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.AccountRegPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.oaid.MiitHelper;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.FusionTestSupport;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.platform.ValroVanPlatform;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.valrovan.sdk.dao.UuidDaoPrefImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private GameServer server;
    private Activity activity;
    /**
     * One View serves both presenter contracts; its fields are volatile so that values set in
     * callbacks are seen by the polling check.
     */
    private final View view = new View();
    /**
     * Collects "account type" lines from the register listener; the list is synchronized because
     * callbacks write it while the test reads it.
     */
    private final List<String> registered = Collections.synchronizedList(new ArrayList<String>());

    /** The caller's login and registration view: keeps what it was handed. */
    static class View implements LoginContract.View, AccountRegContract.View {
        volatile UserBean user;
        volatile String error;
        volatile String regAccount;
        /**
         * agree starts true; the registration test sets it to false to see the terms check refuse.
         */
        boolean agree = true;

        public void onLoginSuccess(UserBean u) {
            user = u;
        }

        public void showError(String msg) {
            error = msg;
        }

        public boolean isAgreeProto() {
            return agree;
        }

        public void regAccountSucc(String userName, String password) {
            regAccount = userName;
        }

        /**
         * True once any of the three outcomes has arrived, so a wait ends on success, error or
         * registration alike.
         */
        boolean done() {
            return user != null || error != null || regAccount != null;
        }

        void reset() {
            user = null;
            error = null;
            regAccount = null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = FusionTestSupport.startFusionServer();
        resetSingleton(UserManager.class, "sInstance");
        resetSingleton(UuidDaoPrefImpl.class, "sInstance");
        resetSingleton(com.valrovan.official.dao.UuidDaoDbImpl.class, "sInstance");
        // A fresh InitResultBean clears flags such as isShowGuestBind that an earlier test may
        // have set.
        ValroVanContext.initResultBean = new ValroVanContext.InitResultBean();
        CallbackHelper.setRegisterListener((account, ext) -> registered.add(account + " " + ext.optString("type")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clears the view first so done waits for this login's outcome; returns null when the login
     * ended in an error.
     */
    private UserBean guestLogin(LoginPresenter presenter) {
        view.reset();
        presenter.doGuestLogin();
        idleUntil(view::done);
        return view.user;
    }

    @Test
    public void guestLoginReportsTheFirstRegistrationOnceAndOpensTheBindNoticeWhenAsked() throws Exception {
        LoginPresenter presenter = new LoginPresenter(activity, view);
        UserBean guest = guestLogin(presenter);
        assertEquals(UserBean.TYPE_GUEST, guest.getType());
        assertFalse(guest.isBind());
        // The first guest login is reported once, with type guest, and no notice opens while
        // isShowGuestBind is false.
        assertEquals(Collections.singletonList(guest.getAccount() + " guest"), registered);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With isShowGuestBind on, the next guest login reuses the same account, is not reported
        // again and starts the bind notice.
        ValroVanContext.initResultBean.isShowGuestBind = true;
        assertEquals(guest.getAccount(), guestLogin(presenter).getAccount());
        assertEquals(1, registered.size());
        Intent notice = shadowOf(activity).getNextStartedActivity();
        // The started intent builds the notice activity, whose texts show the guest's account and
        // password in the formatted strings.
        BindNoticeActivity shown = Robolectric.buildActivity(BindNoticeActivity.class, notice).setup().get();
        assertEquals(app().getString(R.string.ln4_bind_notice_account, guest.getAccount()),
                ((TextView) shown.findViewById(R.id.ln4_bind_notice_account_txt)).getText().toString());
        assertEquals(app().getString(R.string.ln4_bind_notice_password, guest.getPassword()),
                ((TextView) shown.findViewById(R.id.ln4_bind_notice_password_txt)).getText().toString());
        shown.findViewById(R.id.ln4_bind_notice_skip_btn).performClick();
        assertTrue(shown.isFinishing());

        // the account server fails
        MockWebServer failing = new MockWebServer();
        failing.enqueue(new MockResponse().setBody(new JSONObject().put("code", 3001).put("msg", "server busy").toString()));
        failing.start();
        // Pointing the local host entry at the mock routes the next guest login there; its code
        // 3001 reply ends the login with the server's msg as the error.
        HostList.HOSTS.put("local", Collections.singletonList(new HostList.Host("http://127.0.0.1:" + failing.getPort(), 5, "")));
        assertNull(guestLogin(presenter));
        assertEquals("server busy", view.error);
        failing.shutdown();
    }

    @Test
    public void registrationNeedsTheTermsAndAFreeName() {
        AccountRegPresenter presenter = new AccountRegPresenter(activity, view);
        view.agree = false;
        // Without agreement the error is set at once, before any waiting, and no register request
        // reaches the server.
        presenter.regAccount("player1", "secret1");
        assertEquals(app().getString(R.string.ln4_account_regist_protocol_check), view.error);
        assertEquals(0, server.hits("sdk/account/register"));

        view.agree = true;
        view.reset();
        presenter.regAccount("player1", "secret1");
        idleUntil(view::done);
        assertEquals("player1", view.regAccount);

        view.reset();
        // A second registration of the same name is refused by the server, even with a new
        // presenter built on the application context.
        new AccountRegPresenter(app(), view).regAccount("player1", "other12");
        idleUntil(view::done);
        assertEquals("account already exists", view.error);
    }

    @Test
    public void accountAndTokenLoginAreRecordedNewestFirst() {
        new AccountRegPresenter(app(), view).regAccount("player1", "secret1");
        idleUntil(view::done);
        LoginPresenter presenter = new LoginPresenter(app(), view);
        UserBean guest = guestLogin(presenter);

        view.reset();
        // A wrong password comes back as the server's error, not as a login.
        presenter.doLogin(new UserBean("player1", "wrong1"));
        idleUntil(view::done);
        assertEquals("wrong password", view.error);

        view.reset();
        presenter.doLogin(new UserBean("player1", "secret1"));
        idleUntil(view::done);
        assertEquals(UserBean.TYPE_ACCOUNT, view.user.getType());
        // The newest record is player1, with its password kept.
        UserBean last = presenter.getLastUser();
        assertEquals("player1", last.getAccount());
        assertEquals("secret1", last.getPassword());

        // the token login takes the record's token; the record keeps the password
        view.reset();
        presenter.doTokenLogin(last);
        idleUntil(view::done);
        assertEquals(last.getUnion_uid(), view.user.getUnion_uid());
        assertEquals("secret1", presenter.getLastUser().getPassword());

        // Two records remain: player1 newest at index 0, then the guest.
        List<UserBean> records = presenter.getLoginRecord();
        assertEquals(2, records.size());
        assertEquals(guest.getAccount(), records.get(1).getAccount());
        // Removing player1 leaves the guest as both the last user and the only record.
        presenter.removeLoginRecord("player1");
        assertEquals(guest.getAccount(), presenter.getLastUser().getAccount());
        assertEquals(1, presenter.getLoginRecord().size());
    }

    @Test
    public void oaidIsStoredAfterTheServiceAnswersAndALateAnswerIsCoveredAfterOneSecond() {
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        MiitHelper.AppIdsUpdater updater = (support, oaid, ext) -> got.add(support + " " + oaid);
        synchronized (MdidSdkHelper.class) {
            // the service holds its answer: after a second the caller goes on without an OAID
            new MiitHelper(updater).getDeviceIds(app());
            // The main looper is advanced by hand: at 999 ms nothing has been reported, and at
            // 1000 ms the timeout reports support false with an empty OAID, giving "false ".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
            assertTrue(got.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(Collections.singletonList("false "), got);
        }
        // the late answer is stored for the next time, and not handed on twice
        idleUntil(() -> app().getSharedPreferences("oaid", 0).contains("ln_oaid"));
        String oaid = app().getSharedPreferences("oaid", 0).getString("ln_oaid", null);
        assertFalse(oaid.isEmpty());
        // got still holds one entry, so the late answer went only into preferences.
        assertEquals(1, got.size());

        // With an OAID stored, the call reports true and that value right away, before any idling.
        new MiitHelper(updater).getDeviceIds(app());
        assertEquals("true " + oaid, got.get(1));

        // With preferences cleared and the class lock no longer held, the service answers itself
        // and the same OAID is reported.
        app().getSharedPreferences("oaid", 0).edit().clear().commit();
        got.clear();
        new MiitHelper(updater).getDeviceIds(app());
        idleUntil(() -> !got.isEmpty());
        assertEquals("true " + oaid, got.get(0));
    }

    @Test
    public void valroVanPlatformInitsThenLogsInAGuestThenItsTokenThroughTheFusionLogin() throws Exception {
        // The server's account_show_guest_bind of 1 is what sets isShowGuestBind during init, as
        // checked below.
        server.settings.put("account_show_guest_bind", "1");
        List<String> game = Collections.synchronizedList(new ArrayList<String>());
        CallbackHandler.setLoginListener(new CallbackHandler.OnLoginListener() {
            public void onLoginSuccess(String uid, String token) {
                game.add(uid);
            }

            public void onLoginFailure(int code, String msg) {
                game.add(code + " " + msg);
            }

            public void onLogoutSuccess() {
            }
        });
        ValroVanPlatform platform = new ValroVanPlatform();
        // A one-element array lets the lambda set the flag.
        boolean[] inited = new boolean[1];
        platform.init(activity, null, () -> inited[0] = true);
        idleUntil(() -> inited[0]);
        assertTrue(ValroVanContext.initResultBean.isShowGuestBind);
        assertFalse(ValroVanContext.initResultBean.isShowAccountBind);

        platform.login(activity);
        idleUntil(() -> game.size() == 1);
        UserBean guest = UserManager.getInstance(app()).getLastLoginUser(app());
        // The game receives the uid as "1001_" followed by the stored guest's union uid.
        assertEquals("1001_" + guest.getUnion_uid(), game.get(0));
        assertEquals(BindNoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The second login uses the stored guest's token through the account login endpoint; the
        // guest endpoint is still hit only once.
        platform.login(activity);
        idleUntil(() -> game.size() == 2);
        assertEquals(game.get(0), game.get(1));
        assertEquals(guest.getLogin_token(), server.last("sdk/account/login").get("login_token"));
        assertEquals(1, server.hits("sdk/account/guest"));

        // the record's token is no longer the server's: the refusal reaches the game
        String key = "account/" + guest.getAccount();
        // Replacing login_token in the server's stored account makes the saved token stop
        // matching.
        server.settings.put(key, new JSONObject(server.settings.get(key)).put("login_token", "other").toString());
        platform.login(activity);
        idleUntil(() -> game.size() == 3);
        assertEquals("-202 login expired", game.get(2));

        // no payment channel: the order is refused
        Map<String, String> order = new HashMap<>();
        order.put("amount", "100");
        order.put("product_id", "gem100");
        String[] charge = new String[1];
        platform.pay(activity, order, (code, msg) -> charge[0] = code + " " + msg);
        idleUntil(() -> charge[0] != null);
        // The refusal carries code -203 and the no-payment string.
        assertEquals("-203 " + app().getString(R.string.lnfusion_no_payment), charge[0]);
    }
}
