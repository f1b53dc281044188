/*
 * Plain data holder that Gson fills from server replies and writes back to the login record, so
 * field names such as union_uid and is_bind must stay as they are to match the stored JSON.
 */
package com.valrovan.official.vo;

/**
 * 账号服务器返回的用户，也是保存在本地的登录记录
 */
public class UserBean {

    /** 游客 */
    public static final int TYPE_GUEST = 12;
    /** 账号 */
    public static final int TYPE_ACCOUNT = 11;

    private String account;
    private String password;
    private String union_uid;
    private String login_token;
    private boolean is_bind;
    private int type;

    public UserBean() {
    }

    public UserBean(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The only setter; UserManager uses it to fill in a password the server left out.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getUnion_uid() {
        return union_uid;
    }

    public String getLogin_token() {
        return login_token;
    }

    public boolean isBind() {
        return is_bind;
    }

    public int getType() {
        return type;
    }
}
