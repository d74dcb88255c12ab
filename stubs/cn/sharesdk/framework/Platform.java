/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which can't be had here: a share and
 * sign-in platform (QQ, WeChat, Weibo...). None of their apps or servers can be reached here: the
 * client is never valid, nobody is signed in, and share and showUser report an error to the
 * listener at once.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** No platform app can sign in here, so single sign-on has nothing to switch. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isClientValid() {
        return false;
    }

    public boolean isValid() {
        return db.getToken() != null;
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    public void showUser(String account) {
        fail(ACTION_USER_INFOR);
    }

    protected Throwable unavailable() {
        return new IllegalStateException(getName() + " is not available");
    }

    private void fail(int action) {
        if (listener != null) {
            listener.onError(this, action, unavailable());
        }
    }

    /** What a share would carry; no share goes out here, so nothing keeps it. */
    public static class ShareParams {
        public void setText(String text) {
        }

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setImagePath(String imagePath) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImageData(Bitmap imageData) {
        }

        public void setUrl(String url) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }

        public void setShareType(int shareType) {
        }
    }
}
