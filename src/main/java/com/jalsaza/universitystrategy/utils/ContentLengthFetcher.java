/*
 * Runs on its own thread to ask the server for the size of a SKU's media file and saves that size
 * against the SKU id through CacheStatusManager. The value is saved only when the thread's name
 * equals the SKU id, so the caller must name the thread after the id before starting it.
 */
package com.jalsaza.universitystrategy.utils;

import android.text.TextUtils;

import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;

import java.net.HttpURLConnection;
import java.net.URL;

public class ContentLengthFetcher extends Thread
{
    private PlistSkuModel sku;

    public ContentLengthFetcher(PlistSkuModel sku)
    {
        this.sku = sku;
    }

    /**
     * Only opens the connection and reads the Content-Length header, without following redirects.
     * The result is 0 after any exception, and -1 when the header is missing.
     */
    private int fetchContentLength(String requestURL)
    {
        int length = 0;
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            length = conn.getContentLength();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }

        return length;
    }

    @Override
    public void run()
    {
        super.run();

        if (sku != null && !TextUtils.isEmpty(sku.media))
        {
            int contentLength = fetchContentLength(sku.media);
            // A thread left with its default name never matches the id, so nothing is stored for
            // it.
            if (this.getName().equals(String.valueOf(sku.id)))
            {
                // 如果ID不变，说明还是同一个类的对象，保存content-length的值
                CacheStatusManager.getInstance().updateTotalSize(sku.id, contentLength);
            }
        }
    }
}
