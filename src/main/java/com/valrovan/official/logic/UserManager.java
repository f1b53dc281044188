/*
 * Manages logins against the account server and keeps a local JSON list of logged-in users in a
 * preferences file. Guest, password and token login all go through login, which sends the request
 * via task and, on success, moves the returned user to the front of the record list before calling
 * back. task adapts the fusion layer's OkHttpAsyncTask callbacks to this package's IResponse and
 * converts the error type. getInstance sets up InitialManager before the first instance is
 * created.
 */
package com.valrovan.official.logic;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valrovan.official.dao.UuidDaoDbImpl;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.dao.IUuidDao;
import com.valrovan.sdk.dao.UuidDaoPrefImpl;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.oknet.NetRequest;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 用户数据管理器：游客、账号、token登录与注册（账号服务器与融合服务器同一地址列表），
 * 登录记录保存在本机，最近登录的在前
 */
public class UserManager {

    private static final String TAG = "UserManager";

    /** 账号服务器接口 */
    private static final String API_GUEST = "/sdk/account/guest";
    private static final String API_LOGIN = "/sdk/account/login";
    private static final String API_REGISTER = "/sdk/account/register";

    private static final String RECORD_FILE = "ln_login_record";
    private static final String RECORD_KEY = "users";

    private static UserManager sInstance;

    private PreferencesHelper mRecord;
    private Gson mGson = new Gson();

    private UserManager(Context context) {
        mRecord = new PreferencesHelper(context, RECORD_FILE);
    }

    /**
     * The first caller's context is the one kept for the record file; once the instance exists,
     * later contexts are ignored.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (sInstance == null) {
            // 资源与网络提示信息随融合层加载
            InitialManager.getInstance(context);
            sInstance = new UserManager(context);
        }
        return sInstance;
    }

    /**
     * 最近登录的用户，没有登录记录时为null
     */
    public UserBean getLastLoginUser(Context context) {
        List<UserBean> users = findAllUser();
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 游客登录：本机uuid对应的游客账号，服务器没有时为它新建一个
     */
    public void doGuestLogin(Context context, IResponse<UserBean> response) {
        Map<String, String> params = new HashMap<>();
        // The device uuid is the guest's only credential, and null is passed as the password, so a
        // guest keeps whatever password the server returns.
        params.put("uuid", getDeviceUuid(context));
        login(context, API_GUEST, params, null, response);
    }

    public void doLogin(Context context, UserBean user, IResponse<UserBean> response) {
        Map<String, String> params = new HashMap<>();
        params.put("account", user.getAccount());
        params.put("password", user.getPassword());
        // The typed password is passed again so it is kept in the record if the reply leaves it
        // out.
        login(context, API_LOGIN, params, user.getPassword(), response);
    }

    /**
     * token登录：用登录记录里的login_token
     */
    public void doAutoLogin(Context context, UserBean user, IResponse<UserBean> response) {
        Map<String, String> params = new HashMap<>();
        params.put("account", user.getAccount());
        // The token replaces the password in the request, but the stored password is still passed
        // on so the record keeps it.
        params.put("login_token", user.getLogin_token());
        login(context, API_LOGIN, params, user.getPassword(), response);
    }

    public List<UserBean> findAllUser() {
        // A missing key reads as "[]" and yields an empty list; Gson builds an ArrayList here, so
        // callers may add to and remove from the result.
        return mGson.fromJson(mRecord.getString(RECORD_KEY, "[]"), new TypeToken<List<UserBean>>() {
        }.getType());
    }

    /**
     * Removes every record with this account, duplicates included, and rewrites the whole list.
     */
    public void delUser(String account) {
        List<UserBean> users = findAllUser();
        for (Iterator<UserBean> it = users.iterator(); it.hasNext(); ) {
            if (it.next().getAccount().equals(account)) {
                it.remove();
            }
        }
        mRecord.setString(RECORD_KEY, mGson.toJson(users));
    }

    public void doAccountReg(Context context, String account, String password, IResponse<BaseResponse> response) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // Registration only reports the server's BaseResponse; nothing is written to the login
        // records.
        task(context, BaseResponse.class, response).execute(new NetRequest(API_REGISTER, params));
    }

    /**
     * 登录成功后用户记为最近登录；服务器不返回账号的密码时沿用本地的
     */
    private void login(Context context, String api, Map<String, String> params, final String password,
                       final IResponse<UserBean> response) {
        task(context, JsonObject.class, new IResponse<JsonObject>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onComplete(JsonObject t) {
                // The user comes from the reply's data field; if its password is missing or empty,
                // it is filled from the one the caller supplied.
                UserBean user = mGson.fromJson(t.get("data"), UserBean.class);
                if (StringUtils.isEmpty(user.getPassword())) {
                    user.setPassword(password);
                }
                // Deleting first and then re-reading keeps each account once. For example, records
                // [A, B, C] become [A, C] after logging in B, and then [B, A, C], with no limit on
                // the list's length.
                delUser(user.getAccount());
                List<UserBean> users = findAllUser();
                users.add(0, user);
                mRecord.setString(RECORD_KEY, mGson.toJson(users));
                LogUtil.i(TAG, "login: " + user.getAccount());
                response.onComplete(user);
            }

            @Override
            public void onError(ValroVanException e) {
                response.onError(e);
            }
        }).execute(new NetRequest(api, params));
    }

    private <T> OkHttpAsyncTask<T> task(Context context, Class<T> clazz, final IResponse<T> response) {
        // Start and complete pass straight through; errors keep their code and message but become
        // ValroVanException.
        return new OkHttpAsyncTask<>(new com.valrovan.sdk.common.IResponse<T>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onComplete(T t) {
                response.onComplete(t);
            }

            @Override
            public void onError(ValroVanFusionException lnfe) {
                response.onError(new ValroVanException(lnfe.getCode(), lnfe.getMessage()));
            }
        }, clazz, context, true);
    }

    /**
     * 本机uuid：先取SharedPreferences的，没有再取外部存储数据库的（应用数据清除后仍在），都没有则新建
     */
    private String getDeviceUuid(Context context) {
        IUuidDao prefDao = UuidDaoPrefImpl.getInstance(context);
        String uuid = prefDao.getUuid();
        // Sources are checked in order: preferences, then the database, then a new random UUID. A
        // new UUID is saved to the database first and then copied to preferences, so the next call
        // returns early.
        if (StringUtils.isEmpty(uuid)) {
            IUuidDao dbDao = UuidDaoDbImpl.getInstance(context);
            uuid = dbDao.getUuid();
            if (StringUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                dbDao.saveOrUpdateUUid(uuid);
            }
            // A uuid found only in the database is copied into preferences here, so later calls
            // skip the database.
            prefDao.saveOrUpdateUUid(uuid);
        }
        return uuid;
    }
}
