/*
 * Runs a two-phase countdown and draws the time left as hours, minutes and seconds, with two digit
 * images each. setCutTimes takes both phase lengths in milliseconds as strings, cancels any
 * running timers and starts the first phase, or the second directly when the first is used up; the
 * first timer's onFinish starts the second. Each tick redraws the digits and calls
 * OnCutTimeListener with a flag that is false in the first phase and true in the second. A -1/-1
 * pair zeros the display through a background thread and the view's Handler, and detaching from
 * the window cancels both timers.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.OnCutTimeListener;

/**
 * 切磋时间View
 */
public class MyCutTimeView extends LinearLayout {

    /** 上下文 */
    private Context context;
    /** 以毫秒为单位的时间 */
    private long firstMillis = 100000L;
    /**
     * Both lengths default to 100000 ms but are overwritten by each setCutTimes; secondMillis is
     * read again when the first phase ends.
     */
    private long secondMillis = 100000L;

    /*** 时间的显示控件 */
    private ImageView hourTensImage;
    private ImageView hourOnesImage;
    private ImageView minuteTensImage;
    private ImageView minuteOnesImage;
    private ImageView secondTensImage;
    private ImageView secondOnesImage;

    /*** 第一阶段的计时器 */
    private FirstPhaseTimer firstTimer;
    /*** 第二阶段的计时器 */
    private SecondPhaseTimer secondTimer;

    /**
     * Created during construction, so it is bound to the constructing thread's Looper;
     * CutTimeResetThread posts to it.
     */
    private Handler handler = new CutTimeHandler(this);
    /*** 切磋时间的回调 */
    OnCutTimeListener cutTimeListener;

    public MyCutTimeView(Context context) {
        super(context);
        init(context);
    }

    public MyCutTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.view_forecast_cuttime, this);
        findViews();
    }

    /**
     * 查找控件
     */
    private void findViews() {
        hourTensImage = (ImageView) findViewById(R.id.ivHTime1);
        hourOnesImage = (ImageView) findViewById(R.id.ivHTime2);
        minuteTensImage = (ImageView) findViewById(R.id.ivMTime1);
        minuteOnesImage = (ImageView) findViewById(R.id.ivMTime2);
        secondTensImage = (ImageView) findViewById(R.id.ivSTime1);
        secondOnesImage = (ImageView) findViewById(R.id.ivSTime2);
    }

    /************************ 切磋下 ************************/
    public void setCutTimes(String firstTime, String secondTime) {
        // Cancelling first means a new call replaces both running countdowns instead of adding to
        // them.
        cancelTimers();
        // Long.parseLong throws NumberFormatException for null or non-numeric text, after the
        // timers are already cancelled.
        firstMillis = Long.parseLong(firstTime);
        secondMillis = Long.parseLong(secondTime);
        // Example: "5000" and "3000" show 00:00:05, count the first phase down for 5 s, then the
        // second for 3 s.
        if (firstMillis > 0 && secondMillis > 0) {
            displayRemaining(firstMillis);
            firstTimer = new FirstPhaseTimer(firstMillis, 1000);
            firstTimer.start();
            if (cutTimeListener != null) {
                cutTimeListener.onStartCutTime(false);
            }
        } else if (firstMillis <= 0 && secondMillis > 0) {
            // First phase already over: the second starts at once and its ticks redraw the digits.
            secondTimer = new SecondPhaseTimer(secondMillis, 1000);
            secondTimer.start();
            if (firstTimer != null) {
                firstTimer.cancel();
                firstTimer = null;
            }
            if (cutTimeListener != null) {
                cutTimeListener.onStartCutTime(true);
            }
        } else if (firstMillis == -1 && secondMillis == -1) {
            // Only -1/-1 reaches here; any other pair such as 0/0, or a positive first with a
            // non-positive second, just leaves the timers cancelled.
            new CutTimeResetThread(this).start();
        }
    }

    /** 设置回调 */
    public void setOnCutTimeListener(OnCutTimeListener listener) {
        cutTimeListener = listener;
    }

    /**
     * Stops both timers so no tick or finish callback reaches the view or listener after it leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimers();
    }

    private void cancelTimers() {
        if (firstTimer != null) {
            firstTimer.cancel();
            firstTimer = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
    }

    /********************* 切磋计时器下 ****************************/
    class FirstPhaseTimer extends CountDownTimer {

        public FirstPhaseTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Zeros the display before notifying, then chains into the second phase using the
            // secondMillis stored by setCutTimes.
            resetDigits();
            if (cutTimeListener != null) {
                cutTimeListener.onEndCutTime(false);
            }
            secondTimer = new SecondPhaseTimer(secondMillis, 1000);
            secondTimer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished shrinks by about 1000 each tick, so the digits show the time
            // still left in this phase.
            displayRemaining(millisUntilFinished);
            if (cutTimeListener != null) {
                cutTimeListener.onCutTime(false);
            }
        }
    }

    class SecondPhaseTimer extends CountDownTimer {

        public SecondPhaseTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // End of the whole countdown: digits reset and the listener gets onEndCutTime(true);
            // the cancel runs only when a listener is set.
            resetDigits();
            if (cutTimeListener != null) {
                cutTimeListener.onEndCutTime(true);
                if (secondTimer != null) {
                    secondTimer.cancel();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            displayRemaining(millisUntilFinished);
            if (cutTimeListener != null) {
                cutTimeListener.onCutTime(true);
            }
        }
    }

    /**
     * 显示剩余时间
     */
    private void displayRemaining(long millis) {
        if (millis > 0) {
            // Example: 3725000 ms gives 1 hour, (3725000 - 3600000) / 60000 = 2 minutes and
            // (125000 - 120000) / 1000 = 5 seconds, shown as 01:02:05. Zero or negative input
            // leaves the digits unchanged.
            long hours = millis / (1000 * 60 * 60);
            long mins = (millis - hours * 60 * 60 * 1000) / (1000 * 60);
            long secs = (millis - hours * 60 * 60 * 1000 - mins * 60 * 1000) / 1000;
            displayTime((int) hours, (int) mins, (int) secs);
        }
    }

    /**
     * 显示时间
     */
    private void displayTime(int hours, int mins, int secs) {
        showDigits(hours, hourTensImage, hourOnesImage);
        showDigits(mins, minuteTensImage, minuteOnesImage);
        showDigits(secs, secondTensImage, secondOnesImage);
    }

    /*** 复位 */
    final void resetDigits() {
        // Sets all six digit images to number_0, so the display reads 00:00:00.
        resetDigit(hourTensImage, hourOnesImage);
        resetDigit(minuteTensImage, minuteOnesImage);
        resetDigit(secondTensImage, secondOnesImage);

    }

    private void resetDigit(ImageView tensImage, ImageView onesImage) {
        tensImage.setImageResource(R.drawable.number_0);
        onesImage.setImageResource(R.drawable.number_0);
    }

    private void showDigits(int num, ImageView tensImage, ImageView onesImage) {
        // Any Exception or OutOfMemoryError while setting drawables is printed and swallowed, so
        // it does not propagate out of the tick.
        try {
            // Zero and negative values both show 00.
            if (num <= 0) {// 0
                tensImage.setImageResource(R.drawable.number_0);
                onesImage.setImageResource(R.drawable.number_0);
            } else if (num > 0) {// 大于0
                // Splits into tens and ones, so 37 gives 3 and 7. A value of 100 or more has a
                // tens part above 9, which matches no case, so the tens image keeps its previous
                // drawable.
                int tensNum = num / 10;
                int onesNum = num % 10;
                switch (tensNum) {// 十位
                case 0:
                    tensImage.setImageResource(R.drawable.number_0);
                    break;
                case 1:
                    tensImage.setImageResource(R.drawable.number_1);
                    break;
                case 2:
                    tensImage.setImageResource(R.drawable.number_2);
                    break;
                case 3:
                    tensImage.setImageResource(R.drawable.number_3);
                    break;
                case 4:
                    tensImage.setImageResource(R.drawable.number_4);
                    break;
                case 5:
                    tensImage.setImageResource(R.drawable.number_5);
                    break;
                case 6:
                    tensImage.setImageResource(R.drawable.number_6);
                    break;
                case 7:
                    tensImage.setImageResource(R.drawable.number_7);
                    break;
                case 8:
                    tensImage.setImageResource(R.drawable.number_8);
                    break;
                case 9:
                    tensImage.setImageResource(R.drawable.number_9);
                    break;
                }
                switch (onesNum) {// 个位
                case 0:
                    onesImage.setImageResource(R.drawable.number_0);
                    break;
                case 1:
                    onesImage.setImageResource(R.drawable.number_1);
                    break;
                case 2:
                    onesImage.setImageResource(R.drawable.number_2);
                    break;
                case 3:
                    onesImage.setImageResource(R.drawable.number_3);
                    break;
                case 4:
                    onesImage.setImageResource(R.drawable.number_4);
                    break;
                case 5:
                    onesImage.setImageResource(R.drawable.number_5);
                    break;
                case 6:
                    onesImage.setImageResource(R.drawable.number_6);
                    break;
                case 7:
                    onesImage.setImageResource(R.drawable.number_7);
                    break;
                case 8:
                    onesImage.setImageResource(R.drawable.number_8);
                    break;
                case 9:
                    onesImage.setImageResource(R.drawable.number_9);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /** Resets the digits on the UI thread when asked by {@link CutTimeResetThread}. */
    static class CutTimeHandler extends Handler {
        /**
         * The weak reference lets the view be collected while messages are queued; a message
         * arriving after that does nothing.
         */
        private final java.lang.ref.WeakReference<MyCutTimeView> viewRef;

        CutTimeHandler(MyCutTimeView view) {
            viewRef = new java.lang.ref.WeakReference<>(view);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Every message, whatever its what value, resets the digits.
            MyCutTimeView view = viewRef.get();
            if (view != null) {
                view.resetDigits();
            }
        }
    }

    /** -1/-1 (no more countdown): shows 00:00:00 through the view's handler. */
    static class CutTimeResetThread extends Thread {
        private final MyCutTimeView view;

        CutTimeResetThread(MyCutTimeView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Sent from this background thread; the reset itself runs on the handler's thread.
            view.handler.sendEmptyMessage(0);
        }
    }
}
