/*
 * Sends share requests through ShareSDK to five targets: SinaWeibo, QQ, QZone, Wechat and
 * WechatMoments. Each method builds the platform, clears its stored account, attaches the caller's
 * PlatformActionListener, fills that platform's ShareParams and calls share; the outcome then
 * reaches the caller through the listener. When imageUrl is empty, each method uses a bundled
 * image instead. All methods but doWeChatMShare first check isClientValid and only show a toast
 * when the app is not installed.
 */
package com.jalsaza.universitystrategy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.widget.ToastUtil;

public class ShareSDKUtil
{
	
	public void doSinaShare(Context context, PlatformActionListener paListener, String text, String imageUrl, String url)
    {
		Platform weibo = new SinaWeibo(context);
		// Clears the platform's stored account data before each share.
		weibo.getDb().removeAccount();
		weibo.setPlatformActionListener(paListener);
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		// The link has no separate field here, so it is appended to the text after a space.
		sp.setText(text+" "+url);
		if(TextUtils.isEmpty(imageUrl))
		{
			// Local icon file path supplied by Utility; used only when no image URL is given.
			sp.setImagePath(Utility.getIconPicPath("iconpic.png"));
		}
		else
		{
			sp.setImageUrl(imageUrl);
		}
		weibo.SSOSetting(false);
		// When the client is missing, only a toast appears and the listener receives no callback.
		if(!weibo.isClientValid())
		{
			ToastUtil.show(context, "请先安装新浪微博", 1000);
		}
		else
		{
			weibo.share(sp);
		}
    }
    
    public void doQQShare(Context context, PlatformActionListener paListener, String title, String titleUrl, String text, String imageUrl, String url)
    {
    	Platform qq = new QQ(context);
    	qq.getDb().removeAccount();
    	qq.setPlatformActionListener(paListener);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		if(TextUtils.isEmpty(imageUrl))
		{
			sp.setImagePath(Utility.getIconPicPath("iconpic.png"));
		}
		else
		{
			sp.setImageUrl(imageUrl);
		}
		// Unlike the Weibo request, QQ takes the link in its own field and the title link
		// separately.
		sp.setUrl(url);
		qq.SSOSetting(false);
		if(!qq.isClientValid())
		{
			ToastUtil.show(context, "请先安装腾讯QQ", 1000);
		}
		else
		{
			qq.share(sp);
		}
    }
    
    public void doQZoneShare(Context context, PlatformActionListener paListener, String title, String titleUrl, String text, String imageUrl, String imagePath, String site, String siteUrl)
    {
    	Platform qzone = new QZone(context);
		qzone.getDb().removeAccount();
		qzone.setPlatformActionListener(paListener);
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		if(TextUtils.isEmpty(imageUrl))
		{
			sp.setImagePath(Utility.getIconPicPath("iconpic.png"));
		}
		else
		{
			sp.setImageUrl(imageUrl);
		}
		// QZone also carries a site name and site URL alongside the title link.
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		qzone.SSOSetting(true);
		if(!qzone.isClientValid())
		{
			ToastUtil.show(context, "请先安装QQ空间", 1000);
		}
		else
		{
			qzone.share(sp);
		}
    }
    
    public void doWeChatShare(Context context, PlatformActionListener paListener, int shareType, String title, String text, String imagePath, String imageUrl, String url)
    {
    	Platform wechat = new Wechat(context);
    	wechat.getDb().removeAccount();
    	wechat.setPlatformActionListener(paListener);
    	Wechat.ShareParams sp = new Wechat.ShareParams();
    	// shareType is passed through unchanged, so the caller picks the ShareSDK share type
    	// constant.
    	sp.setShareType(shareType);
    	sp.setTitle(title);
    	sp.setText(text);
    	if(TextUtils.isEmpty(imageUrl))
    	{
    		// Wechat falls back to the launcher icon decoded as a Bitmap, not to the icon file
    		// path used by the other targets.
    		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    		sp.setImageData(bitmap);
    	}
    	else
    	{
    		sp.setImageUrl(imageUrl);
    	}
		sp.setUrl(url);
    	wechat.SSOSetting(true);
    	if(!wechat.isClientValid())
		{
			ToastUtil.show(context, "请先安装微信", 1000);
		}
		else
		{
	    	wechat.share(sp);
		}
    	
    }
    
    public void doWeChatMShare(Context context, PlatformActionListener paListener, int shareType, String title, String text, String imagePath, String imageUrl, String url)
    {
    	Platform wechat = new WechatMoments(context);
    	wechat.getDb().removeAccount();
    	wechat.setPlatformActionListener(paListener);
    	WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
    	sp.setShareType(shareType);
    	sp.setTitle(title);
    	sp.setText(text);
    	if(TextUtils.isEmpty(imageUrl))
    	{
    		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    		sp.setImageData(bitmap);
    	}
    	else
    	{
    		sp.setImageUrl(imageUrl);
    	}
		sp.setUrl(url);
    	wechat.SSOSetting(true);
    	// Shares without checking isClientValid, so no install toast is shown for this target.
    	wechat.share(sp);
    }
}
