/*
 * Stand-in for the TAL media SDK's IMediaPlayer (com.tal.media.player), which can't be had here: the
 * player handed to the listeners of TalMediaControl.
 */
package com.tal.media.player;

public interface IMediaPlayer {
    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
