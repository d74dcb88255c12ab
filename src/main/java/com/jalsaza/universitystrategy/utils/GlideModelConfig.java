/*
 * Configures Glide as it builds: a 100 MB disk cache in internal storage, plus a memory cache and
 * a bitmap pool that are each sized from the heap limit. It registers no extra components.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.support.annotation.Keep;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

@Keep
public class GlideModelConfig implements com.bumptech.glide.module.GlideModule {
    /**
     * Heap ceiling in bytes, read once when the module is created.
     */
    private long memorySize;
    public GlideModelConfig() {
        memorySize=Runtime.getRuntime().maxMemory();
    }

    /**
     * Size is one eighth of the heap ceiling on high-performance devices, else one fifteenth. With
     * a 256 MB ceiling that is 32 MB or about 17 MB, and the same byte budget goes to both the
     * memory cache and the bitmap pool.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //内部储存缓存
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context,"cache", 100 * 1024 * 1024));
        //内存缓存
        int size =(int)(AppUtils.isHighPerformance()?memorySize/8:memorySize/15);
        LogUtil.debug("MemoryCache",size+"  size");
        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(size));
        //Bitmap缓存池
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(size));
    }

    @Override
    public void registerComponents(Context context, Glide registry) {

    }
}
