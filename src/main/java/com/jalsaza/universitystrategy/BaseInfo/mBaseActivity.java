package com.jalsaza.universitystrategy.BaseInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ThirdLoginActivity;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.StatusTip;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.LoadingFailreViewProgrammer;
import com.jalsaza.universitystrategy.widget.SelectSharePopupWindow;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Older version's base activity, on the current BaseActivity2 (transitions, analytics, request and
 * event clean-up): the signed-in user, one Gson, and the share picker that shares the share*
 * fields the screen has set.
 */
public abstract class mBaseActivity extends BaseActivity2 {

    public static Gson gson = RequestManager.getGson();

    protected UserInfoModelNew mUserInfo = SpUtils.getUserInfo();

    protected String shareTitle;
    protected String shareNewAppTitle;
    protected String shareImage;
    protected String shareNotDownADRESS;
    protected int fromType;
    protected int opreateType;

    private StatusTip statusTip;
    private LoadingFailreViewProgrammer failreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The older screens load their pictures with Universal Image Loader, set up once here.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    /** The loading tip over the screen, made on first use (some screens set their content late). */
    public StatusTip getStatusTip() {
        if (statusTip == null) {
            statusTip = new StatusTip(this);
        }
        return statusTip;
    }

    /** The load-failure view over the screen, hidden until a screen shows it. */
    public LoadingFailreViewProgrammer getLoadingFailreView() {
        if (failreView == null) {
            failreView = new LoadingFailreViewProgrammer(this);
            failreView.setVisibility(View.GONE);
            addContentView(failreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return failreView;
    }

    public UserInfoModelNew getUserInfo() {
        mUserInfo = SpUtils.getUserInfo();
        return mUserInfo;
    }

    /** Stores the signed-in user's info and makes it this screen's user. */
    public void initUserInfo(UserInfoModelNew info) {
        SpUtils.saveUserInfo(info);
        mUserInfo = info;
    }

    /** Keeps the "my info" reply (menu, gold-brick entry) for the user centre. */
    public void initUserInfo2(UseMyInfoModel info) {
        new UserInfoStore(this).save(info);
    }

    /** A prompt to sign in: a tap opens the login screen, told which screen asked (source). */
    public PopupWindow getLoginPop(final int source) {
        View view = View.inflate(this, R.layout.popup_login, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        view.findViewById(R.id.tvLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Intent intent = new Intent(mBaseActivity.this, ThirdLoginActivity.class);
                intent.putExtra(ThirdLoginActivity.ThiredLoginSource_Flag, source);
                startActivity(intent);
            }
        });
        return pop;
    }

    /**
     * The picker closes on any tap; a platform tap shares shareTitle, shareNewAppTitle, shareImage
     * and shareNotDownADRESS as they are at that moment.
     */
    public PopupWindow getShareLogin(final Activity activity) {
        final PopupWindow[] pop = new PopupWindow[1];
        pop[0] = new SelectSharePopupWindow(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop[0].dismiss();
                ShareDialog share = new ShareDialog(activity).setTitle(shareTitle).setText(shareNewAppTitle)
                        .setImageUrl(shareImage);
                if (shareNotDownADRESS != null) {
                    share.setShareUrl(shareNotDownADRESS);
                }
                if (activity instanceof IShareListener) {
                    share.setPlatformListener(shareResults((IShareListener) activity));
                }
                switch (v.getId()) {
                    case R.id.share_select_qq:
                        share.shareToQQ();
                        break;
                    case R.id.share_select_qzome:
                        share.shareToQZone();
                        break;
                    case R.id.share_select_sina:
                        share.shareToWeibo();
                        break;
                    case R.id.share_select_wechat:
                        share.shareToWechat();
                        break;
                    case R.id.share_select_wechatm:
                        share.shareToWechatMoments();
                        break;
                }
            }
        });
        return pop[0];
    }

    /** Passes a share's outcome on to the screen (ShareDialog hands it on where it arrives). */
    private static PlatformActionListener shareResults(final IShareListener listener) {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                listener.OnShareComplete(platform);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                listener.OnShareError(platform, throwable == null ? null : throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                listener.OnShareCancel(platform);
            }
        };
    }
}
