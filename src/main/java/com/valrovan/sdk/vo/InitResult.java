/*
 * Turns the init reply into the values the SDK uses, with defaults for missing data.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.util.StringUtils;

/**
 * 初始化结果
 */
public class InitResult {

    /** 游戏名称，服务器没有给出时为默认名称 */
    public String appName;

    /** 全局公告，没有时为空 */
    public String notice;

    public static InitResult parse(InitResponse response) {
        InitResult result = new InitResult();
        InitResponse.Data data = response.data;
        // A null data block or an empty app_name gives DEFAULT_APPNAME; a null notice becomes an
        // empty string.
        result.appName = data == null || StringUtils.isEmpty(data.app_name) ? Constant.Message.DEFAULT_APPNAME : data.app_name;
        result.notice = data == null || data.notice == null ? "" : data.notice;
        return result;
    }
}
