/*
 * Stores one volatile flag, so a value set on one thread is seen by reads on any other thread.
 */
package com.valrovan.sdk.agent;

/**
 * 安装包状态：首次运行或安装包与上次运行时不同（重新打包）时需要激活
 */
public class SdkAgent {

    private static volatile boolean sRepackage;

    /** 由AndroidUtil.getSourceMd5在安装包MD5变化时设置 */
    public static void setRepackage(boolean repackage) {
        sRepackage = repackage;
    }

    public static boolean isRepackage() {
        return sRepackage;
    }
}
