/*
 * Stand-in for Alibaba Cloud's OSS SDK OSSFile (com.alibaba.sdk.android.oss.storage), which can't be
 * had here: upload() copies the chosen file to <files folder>/oss/<bucket>/<object key> and returns
 * that copy's address.
 */
package com.alibaba.sdk.android.oss.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {
    private final Context context;
    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadFilePath;
    private String contentType;

    public OSSFile(Context context, OSSBucket bucket, String objectKey) {
        this.context = context;
        this.bucket = bucket;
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

    public String upload() throws IOException {
        File target = new File(context.getFilesDir(), "oss/" + bucket.name + "/" + objectKey);
        target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(uploadFilePath);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return Uri.fromFile(target).toString();
    }
}
