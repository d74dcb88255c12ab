/*
 * Signs the user in either with an account and password or through QQ, WeChat or Weibo via
 * ShareSDK, then saves the returned user and moves on. Platform authorization reports back through
 * the PlatformActionListener callbacks, which post the platform's PlatformDb to the
 * ActivityHandler. onMessage then calls loginWithPlatform, which sends the token and identity to
 * the server. Both paths end in handleLoginResponse, which stores user data, starts chat login and
 * calls navigateAfterLogin. loginType, unionId and sharePlatform are set on a platform click and
 * read later in those callbacks, and hideLoadingOnResume decides whether the overlay is cleared
 * when the screen comes back.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.LoginResponseModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.ServerApiManager;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.chat.ChatHelper;

import java.util.HashMap;

public class ThirdLoginActivity extends BaseLoadActivity implements View.OnClickListener, PlatformActionListener{

    /**
     * The platform chosen on the last click. onError and onCancel call removeAccount on it so the
     * next attempt authorizes again.
     */
    private Platform sharePlatform=null;
    /**
     * Sent as "opentype". It is 1 for QQ, 2 for WeChat, and the literal 3 set in the Weibo branch;
     * it stays 0 until a platform button is clicked.
     */
    private int loginType=0;
    private int typeWeChat = 2;
    private int typeQQ = 1;
    /**
     * Message codes that onMessage switches on.
     */
    private int msgLoginSuccess = 0;
    private int msgLoginError = 1;
    /**
     * WeChat's "unionid" from onComplete. When present it is sent as openid in place of the
     * platform user id.
     */
    private String unionId;
    /** Extra naming the screen the older version opened this login from, and that value for its "mine" tab. */
    public static String ThiredLoginSource_Flag = "ThiredLoginSource_Flag";
    public static int ThiredLoginSource_MyIndexLogin = 1;

    /**
     * Set true for platform logins and in onRestart, so returning from the platform's app hides
     * the overlay in onResume. Password login sets it false so its overlay stays up while the
     * request runs.
     */
    private boolean hideLoadingOnResume;

    private EditText accountInput;
    private EditText pswInput;

    private HttpUtils httpUtils;
    private BaseActivity.ActivityHandler handler;
    /**
     * Read from the "isPush" extra. It decides between finishing and opening MainActivity, and it
     * is passed on to the profile edit screen.
     */
    private boolean fromPush;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setOverLayActionBar(true);
        setLightMode(true);
        // The registration lets onEvent receive the "finishLogin" tag posted after a successful
        // login.
        EventBus.getDefault().register(this);
        fromPush = getIntent().getBooleanExtra("isPush",false);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_thirdlogin;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        accountInput = (EditText) findViewById(R.id.etAccount);
        pswInput = (EditText) findViewById(R.id.etPsw);
        findViewById(R.id.ivClearInputAccount).setOnClickListener(this);
        findViewById(R.id.ivClearInputPsw).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvForget).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llWeixin).setOnClickListener(this);
        findViewById(R.id.llWeibo).setOnClickListener(this);

        initTitleAndAccount();
    }
    private void initTitleAndAccount() {
        httpUtils = HttpUtils.getInstance();
        actionBars.setBackgroundColor(Color.TRANSPARENT);
        actionBars.setTitle("登录高考帮").setTextColor(Color.WHITE);
        actionBars.setLineVisible(false);
        actionBars.setLeftImage(R.drawable.ic_back_white, this);
        // Pre-fills the account and password that handleLoginResponse saved through
        // saveLoginAccount after an earlier login.
        Count count = SpUtils.getCountInfo();
        if(count!=null){
            accountInput.setText(count.account);
            pswInput.setText(count.psw);
        }
        // onComplete and onError post to this handler, so a platform login can only start after
        // initView has run.
        handler = new BaseActivity.ActivityHandler(this);
    }
  
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // msg.obj is the PlatformDb that onComplete attached. A null obj, or any exception while
        // sending, shows the generic login error.
        if(msg.what==msgLoginSuccess){
            try{
                if(msg.obj!=null){
                    loginWithPlatform((PlatformDb)msg.obj);
                }else{
                    CommonUtils.showErrorTip(ThirdLoginActivity.this,R.string.info_login_error);
                }
            }catch(Exception e){
                e.printStackTrace();
                CommonUtils.showErrorTip(ThirdLoginActivity.this,R.string.info_login_error);
            }
        }else if(msg.what==msgLoginError){
        	setLoading(false);
            CommonUtils.showErrorTip(ThirdLoginActivity.this,R.string.info_login_error1);
        }
    }

    private void loginWithPlatform(PlatformDb db) {
        HashMap<String,String> map = new HashMap<>();
        // Concatenating with "" turns a null token or user id into the text "null" instead of
        // failing.
        map.put("opentoken", db.getToken() + "");
        map.put("opentotime", db.getExpiresTime() + "");
        map.put("opentype", loginType+"");
        
        map.put("openuname", db.getUserName());
        // QQ avatars go through toLargeThumb; the other platforms send the icon URL unchanged.
        if(loginType==typeQQ){
        	map.put("openpic", AppUtils.toLargeThumb(db.getUserIcon()));
        }else{
        	map.put("openpic", db.getUserIcon());
        }
        if(loginType==typeWeChat && !TextUtils.isEmpty(unionId)){
        	map.put("openid",unionId);
        }else{
        	map.put("openid", db.getUserId() + "");
        }

        String url = AppConstants.THIRD_LOGIN_URL;
        httpUtils.post(url, map, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                handleLoginResponse(result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.showErrorTip(ThirdLoginActivity.this,R.string.connect_server_fail);
            }
        }).setTag(toString());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.ivClearInputAccount:
                accountInput.setText("");
                break;
            case R.id.ivClearInputPsw:
                pswInput.setText("");
                break;
            case R.id.tvLogin:
                CommonUtils.hideKeyboard(getCurrentFocus());
                hideLoadingOnResume=false;
                // When validation fails, break leaves before the overlay is shown or any request
                // is made.
                if(!CommonUtils.validateLogin(this, accountInput.getText().toString(), pswInput.getText().toString())){
                    break;
                }
                setLoading(true);
                String url = AppConstants.LOGIN_URL;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", accountInput.getText().toString());
                params.put("password", pswInput.getText().toString());
                httpUtils.post(url, params, new ResponseListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        CommonUtils.showErrorTip(ThirdLoginActivity.this, R.string.connect_server_fail);
                        setLoading(false);
                    }

                    @Override
                    public void onResponse(String result) {
                        handleLoginResponse(result);
                    }
                }).setTag(toString());
                break;
            case R.id.tvForget:
                startActivity(new Intent(this, UserForgetPswActivity.class));
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, UserRegisterActivity.class));
                break;
            case R.id.llQQ:
                hideLoadingOnResume=true;
                loginType=typeQQ;
                // The SDK is initialized on each click, before getPlatform is called.
                ShareSDK.initSDK(GKApplication.getInstance());
                sharePlatform = ShareSDK.getPlatform(this,QQ.NAME);
                // With no installed client a tip is shown and the overlay never appears, so
                // nothing needs to be cleared.
                if(!sharePlatform.isClientValid()){
                    CommonUtils.showErrorTip(this, "请先安装腾讯QQ");
                    break;
                }
                setLoading(true);
                sharePlatform.setPlatformActionListener(this);
                sharePlatform.showUser(null);
                break;
            case R.id.llWeixin:
                hideLoadingOnResume=true;
                ShareSDK.initSDK(GKApplication.getInstance());
                loginType = typeWeChat;
                sharePlatform = ShareSDK.getPlatform(this, Wechat.NAME);
                if(!sharePlatform.isClientValid()){
                    CommonUtils.showErrorTip(this, "请先安装微信");
                    break;
                }
                setLoading(true);
                sharePlatform.setPlatformActionListener(this);
                sharePlatform.showUser(null);
                break;
            case R.id.llWeibo:
                hideLoadingOnResume=true;
                // Weibo uses the literal 3, which goes to the server as its opentype.
                loginType=3;
                ShareSDK.initSDK(GKApplication.getInstance());
                sharePlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                if(!sharePlatform.isClientValid()){
                    CommonUtils.showErrorTip(this, "请先安装新浪微博");
                    break;
                }
                setLoading(true);
                sharePlatform.setPlatformActionListener(this);
                sharePlatform.showUser(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the user comes back from another activity, such as the platform's
        // app, so the following onResume clears the overlay.
        hideLoadingOnResume=true;
    }

    private void handleLoginResponse(String result) {
        LoginResponseModel
                loginResponseModel = HttpUtils.fromJson(result, LoginResponseModel.class);
        if(loginResponseModel == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            setLoading(false);
            return;
        }
        // A state of "0" shows errmsg. Any other state continues only when res is present;
        // otherwise nothing further happens here.
        if (!"0".equals(loginResponseModel.state)) {
            if (loginResponseModel.res != null) {
                SpUtils.saveUserInfo(loginResponseModel.res);
                // The task notice appears only when the first ext_1 entry is non-null and has
                // show_task "1". Its task_process value is passed along with the fixed arguments 2
                // and 5.
                if (!AppUtils.isCollectionEmpty(loginResponseModel.ext_1) && loginResponseModel.ext_1.get(0) != null) {
                    if ("1".equals(loginResponseModel.ext_1.get(0).show_task)) {
                        CommonUtils.showTaskFinishNotice(this, 2, 5, loginResponseModel.ext_1.get(0).task_process);
                    }
                }
                String acoountStr = accountInput.getText().toString();
                String psw = pswInput.getText().toString();

                // Saves whatever both fields hold when neither is empty, whichever login path
                // succeeded.
                if (!TextUtils.isEmpty(acoountStr) && !TextUtils.isEmpty(psw)) {
                    SpUtils.saveLoginAccount(acoountStr, psw);
                }
                // Failures in the client id upload or in chat login are only logged. finally
                // clears the overlay, so navigation still follows.
                try {
                    AppUtils.uploadClientIdFromPrefs();
                    if (!TextUtils.isEmpty(loginResponseModel.res.user_id)) {
                        ChatHelper.registerAndLogin(loginResponseModel.res);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                finally {
                    setLoading(false);
                }

                navigateAfterLogin(loginResponseModel);
            }
        } else {
            CommonUtils.showErrorTip(this, loginResponseModel.errmsg);
            setLoading(false);
        }
    }

    private void navigateAfterLogin(LoginResponseModel loginResponseModel) {
        // An is_complete of "0" fetches messages and continues. Any other value sends the user to
        // UserEditInfoActivity to finish the profile, passing the user id, type and push flag.
        if("0".equals(loginResponseModel.res.is_complete)){
            ServerApiManager.getInstance().fetchMessages(loginResponseModel.res.user_id);
            if (!fromPush) {
                startActivity(new Intent(this, MainActivity.class));
                // The 600 ms delayed "finishLogin" event reaches onEvent, which finishes this
                // screen after MainActivity has been started.
                AppUtils.delayedPostEvent("finishLogin", 600);
            } else {
                finish();
            }
        }else{
            Intent i=new Intent(this,UserEditInfoActivity.class);
            i.putExtra("flag", "three");//第三方登录标志
            i.putExtra("user_id", loginResponseModel.res.user_id);
            i.putExtra("type", loginResponseModel.res.type);
            i.putExtra("isPush", fromPush);
            startActivity(i);
        }
    }

    @Override
    public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
        if(platform==null){
            CommonUtils.showErrorTip(this, R.string.thirdlogin_error_string);
            return;
        }
        //判断第三方平台是否验证成功
        if(platform.isValid() && platform.getDb().getUserId() != null) {
        	if(loginType==typeWeChat && arg2!=null && arg2.get("unionid")!=null){
        		unionId=arg2.get("unionid").toString();
        	}
            // The callback may arrive on a thread with no Looper, so one is prepared before the
            // work is handed to the activity's handler.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            handler.sendMessage(Message.obtain(handler, msgLoginSuccess, platform.getDb()));
        }
    }

    @Override
    public void onError(Platform platform, int arg1, Throwable throwable) {
    	 setLoading(false);
    	if(sharePlatform!=null){
    		sharePlatform.removeAccount();
    	}
    	CommonUtils.showErrorTip(ThirdLoginActivity.this,R.string.thirdlogin_error_string);
        // A missing WeChat client also sends msgLoginError, which clears the overlay again and
        // shows a second tip.
        if(loginType==typeWeChat && throwable instanceof  WechatClientNotExistException){
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }  
            handler.sendEmptyMessage(msgLoginError);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(hideLoadingOnResume){
            setLoading(false);
        }
    }

    @Override
    public void onCancel(Platform platform, int arg1) {
    	if(sharePlatform!=null){
    		sharePlatform.removeAccount();
    	}
        setLoading(false);
        CommonUtils.showErrorTip(ThirdLoginActivity.this,R.string.thirdlogin_cancel_string);
    }

    /**
     * EventBus delivers posted String events to this onEvent method. The tag "finishLogin" closes
     * the screen.
     */
    public void onEvent(String tag) {
        if ("finishLogin".equals(tag)) {
            finish();
        }
    }

    @Keep
    public static class Count {
        String account;
        String psw;
    }

}
