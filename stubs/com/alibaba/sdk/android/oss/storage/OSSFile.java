/*
 * Stand-in for Alibaba Cloud's OSS SDK OSSFile (com.alibaba.sdk.android.oss.storage), which can't be
 * had here: the bucket's objects are the pictures the image host serves under /img/<object key>
 * (the app reads them as image host + "/img/" + key), so upload() sends the chosen file there, to
 * the host set by the system property api.img.domain, and returns the object's address.
 */
package com.alibaba.sdk.android.oss.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OSSFile {
    private final String objectKey;
    private String uploadFilePath;
    private String contentType;

    public OSSFile(Context context, OSSBucket bucket, String objectKey) {
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException("no file to upload: " + filePath);
        }
        this.uploadFilePath = filePath;
        this.contentType = contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** Sends the file as a form upload (one file part) to <image host>/img/<object key>. */
    public String upload() throws IOException {
        String host = System.getProperty("api.img.domain");
        if (host == null) {
            throw new IOException("no storage host (api.img.domain) for " + objectKey);
        }
        String address = host + "/img/" + objectKey;
        String boundary = "oss" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        InputStream in = new FileInputStream(uploadFilePath);
        try {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + new File(objectKey).getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } finally {
            in.close();
            out.close();
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("upload of " + objectKey + " failed: " + code);
        }
        return address;
    }
}
