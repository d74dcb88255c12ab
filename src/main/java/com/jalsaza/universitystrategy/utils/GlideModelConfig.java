package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.support.annotation.Keep;

import com.a.a.g_2;
import com.a.a.h_2;

@Keep
public class GlideModelConfig implements com.a.a.f.a_2 {
    private long memorySize;
    public GlideModelConfig() {
        memorySize=Runtime.getRuntime().maxMemory();
    }

    @Override
    public void applyOptions(Context context, h_2 builder) {
        //内部储存缓存
        builder.a(new com.a.a.d.b.b.f(context,"cache", 100 * 1024 * 1024));
        //内存缓存
        int size =(int)(AppUtils.isHighPerformance()?memorySize/8:memorySize/15);
        LogUtil.debug("MemoryCache",size+"  size");
        builder.a(new com.a.a.d.b.b.h(size));
        //Bitmap缓存池
        builder.a(new com.a.a.d.b.a.f(size));
    }

    @Override
    public void registerComponents(Context context, g_2 registry) {

    }
}
