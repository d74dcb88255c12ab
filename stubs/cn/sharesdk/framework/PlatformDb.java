/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), which can't be had here: the account a
 * platform signed in. No platform can sign anyone in here, so it stays empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String token;
    private long expiresTime;
    private String userName;
    private String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void removeAccount() {
        userId = null;
        token = null;
        expiresTime = 0;
        userName = null;
        userIcon = null;
    }
}
