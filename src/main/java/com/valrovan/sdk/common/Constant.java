/*
 * Holds SDK-wide settings: server API paths with host selection, user-facing message strings, and
 * names used for stored data. The Message strings and SDK_VERSION stay null until Message.init
 * runs. init reads resources through ResourcesUtil, so ResourcesUtil must be ready first.
 * Api.getHosts picks a server list from HostList using the region key in FusionSdkContext.host.
 */
package com.valrovan.sdk.common;

import android.content.res.Resources;

import com.valrovan.sdk.util.ResourcesUtil;

import java.util.List;

public class Constant {

    /**
     * Not final and null when the class loads; Message.init sets it from the lnfusion_version
     * string.
     */
    public static String SDK_VERSION;

    public static boolean DEBUG = true;

    /**
     * The path constants begin with a slash and hold no host part; getHosts supplies the list of
     * servers.
     */
    public static final class Api {
        /**
         * 获取服务器地址列表
         *
         * @return 当前host对应的地址列表，没有则返回默认列表
         */


        public static List<HostList.Host> getHosts() {
            // A key that is missing from the map, including null, falls back to the cn list. For
            // example, zh-tw returns its three-entry list, while an unknown value returns the four
            // cn entries.
            if (HostList.HOSTS.containsKey(FusionSdkContext.host)) {
                return HostList.HOSTS.get(FusionSdkContext.host);
            }

            return HostList.getDefault();
        }

        /**
         * 获取服务器激活接口
         */
        public static final String ACTIVATE = "/sdk/app/logo";

        /**
         * 获取服务器响应的跳转Url
         */
        public static final String REDIRECT_URL = "/sdk/user/redirect";

        /**
         * 游戏初始化接口
         */
        public static final String INIT = "/sdk/app/initialize";
        /**
         * 登入接口
         */
        public static final String LOGIN = "/sdk/user/login";


        /**
         * 下单接口
         */
        public static final String ORDER = "/sdk/pay/request";

        /**
         * 登入验证接口
         */
        public static final String CHECK_LOGIN = "/sdk/user/check";
        /**
         * 充值验证接口
         */
        public static final String CHECK_PAY = "/sdk/pay/check";
        /**检查版本号*/
        public static final String CHECK_UPDATE = "/sdk/check/update";

        /**检查版本号*/
        public static final String CHECK_UPDATE_COMPAT = "/sdk/check/compatupdate";

        /**检查版本号*/
        public static final String CHECK_UPDATE_DIFF = "/sdk/check/diff";

        /**
         * 角色信息采集接口
         */
        public static final String COLLECT_ROLE = "/sdk/role/collect";

        /**
         * 提交BUG接口
         */
        public static final String REPORT_BUG = "/sdk/report/bug";

        public static final String ONLINE_UPLOAD = "/sdk/user/online";

        /**
         * google Pay消耗接口
         */
        public static final String GOOGLE_PAY_CONSUME = "/sdk/google/notify";
        /**
         * 校验扫码登录二维码
         */
        public static final String VERIFY_QRCODE = "/pc/user/checkQrcode";

        /**
         * YSDK支付通知接口
         */
        public static final String YSDK_PAY_NOTIFY = "/sdk/ysdk/notify";

    }

    /**
     * Localized message strings loaded by init. They are plain public static fields, so any read
     * before init gets null.
     */
    public static final class Message {

        /**
         * Set by init and used by lookupString. Calling lookupString before init would throw a
         * NullPointerException on this field.
         */
        private static Resources resources;



        public static String ORDER_FAIL;

        public static String UPDATE_PATCHING;
        public static String UPDATE_PATCH_FAIL;

        public static String AUTO_LOGIN_FAIL;

        public static String NO_PAYMENT;

        /*-- HTTP请求异常错误信息 --*/
        /**
         * HTTP错误（请求无服务器响应或服务器出现错误）
         */
        public static String HTTP_ERROR ;
        /**
         * HTTP解析错误（服务器响应结果错误）
         */
        public static String HTTP_PARSE_ERROR ;
        /**
         * HTTP取消（用户取消访问）
         */
        public static String HTTP_CANCEL ;
        /**
         * HTTP请求JSON解析错误
         */
        public static String HTTP_JSON_ERROR ;
        /**
         * HTTP请求未知错误
         */
        public static String HTTP_UNKNOW_ERROR ;
        /**
         * HTTP下载错误
         */
        public static String HTTP_DOWNLOAD_ERROR ;
        /**
         * HTTP状态错误
         */
        public static String HTTP_STATUS_ERROR ;
        /**
         * HTTP连接超时错误
         */
        public static String HTTP_CONNECT_ERROR ;
        /**
         * HTTP服务器错误
         */
        public static String HTTP_SERVER_ERROR ;

        /**
         * HTTP错误提示标题
         */
        public static String HTTP_TIPS_TITLE ;
        /**
         * HTTP提示主要消息
         */
        public static String HTTP_TIPS_MESSAGE ;
        /**
         * HTTP提示重试按钮
         */
        public static String HTTP_TIPS_RETRY ;
        /**
         * HTTP提示取消按钮
         */
        public static String HTTP_TIPS_CANCEL ;

        /*-- 安全类异常信息 --*/
        /**
         * 获取AES加密对象为null
         */
        public static String MCRYPT_NULL_ERROR ;
        /**
         * AES加密参数错误
         */
        public static String MCRYPT_ENCRYPT_ERROR ;
        /**
         * AES解密异常
         */
        public static String MCRYPT_DECRYPT_ERROR ;
        /**
         * 检测更新失败
         */
        public static String UPDATE_CHECK_FAIL ;
        /**
         * Filled by init from the lnfusion_update_verify_fail, lnfusion_not_init,
         * lnfusion_platform_* and lnfusion_default_appname strings.
         */
        public static String UPDATE_VERIFY_FAIL ;
        public static String NOT_INIT;
        public static String PLATFORM_INIT_FAIL ;
        public static String PLATFORM_LOGIN_FAIL ;
        public static String PLATFORM_PAY_FAIL ;
        public static String DEFAULT_APPNAME ;
        /**
         * 强制更新提示语
         */
        public static String FORCE_UPDATE ;
        /**
         * 全局公告
         */
        public static String GLOBAL_NOTICE ;

        public static String PAY_REQUEST_FAIL ;

        /**
         * 初始化没有AppSecret
         */
        public static String INIT_NO_APPSECRET ;
        /**
         * 初始化没有AppSecretTips
         */
        public static String INIT_NO_APPSECRET_TIPS ;
        /**
         * 初始化没有AppId
         */
        public static String INIT_NO_APPID ;
        /**
         * 初始化没有AppIdTips
         */
        public static String INIT_NO_APPID_TIPS ;
        /**
         * 初始化缺少广告
         */
        public static String INIT_NO_AD ;
        /**
         * 初始化缺少广告Tips
         */
        public static String INIT_NO_AD_TIPS ;
        /**
         * 初始化缺少广告版本号
         */
        public static String INIT_NO_ADVERSION ;
        /**
         * 初始化缺少广告版本号Tips
         */
        public static String INIT_NO_ADVERSION_TIPS ;

        /**
         * Must run after ResourcesUtil is set up and before any Message field or SDK_VERSION is
         * read. Calling it again reloads every value from the current resources.
         */
        public static void init(){
            resources = ResourcesUtil.get().getResources();
            // SDK_VERSION belongs to the outer class but is filled here, so the version is unknown
            // until the messages are loaded.
            Constant.SDK_VERSION = lookupString("lnfusion_version");
            ORDER_FAIL = lookupString("lnfusion_order_fail");
            NOT_INIT = lookupString("lnfusion_not_init");
            PLATFORM_INIT_FAIL = lookupString("lnfusion_platform_init_fail");
            PLATFORM_LOGIN_FAIL = lookupString("lnfusion_platform_login_fail");
            PLATFORM_PAY_FAIL = lookupString("lnfusion_platform_pay_fail");
            DEFAULT_APPNAME = lookupString("lnfusion_default_appname");
            UPDATE_CHECK_FAIL = lookupString("lnfusion_update_check_fail");
            UPDATE_VERIFY_FAIL = lookupString("lnfusion_update_verify_fail");
            UPDATE_PATCHING = lookupString("lnfusion_update_patching");
            UPDATE_PATCH_FAIL = lookupString("lnfusion_update_patch_fail");
            INIT_NO_APPSECRET = lookupString("lnfusion_init_no_appsecret");
            INIT_NO_APPSECRET_TIPS = lookupString("lnfusion_init_no_appsecret_tips");
            INIT_NO_APPID = lookupString("lnfusion_init_no_appid");
            INIT_NO_APPID_TIPS = lookupString("lnfusion_init_no_appid_tips");
            INIT_NO_AD = lookupString( "lnfusion_init_no_ad");
            INIT_NO_AD_TIPS = lookupString( "lnfusion_init_no_ad_tips");
            INIT_NO_ADVERSION = lookupString("lnfusion_init_no_adversion");
            INIT_NO_ADVERSION_TIPS = lookupString("lnfusion_init_no_adversion_tips");
            FORCE_UPDATE = lookupString("lnfusion_force_update");
            GLOBAL_NOTICE = lookupString("lnfusion_global_notice");
            PAY_REQUEST_FAIL = lookupString("lnfusion_pay_request_fail");
            AUTO_LOGIN_FAIL = lookupString("lnfusion_auto_login_fail");
            NO_PAYMENT = lookupString("lnfusion_no_payment");

            // The HTTP and encryption messages use lnsdk_ resource names, while the group above
            // uses lnfusion_ names.
            HTTP_ERROR = lookupString("lnsdk_http_error") ;
            HTTP_PARSE_ERROR = lookupString("lnsdk_http_parse_error") ;
            HTTP_CANCEL = lookupString("lnsdk_http_cancel") ;
            HTTP_JSON_ERROR = lookupString("lnsdk_http_json_error") ;
            HTTP_UNKNOW_ERROR = lookupString("lnsdk_http_unknow_error") ;
            HTTP_DOWNLOAD_ERROR = lookupString("lnsdk_http_download_error") ;
            HTTP_STATUS_ERROR = lookupString("lnsdk_http_status_error") ;
            HTTP_CONNECT_ERROR = lookupString("lnsdk_http_connect_error") ;
            HTTP_SERVER_ERROR = lookupString("lnsdk_http_server_error") ;
            HTTP_TIPS_TITLE = lookupString("lnsdk_http_tips_title") ;
            HTTP_TIPS_MESSAGE = lookupString("lnsdk_http_tips_message") ;
            HTTP_TIPS_RETRY = lookupString("lnsdk_http_tips_retry") ;
            HTTP_TIPS_CANCEL = lookupString("lnsdk_http_tips_cancel") ;
            MCRYPT_NULL_ERROR = lookupString("lnsdk_mcrypt_null_error") ;
            MCRYPT_ENCRYPT_ERROR = lookupString("lnsdk_mcrypt_encrypt_error") ;
            MCRYPT_DECRYPT_ERROR = lookupString("lnsdk_mcrypt_decrypt_error") ;
        }

        /**
         * Works in two steps: ResourcesUtil turns the name into a resource ID, then the cached
         * Resources turns that ID into text.
         */
        private static String lookupString(String id){
            return resources.getString(ResourcesUtil.get().getString(id));
        }
    }


    /**
     * DBHelper builds its folder and file names from its own literals, so changing DATA_BASE or
     * CACHE_FOLDER here does not move the database.
     */
    public static final class Persistence {

        /**
         * SharedPreference中报错记录的文件名称
         */
        public static final String PREFERENCE_ERROR_FILE = "fusion_error_log";
        /**
         * SharedPreference中报错记录的KEY
         */
        public static final String PREFERENCE_ERROR_KEY = "fusion_error_msg";
        /**
         * *SharedPreference中时间部分数据的文件名称
         */
        public static final String PREFERENCE_TIME_RECORD_FILE = "time_record";

        /**
         * SharedPreference中保存的数据
         */
        public static final String DATA_PREFERENCE_DEVICE_ID = "deviceId";

        /**
         * SharedPreference中保存的UUId的key
         */
        public static final String DATA_PREFERENCE_DEVICE_ID_KEY = "fusion_ln_uuid";
        /**
         * 数据库名称
         */
        public static final String DATA_BASE = "valrovan.db";

        /**
         * 缓存文件夹
         */
        public static final String CACHE_FOLDER = "valrovan";

    }
}
