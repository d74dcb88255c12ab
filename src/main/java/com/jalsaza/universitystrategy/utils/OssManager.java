/*
 * Uploads local images to an OSS bucket through one eagerly created singleton. Construction reads
 * the access key, secret key and bucket name from the manifest meta-data, then configures the
 * static OSS service and bucket that all uploads share, so GKApplication must already be available
 * when the class is first used. Each upload runs on an AsyncTask: it compresses the image to a
 * shared temp JPEG, uploads the original and that compressed copy under two keys derived from one
 * generated file name, and reports the result on the main thread.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.jalsaza.universitystrategy.GKApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * oss上传管理控制器
 */

public class OssManager {

    /**
     * Shared by every upload; set once by initOss during construction.
     */
    private static OSSBucket ossBucket;
    private static OSSService ossService;
    /**
     * Built when the class loads, which is when configuration is read and the service is set up.
     */
    private static OssManager instance = new OssManager();
    //在OSS控制台上查看
    private String accessKey;
    //在OSS控制台上查看
    private String secretKey;
    private String bucketName;


    private OssManager() {
        loadConfig();
    }

    public static OssManager getInstance() {
        return instance;
    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        Context context = GKApplication.getInstance();
        try {
            // If the package lookup fails, the three settings stay null, but initOss still runs.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            accessKey = applicationInfo.metaData.getString("com.alibaba.app.ossak");
            secretKey = applicationInfo.metaData.getString("com.alibaba.app.osssk");
            bucketName = applicationInfo.metaData.getString("com.alibaba.app.ossbucketname");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs after the keys are read because it needs bucketName to fetch the bucket, and the
        // token generator reads accessKey and secretKey on each request.
        initOss();
    }

    private void initOss() {
        OSSLog.enableLog();
        ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(GKApplication.getInstance());
        ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        // Signs each request with the secret key over method, MD5, content type and date, each
        // followed by a newline, then the OSS headers and the resource joined with no separator.
        // For example, a PUT of a JPEG signs "PUT\n" + md5 + "\nimage/jpeg\n" + date + "\n" +
        // headers + resource.
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
                                        String resource) {
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders
                        + resource;
                return OSSToolKit.generateToken(accessKey, secretKey, content);
            }
        });
        // Sets the service's reference time from the device clock in epoch seconds, once at setup.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConnections(50); // 最大连接数
        ossService.setClientConfiguration(conf);
        // Needs bucketName from loadConfig; a null name is passed through as is.
        ossBucket = ossService.getOssBucket(bucketName);
    }

    /**
     * Receives the result on the main thread; null means the upload failed.
     */
    public interface UploadCallback {
        void onUploaded(String url);
    }

    /**
     * @param imagPath 本地图片路径
     */
    public void uploadImageWithType(final String imagPath,final int type, final UploadCallback callback) {
        // An empty or null path starts no task, so the callback is never called.
        if (!TextUtils.isEmpty(imagPath)) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // Compresses the image, correcting for the rotation read from the file.
                    Bitmap bitmap = ImageUtils.compressImage(ImageUtils.readPictureDegree(imagPath), imagPath, 320.0F);
                    // Every upload writes the same temp file name, so its path is looked up right
                    // after saving.
                    FileUtils2.saveBitmap(bitmap, "temp-uploadpic.jpg");
                    String compressedPath = FileUtils2.getExistingImagePath("temp-uploadpic.jpg");
                    String fileName = FileUtils2.generateFileName(imagPath);
                    // One generated file name yields two keys, the full image (false) and the
                    // thumbnail (true), both placed by type.
                    String objectKey = FileUtils2.buildFacePath(false, fileName,type);
                    OSSFile ossFile = ossService.getOssFile(ossBucket, objectKey);
                    String thumbKey = FileUtils2.buildFacePath(true, fileName,type);
                    OSSFile thumbFile = ossService.getOssFile(ossBucket, thumbKey);
                    try {
                        // The original file is uploaded unchanged as JPEG; the thumbnail comes
                        // from the compressed copy and gets no content type here.
                        ossFile.setUploadFilePath(imagPath, "raw");
                        ossFile.setContentType("image/jpeg");
                        ossFile.upload();

                        thumbFile.setUploadFilePath(compressedPath, "raw");
                        thumbFile.upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure makes the result null, including a thumbnail failure after
                        // the original was already uploaded.
                        fileName = null;
                    }
                    // Returns the bare file name, not the object key.
                    return fileName;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Runs on the main thread after the background work ends.
                    callback.onUploaded(s);
                }
            }.execute();
        }
    }

    /**
     * Same flow as uploadImageWithType, but the keys come from buildTikuPath without a type, and
     * on success it returns the full object key instead of the file name.
     */
    public void uploadImage(final String imagPath, final UploadCallback callback) {
        if (!TextUtils.isEmpty(imagPath)) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    Bitmap bitmap = ImageUtils.compressImage(ImageUtils.readPictureDegree(imagPath), imagPath, 320.0F);
                    FileUtils2.saveBitmap(bitmap, "temp-uploadpic.jpg");
                    String compressedPath = FileUtils2.getExistingImagePath("temp-uploadpic.jpg");
                    String fileName = FileUtils2.generateFileName(imagPath);
                    String objectKey = FileUtils2.buildTikuPath(false, fileName);
                    OSSFile ossFile = ossService.getOssFile(ossBucket, objectKey);
                    String thumbKey = FileUtils2.buildTikuPath(true, fileName);
                    OSSFile thumbFile = ossService.getOssFile(ossBucket, thumbKey);
                    try {
                        ossFile.setUploadFilePath(imagPath, "raw");
                        ossFile.setContentType("image/jpeg");
                        ossFile.upload();

                        thumbFile.setUploadFilePath(compressedPath, "raw");
                        thumbFile.upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        objectKey = null;
                    }
                    return objectKey;
                }

                @Override
                protected void onPostExecute(String s) {
                    callback.onUploaded(s);
                }
            }.execute();
        }
    }

    public interface UploadListCallback {
        void onUploadFinished(ArrayList<String> path);
    }

    /**
     * Uploads all images one after another in a single background task, then passes the file names
     * of the fully uploaded ones to the callback; an empty list yields an empty result.
     */
    public void uploadImages(final List<String> imagePaths,final int taskType ,final UploadListCallback callback) {
        final ArrayList<String> pathList = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The try wraps the whole loop, so the first failure skips every remaining image
                // and the callback gets only the names added before it.
                try {
                    for (String imagPath : imagePaths) {
                        Bitmap bitmap = ImageUtils.compressImage(ImageUtils.readPictureDegree(imagPath), imagPath, 320.0F);
                        FileUtils2.saveBitmap(bitmap, "temp-uploadpic.jpg");
                        String compressedPath = FileUtils2.getExistingImagePath("temp-uploadpic.jpg");
                        String fileName = FileUtils2.generateFileName(imagPath);
                        String objectKey = FileUtils2.buildFacePath(false, fileName,taskType);
                        OSSFile ossFile = ossService.getOssFile(ossBucket, objectKey);
                        String thumbKey = FileUtils2.buildFacePath(true, fileName,taskType);
                        OSSFile thumbFile = ossService.getOssFile(ossBucket, thumbKey);

                        ossFile.setUploadFilePath(imagPath, "raw");
                        ossFile.setContentType("image/jpeg");

                        thumbFile.setUploadFilePath(compressedPath, "raw");
                        // The name is added only after both the original and the thumbnail uploads
                        // return.
                        ossFile.upload();
                        thumbFile.upload();
                        pathList.add(fileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the loop, whether or not it stopped early.
                callback.onUploadFinished(pathList);
            }
        }.execute();

    }

}
