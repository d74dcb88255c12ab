/*
 * Builds every screen's window in onCreate. The subclass's initData runs first and sets the layout
 * flags through the protected setters. A RelativeLayout container then receives the subclass
 * content view and, if visible, either a default ActionBars header or a custom head layout, before
 * initView runs. It also offers a lazily created loading overlay with a frame animation, paused in
 * onStop and resumed in onResume, plus a failure view shown only when the network is down.
 */
package com.jalsaza.universitystrategy.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * @desc 基础activity类
 */
public abstract class BaseLoadActivity extends BaseActivity {

    /**
     * Zero selects the default ActionBars header; a non-zero value is a layout resource inflated
     * as a custom head.
     */
    private int contentLayoutId;
    private View customHeadView;
    protected RelativeLayout contentContainer;
    protected ActionBars actionBars;
    /**
     * True by default, so a header is added unless initData turns it off.
     */
    private boolean actionBarVisible = true;
    /**
     * Enables status bar styling and, with a custom head on API 19 and up, adds the status bar
     * height to the content's top margin.
     */
    protected boolean actionBarEnabled;
    private boolean overLayActionBar;
    private boolean lightMode;
    private FailreView failView;
    private ImageView loadingView;
    private AnimationDrawable animationDrawable;

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so it comes before
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setOverrideExitAniamtion(false);
        // initData runs before any view is built, so flags set there shape this layout; changing
        // them later affects only params made afterwards by createLayoutParams.
        initData();
        contentContainer = new RelativeLayout(this);
        if (actionBarEnabled) {
            StatusBarUtil.applyStatusBar(this, !lightMode);
        }
        // Content is added before the header so the header draws on top; with overLayActionBar
        // true the content gets full-size params with no offset and starts under the header.
        contentContainer.addView(createContentView(), createLayoutParams(overLayActionBar ? false : true));
        if (actionBarVisible) {
            if (contentLayoutId == 0) {
                actionBars = new ActionBars(getApplicationContext());
                // The id lets the content's BELOW rule find this header.
                actionBars.setId(R.id.headview_id);
                if (actionBarEnabled) {
                    actionBars.adjustStatusBarHeight();
                }
                contentContainer.addView(actionBars);
            } else {
                // The custom head is inflated into the container after the content, so it also
                // draws above it.
                customHeadView = View.inflate(getApplicationContext(), contentLayoutId, contentContainer);
            }
        }
        // super is used because this class declares its own abstract setContentView() that returns
        // a layout id.
        super.setContentView(contentContainer);
        // initView runs after the window content is installed, so subclasses can look up their
        // views there.
        initView(savedInstanceState);
    }

    /**
     * 根据是否包含actionbar生成相应的布局参数
     *
     * @param needHeadView
     * @return
     */
    private RelativeLayout.LayoutParams createLayoutParams(boolean needHeadView) {
        // Offsets the view below the header. With the default header it uses a BELOW rule; with a
        // custom head it uses a fixed top margin. For example, if dpToPx(50) gives 150 px and the
        // status bar is 75 px, the margin is 225 px when actionBarEnabled is set on API 19 and up,
        // otherwise 150 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (needHeadView) {
            if (contentLayoutId == 0) {
                params.addRule(RelativeLayout.BELOW, R.id.headview_id);
            } else {
                if (Build.VERSION.SDK_INT > 18 && actionBarEnabled) {
                    params.setMargins(0, AppUtils.dpToPx(50.0F) + AppUtils.getStatusBarHeight(), 0, 0);
                } else {
                    params.setMargins(0, AppUtils.dpToPx(50.0F), 0, 0);
                }
            }
        }
        return params;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 设置headview是否显示
     */
    protected void setActionBarVisible(boolean isVisible) {
        actionBarVisible = isVisible;
    }

    /**
     * 是否启用actionbar
     *
     * @param enabled
     */
    protected void setActionBarEnabled(boolean enabled) {
        this.actionBarEnabled = enabled;
    }

    /**
     * 设置content是否可以覆盖导航栏
     *
     * @param overLay
     */
    public void setOverLayActionBar(boolean overLay) {
        this.overLayActionBar = overLay;
    }

    /**
     * 设置状态栏字体颜色
     *
     * @param lightMode
     */
    public void setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
    }

    /**
     * 自定义headview
     *
     * @param curView
     */
    protected void setContentLayoutId(int curView) {
        this.contentLayoutId = curView;
    }

    public View getCustomHeadView() {
        return customHeadView;
    }

    /**
     * 无网络时展示失败控件
     *
     * @param contentView
     * @param clickListener
     */
    protected void showFailView(ViewGroup contentView, final FailreView.FailClickListener clickListener) {
        // Does nothing while the network is connected; hiding is left to hideFailView.
        if (!AppUtils.isNetworkConnected()) {
            if (failView == null) {
                // The first call adds the view to the given contentView; later calls reuse it even
                // if another container is passed.
                failView = new FailreView(this);
                contentView.addView(failView);
            } else {
                if (!failView.isShowing()) {
                    failView.setVisibility(View.VISIBLE);
                }
            }
            // Only the first listener is kept; later listeners are ignored while one is set.
            if (failView.getOnFailClickListener() == null) {
                failView.setOnFailClickListener(clickListener);
            }
        }
    }

    /**
     * 隐藏失败控件
     */
    protected void hideFailView() {
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取headview
     *
     * @return
     */
    protected ActionBars getActionBars() {
        return actionBars;
    }


    /**
     * 展示加载动画
     */
    private void showLoadingView() {
        // Created once and afterwards only toggled visible.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView = new ImageView(this);
            loadingView.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f5f5f5));
            loadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            loadingView.setImageResource(R.drawable.tip_status_animation);
            // Placed like the default content below the header, regardless of overLayActionBar, so
            // the header stays uncovered.
            contentContainer.addView(loadingView, createLayoutParams(true));
        }
    }

    /**
     * 展示/隐藏加载中视图
     *
     * @param showLoading 是否展示加载中
     */
    public void setLoading(boolean showLoading) {
        if (showLoading) {
            // A loading view that is already visible is left alone, so repeated calls don't
            // restart the animation.
            if (loadingView == null || loadingView.getVisibility() != View.VISIBLE) {
                showLoadingView();
                animationDrawable = (AnimationDrawable) loadingView.getDrawable();
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        } else {
            // The animation is stopped before the view is hidden so it does not keep running out
            // of sight.
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the layout resource id that createContentView inflates as the screen body.
     */
    protected abstract int setContentView();

    public abstract void initView(Bundle savedInstanceState);

    /**
     * Subclasses may override this to supply a view directly, in which case setContentView() is
     * not used.
     */
    public View createContentView() {
        return View.inflate(this, setContentView(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        // Restarts the animation stopped in onStop if the loading view was still showing.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    @Override
    protected void onStop() {
        // The animation is stopped while the screen is not visible and restarted in onResume.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            // Unregister errors are printed so they do not break teardown.
            e.printStackTrace();
        }
    }

    /**
     * 是否正在展示加载中视图
     */
    public boolean isLoading() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }
}
