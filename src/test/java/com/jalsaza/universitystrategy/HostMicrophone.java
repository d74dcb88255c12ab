package com.jalsaza.universitystrategy;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's microphone: while the app's MediaRecorder records, the output file it set gets
 * written, as a phone's recorder writes it (Robolectric's own MediaRecorder writes none).
 */
@Implements(MediaRecorder.class)
public class HostMicrophone extends ShadowMediaRecorder {

    @Override
    @Implementation
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
