/*
 * Queues on-screen tips so only one shows at a time, tracking one current and one pending record
 * under a single lock. show makes a tip pending and asks the current one to dismiss. The client
 * then calls clearCurrent, which promotes the pending tip and calls its onShow, and
 * scheduleCurrent, which starts its timeout. Timeouts are messages on a main-looper Handler that
 * end in onDismiss with event 2. Callbacks are held through weak references.
 */
package com.jalsaza.universitystrategy.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class TipManager {

    public interface TipCallback {
        void onShow();

        void onDismiss(int event);
    }

    private static TipManager instance;

    public static TipManager getInstance() {
        if (instance == null) {
            synchronized (TipManager.class) {
                if (instance == null) {
                    instance = new TipManager();
                }
            }
        }
        return instance;
    }

    private TipManager() {
    }

    private static class TipRecord {
        TipRecord(int duration, TipCallback callback) {
            // Once the callback is collected, matches fails for every caller and showNext drops
            // the record.
            callbackRef = new WeakReference<TipCallback>(callback);
            this.duration = duration;
        }

        boolean matches(TipCallback callback) {
            return callback != null && callbackRef.get() == callback;
        }

        private final WeakReference<TipCallback> callbackRef;
        private int duration;
    }

    private final Object lock = new Object();
    private TipRecord current, pending;
    private static final int MSG_TIMEOUT = 0;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_TIMEOUT:
                    onTimeout((TipRecord) message.obj);
                    return true;
            }
            return false;
        }
    });

    public void show(int duration, TipCallback callback) {
        synchronized (lock) {
            // Showing the current tip again only updates its duration and restarts its timeout.
            if (isCurrent(callback)) {
                current.duration = duration;
                handler.removeCallbacksAndMessages(current);
                scheduleDismiss(current);
                return;
            }

            if (isPending(callback)) {
                pending.duration = duration;
            } else {
                // A pending record for a different callback is replaced without its onDismiss
                // being called.
                pending = new TipRecord(duration, callback);
            }

            // A live current callback gets onDismiss(4), and the pending tip waits for
            // clearCurrent. If that callback was collected, the pending tip shows at once.
            if (current != null && notifyDismiss(current, 4)) {
                return;
            }
            current = null;
            showNext();
        }
    }

    public void dismiss(TipCallback callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                notifyDismiss(current, event);
            } else if (isPending(callback)) {
                notifyDismiss(pending, event);
            }
        }
    }

    /**
     * Called by the client once its tip is gone, freeing the slot and showing any pending tip.
     */
    public void clearCurrent(TipCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                if (pending != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * Restarts the full timeout, not the time left when pause was called.
     */
    public void resume(TipCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleDismiss(current);
            }
        }
    }

    public void pause(TipCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    public void scheduleCurrent(TipCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleDismiss(current);
            }
        }
    }

    public boolean isShowing(TipCallback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isPending(callback);
        }
    }

    private void showNext() {
        if (pending != null) {
            current = pending;
            pending = null;

            TipCallback callback = current.callbackRef.get();
            if (callback != null) {
                callback.onShow();
            } else {
                current = null;
            }
        }
    }

    private boolean notifyDismiss(TipRecord r, int event) {
        TipCallback callback = r.callbackRef.get();
        if (callback != null) {
            // Removing messages tied to the record cancels its timeout so it cannot fire after
            // this dismissal.
            handler.removeCallbacksAndMessages(r);
            callback.onDismiss(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(TipCallback callback) {
        return current != null && current.matches(callback);
    }

    private boolean isPending(TipCallback callback) {
        return pending != null && pending.matches(callback);
    }

    private void scheduleDismiss(TipRecord r) {
        if (r.duration == -2) {
            //不处理
            return;
        }
        // -2 never times out, a positive value is used as milliseconds, -1 means 1500, and 0 or
        // any other negative falls back to 2750. For example 4000 waits 4000 ms.
        int duration = 2750;
        if (r.duration > 0) {
            //设置过
            duration = r.duration;
        } else if (r.duration == -1) {
            //短时长
            duration = 1500;
        }
        handler.removeCallbacksAndMessages(r);
        // The record is both the payload and the token that removeCallbacksAndMessages matches on.
        Message message = Message.obtain(handler, MSG_TIMEOUT, r);
        handler.sendMessageDelayed(message, duration);
    }

    private void onTimeout(TipRecord r) {
        synchronized (lock) {
            // A late timeout for a record already cleared or replaced is ignored.
            if (current == r || pending == r) {
                notifyDismiss(r, 2);
            }
        }
    }
}
