package com.valrovan.sdk.common;

import com.valrovan.sdk.vo.InitResult;

/**
 * 融合SDK的全局配置与状态，由游戏在初始化前设置
 */
public class FusionSdkContext {

    /** 融合后台分配的AppKey（签名用） */
    public static String fusionAppKey;

    /** 融合后台分配的AppId */
    public static String fusionAppId;

    /** 融合版本号 */
    public static String fusionVer;

    /** 广告版本号 */
    public static String fusionAdVer;

    /** 服务器地址列表的名称，见HostList.HOSTS */
    public static String host;

    /** 初始化结果，初始化成功后才有值 */
    public static InitResult initResult;
}
