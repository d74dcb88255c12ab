package com.jalsaza.universitystrategy.listener;

/**
 * Download events for one lesson of a course (sku): start, progress, finish, cancel and error.
 */
public interface OnShareListener {

    public void onDownloadCancel(String skuId, String lessonId);

    public void onDownloadFinish(String skuId, String lessonId);

    public void onDownloadError(String skuId, String lessonId, String error);

    public void onDownloadStart(String skuId, String lessonId);

    public void onDownloadProgress(String lessonId, int percent, int downloadedSize, int totalSize);

}
