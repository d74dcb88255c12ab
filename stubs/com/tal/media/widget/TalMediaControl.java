/*
 * Stand-in for the TAL media SDK's TalMediaControl (com.tal.media.widget), which can't be had here:
 * a video player that hands on to android.media.MediaPlayer. It is built on the IjkVideoView
 * stand-in, so the lesson controller, which drives an IjkVideoView, drives it too; setRenderView
 * puts it into the given container.
 */
package com.tal.media.widget;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.tal.media.player.IMediaPlayer;

import tv.danmaku.ijk.media.IjkVideoView;

public class TalMediaControl extends IjkVideoView {
    private final IMediaPlayer player = new IMediaPlayer() {
    };

    public TalMediaControl(Context context) {
        super(context);
    }

    public void setRenderView(ViewGroup container, ViewGroup.LayoutParams params) {
        container.addView(this, params);
    }

    /**
     * Plays from startPosition (milliseconds) once started.
     */
    public void setVideoURI(Uri uri, long startPosition) {
        setVideoURI(uri);
        seekTo((int) startPosition);
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        setOnCompletionListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                listener.onCompletion(player);
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        setOnErrorListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
                return listener.onError(player, what, extra);
            }
        });
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        setOnInfoListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
                return listener.onInfo(player, what, extra);
            }
        });
    }
}
