/*
 * Records microphone audio to a timestamped AMR file and reports volume levels to a handler while
 * recording. startRecording prepares and starts the recorder, then starts a polling thread that
 * runs while the recording flag is true. stopRecording discards the file, while stopAndGetDuration
 * keeps it and returns whole seconds. Both clear the flag first so the polling loop ends, then
 * stop and release the recorder.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

/**
 * 录制语音消息（amr），录音时每100毫秒向handler发送0~13的音量级别
 */
public class VoiceRecorder {
    private final Handler handler;
    private MediaRecorder recorder;
    private boolean recording;
    private long startTime;
    private String fileName;
    private File file;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始录音，返回录音文件路径
     */
    public String startRecording(Context context) {
        // Releases a recorder left over from an earlier start before creating a new one.
        if (recorder != null) {
            recorder.release();
        }
        fileName = "voice" + System.currentTimeMillis() + ".amr";
        file = new File(FileUtils2.getGaokaoDirectory(), fileName);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(64);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            // A prepare failure is rethrown as an unchecked exception, so callers get an exception
            // instead of a path.
            recorder.prepare();
        } catch (Exception e) {
            throw new IllegalStateException("录音准备失败", e);
        }
        recording = true;
        recorder.start();
        startTime = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    try {
                        // Scales the amplitude so that 32767 maps to 13; for example, 16383 gives
                        // 16383 * 13 / 32767 = 6. The clamp keeps every level within 0 to 13.
                        int level = recorder.getMaxAmplitude() * 13 / 0x7FFF;
                        handler.sendEmptyMessage(Math.max(0, Math.min(13, level)));
                        Thread.sleep(100);
                    } catch (Exception e) {
                        // Any exception, including an interrupt during sleep, ends the loop.
                        break;
                    }
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    /**
     * 放弃录音，删除文件
     */
    public void stopRecording() {
        if (recorder != null) {
            recording = false;
            release();
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 结束录音，返回时长（秒）；不到1秒时返回0并删除文件
     */
    public int stopAndGetDuration() {
        if (recorder == null) {
            return 0;
        }
        recording = false;
        release();
        if (file == null || !file.exists()) {
            return 0;
        }
        // Elapsed milliseconds are cut to whole seconds: 2500 ms gives 2 and 800 ms gives 0, and a
        // result of 0 deletes the file.
        int seconds = (int) (SystemClock.elapsedRealtime() - startTime) / 1000;
        if (seconds < 1) {
            file.delete();
        }
        return seconds;
    }

    private void release() {
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public String getFileName() {
        return fileName;
    }
}
