/*
 * Static helpers shared across the app's Android screens: keyboard control, snackbar and toast
 * prompts, number and date formatting, input validation, rich-text building, and small view-state
 * toggles. Most resource lookups and toasts go through the GKApplication singleton rather than a
 * caller's activity, so they work from any thread context that has no activity at hand.
 * User-facing validation errors all funnel through showErrorTip into showSnackbar, which attaches
 * a TSnackbar to the activity's root view. The only mutable shared state is the lazily created
 * InputMethodManager; the seal-icon table is fixed. Rich-text helpers compose: buildFeedContent
 * calls buildContentWithEssenceTag, which calls buildLinkedText, which turns URLs into
 * BrowserLinkSpan links.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.Extend_1_Process;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.widget.TSnackbar;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.hyphenate.util.TimeInfo;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Created on first use by either keyboard method and then reused by both; it comes from the
     * application context, so it does not tie the cache to any one activity.
     */
    private static InputMethodManager inputMethodManager;

    /**
     * 隐藏键盘
     */
    public static boolean hideKeyboard(View v) {

        // A null view is ignored and reported as false, the same as when the keyboard is not
        // active for that view.
        if (v != null) {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) GKApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Hiding is attempted only when the input method is currently serving this view; the
            // result is true only when the system confirms the keyboard was hidden.
            if (inputMethodManager.isActive(v)) {
                return inputMethodManager.
                        hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        }
        return false;
    }

    /**
     * 弹出键盘
     */
    public static void showKeyboard(View v) {
        // Nothing happens for a null view.
        if (v != null) {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) GKApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Both a direct show request and a forced toggle are issued, so the keyboard appears
            // even when the first request alone would be ignored.
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            /*强制输入法弹出*/
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void showErrorTip(Activity act, String message) {
        showSnackbar(act, message, PromptType.ERROR);
    }

    public static void showErrorTip(Activity act, int res) {
        // Resource ids are positive, so 0 or a negative value is treated as no message and nothing
        // is shown.
        if (res > 0)
            showSnackbar(act, getAppString(res), PromptType.ERROR);
    }


    /**
     * 移除掉已经存在的snackbar
     */
    public static void removeSnackbar(Activity act) {
        try {
            // The root of the content view is the window's top-level view group, which is where
            // showSnackbar attaches its layout, so that is where it is looked for.
            ViewGroup parent = (ViewGroup) act.findViewById(android.R.id.content).getRootView();
            int num = parent.getChildCount();
            for (int i = 0; i < num; i++) {
                View view = parent.getChildAt(i);
                // Only the first snackbar layout found among the root's direct children is
                // removed; the loop stops there.
                if (view instanceof TSnackbar.SnackbarLayout) {
                    parent.removeView(view);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnackbar(Activity act, int res, PromptType type) {
        // Same positive-id guard as showErrorTip; the string is resolved through the application
        // resources.
        if (res > 0)
            showSnackbar(act, getAppString(res), type);
    }


    public static void showSnackbar(Activity act, String message, PromptType type) {
        try {
            // An empty message or a missing activity is a no-op, so callers may pass unchecked
            // values.
            if (TextUtils.isEmpty(message) || act == null) {
                return;
            }

            /*找到根布局*/
            ViewGroup parent = (ViewGroup) act.findViewById(android.R.id.content).getRootView();

            // Attached to the window's root view so it overlays the whole screen, matching the
            // place removeSnackbar searches.
            final TSnackbar snackbar = TSnackbar
                    .make(parent, message, 0, 0);
            // The prompt type is applied before show so the snackbar is displayed with that type's
            // styling from the start.
            snackbar.setPromptType(type);

            snackbar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(int res) {
        if (res > 0) {
            showToast(getAppString(res));
        }
    }

    public static void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Uses the application context so the toast can be shown even after the calling
            // activity is gone; empty or null text shows nothing.
            Toast.makeText(GKApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shortens a count for display: below 10000 it is printed as is, above that it is scaled into
     * ten-thousands, tens of millions or hundreds of millions with a suffix.
     */
    public static String formatCount(int topicCount) {

        // Negative counts also fall into this branch and are printed unchanged.
        if (topicCount < 10000) {
            return topicCount + "";

        } else if (10000 <= topicCount && topicCount < 1000000) {

            // Float division keeps the fraction; for 15678, q is 1.5678, q*10 rounds to 16, so r
            // is 1.6 and the result is "1.6w".
            float q = (float) topicCount / (float) 10000;
            float r = Math.round(q * 10) / (float) 10;
            return String.valueOf(r) + "w";
        } else if (1000000 <= topicCount && topicCount < 10000000) {

            // Here the division is on ints, so the fraction is dropped before rounding; 2345678
            // gives 234, and the result is "234w" with no decimal.
            float q = topicCount / 10000;
            float r = Math.round(q * 10) / (float) 10;
            return String.valueOf((int) r) + "w";
        } else if (topicCount >= 10000000 && topicCount < 100000000) {
            // Integer division by ten million truncates; 35000000 gives 3 and the result is "3千万".
            float q = topicCount / 10000000;
            float r = Math.round(q * 10) / (float) 10;
            return String.valueOf((int) r) + "千万";
        } else if (topicCount >= 100000000) {
            // Integer division by a hundred million truncates; 250000000 gives 2 and the result is
            // "2亿".
            float q = topicCount / 100000000;
            float r = Math.round(q * 10) / (float) 10;
            return String.valueOf((int) r) + "亿";
        }

        return "0";
    }

    public static String formatCount(String topicCount) {
        String count = "0";
        try {
            // A null, empty or non-numeric string, or one beyond int range, throws here and leaves
            // the result at "0".
            int t = Integer.parseInt(topicCount);
            count = formatCount(t);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same tiers as formatCount(int), but parsed as float and divided with float literals in every
     * tier, so the large tiers round rather than truncate before the int cast.
     */
    public static String formatCountFloat(String topicCount) {
        String count = "0";
        if (TextUtils.isEmpty(topicCount)) {
            return count;
        }

        try {
            // Accepts decimal text such as "12345.6"; unparsable input is caught below and yields
            // "0".
            float t = Float.parseFloat(topicCount);
            if (t < 10000) {
                // Values under 10000 are cast to int, dropping any fraction: "99.9" becomes "99".
                count = String.valueOf((int) t);

            } else if (10000 <= t && t < 1000000) {

                // For 12345 the quotient is 1.2345, times 10 rounds to 12, giving 1.2 and "1.2w".
                float q = t / 10000f;
                float r = Math.round(q * 10) / (float) 10;
                count = String.valueOf(r) + "w";
            } else if (1000000 <= t && t < 10000000) {

                float q = t / 10000f;
                float r = Math.round(q * 10) / (float) 10;
                count = String.valueOf((int) r) + "w";
            } else if (t >= 10000000 && t < 100000000) {
                // Rounded to one decimal and then cast to int, so 35500000 gives q 3.55, r 3.6 (or
                // 3.5 after float rounding), then "3千万".
                float q = t / 10000000f;
                float r = Math.round(q * 10) / (float) 10;
                count = String.valueOf((int) r) + "千万";
            } else if (t >= 100000000) {
                float q = t / 100000000f;
                float r = Math.round(q * 10) / (float) 10;
                count = String.valueOf((int) r) + "亿";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Null or empty gives "", never null.
     */
    public static String truncateTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        } else if (title.length() > 5) {
            // Keeps the first five UTF-16 chars and appends an ellipsis: "abcdefg" becomes
            // "abcde…"; exactly five chars are returned unchanged.
            return title.substring(0, 5) + "…";
        } else {
            return title;
        }

    }

    /**
     * 填空题－0、选择题－1、问答题－2、写作题－3、作文题－4
     */
    public static String getQuestionTypeName(String qtype) {
        // A null or non-numeric qtype throws NumberFormatException here; this method does not
        // catch it.
        int type = Integer.parseInt(qtype);

        switch (type) {
            case 0:
                return "填空题";
            case 1:
                return "选择题";
            case 2:
                return "问答题";
            case 3:
                return "写作题";
            case 4:
                return "作文题";
            // Any number outside 0 to 4 is shown with the same name as type 1.
            default:
                return "选择题";
        }
    }

    /**
     * Serializes the map as key,value pairs joined by "&", e.g. {1=3, 2=5} gives "1,3&2,5", and
     * stores it via SpUtils; pair order follows the HashMap's iteration order.
     */
    public static void saveIntMap(
            HashMap<Integer, Integer> forecastClickMap) {
        // A null map leaves the stored value untouched, while an empty map stores "".
        if (forecastClickMap != null) {
            String s = "";
            for (Map.Entry<Integer, Integer> entry : forecastClickMap
                    .entrySet()) {

                String cache = entry.getKey() + "," + entry.getValue();
                s += cache + "&";
            }

            // Strips the trailing separator added after the last pair.
            if (s.endsWith("&")) {
                s = s.substring(0, s.length() - 1);
            }
            SpUtils.setForecastClickData(s);
        }
    }

    public static void showTaskFinishNotice(Context context,
            int type, int userTaskId, ArrayList<Extend_1_Process> process) {
        // Nothing is shown for an empty list or a null first entry; only the first process entry
        // is ever read.
        if (AppUtils.isCollectionEmpty(process)
                || process.get(0) == null)
            return;

        View toastRoot = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only types 1 and 2 build a layout: type 1 shows the gold amount in a one-line layout,
        // type 2 uses the detailed layout.
        switch (type) {
            case 1:// 金砖+num

                String gold = "金砖 +" + process.get(0).task_gold;
                toastRoot = inflater
                        .inflate(R.layout.popup_task_finish_notice2, null);

                TextView ivTaskFinishNotice = (TextView) toastRoot
                        .findViewById(R.id.ivTaskFinishNotice);
                ivTaskFinishNotice.setText(gold);
                break;
            case 2:

                inflater = LayoutInflater.from(context);
                toastRoot = inflater.inflate(R.layout.popup_task_finish_notice,
                        null);

                ImageView ivTaskFinishIcon = (ImageView) toastRoot
                        .findViewById(R.id.ivTaskFinishIcon);
                TextView tvTaskFinishDsc = (TextView) toastRoot
                        .findViewById(R.id.tvTaskFinishDsc);
                TextView tvTaskFinishGold = (TextView) toastRoot
                        .findViewById(R.id.tvTaskFinishGold);
                TextView tvTaskTitleName = (TextView) toastRoot
                        .findViewById(R.id.tvTaskTitleName);

                // Within type 2, only task id 5 fills the title, icon, description and gold
                // fields; other ids show the inflated layout with its default contents.
                switch (userTaskId) {
                    case 5:
                        tvTaskTitleName.setText(process.get(0).task_name);
                        ivTaskFinishIcon
                                .setImageResource(R.drawable.icon_notice_login_everyday);
                        tvTaskFinishDsc
                                .setText(process.get(0).task_desc);
                        tvTaskFinishGold.setText(" +"
                                + process.get(0).task_gold);

                        break;

                    default:
                        break;
                }

                break;
        }

        // Built with the application context, centered and long, so it outlives the calling
        // screen.
        Toast toast = new Toast(GKApplication.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * 显示带样式的toast
     */
    public static void showStyledToast(Context context,
            SpannableStringBuilder spannableStringBuilder) {
        // Empty or null text shows nothing.
        if (!TextUtils.isEmpty(spannableStringBuilder)) {

            TextView toastRoot = new TextView(context);
            toastRoot.setBackgroundResource(R.drawable.round_797979_radius_5);
            // Padding is given in dp and converted to pixels so spacing is the same on every
            // screen density.
            toastRoot.setPadding(AppUtils.dpToPx(20.0F),
                    AppUtils.dpToPx(10.0F), AppUtils.dpToPx(20.0F),
                    AppUtils.dpToPx(10.0F));
            toastRoot.setText(spannableStringBuilder);
            // Text size is in sp, the TextView default unit.
            toastRoot.setTextSize(14);

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastRoot);
            toast.show();
        }
    }

    /**
     * Maps a numeric id "1" to "12" to a zodiac name; empty, unparsable or out-of-range input all
     * yield the same name as id 1.
     */
    public static String getConstellation(String constellationId) {
        String zodiac = "水瓶座";
        if (TextUtils.isEmpty(constellationId)) {
            return zodiac;
        }
        try {
            int constellation = Integer.parseInt(constellationId);

            switch (constellation) {
                case 1:
                    zodiac = "水瓶座";
                    break;
                case 2:
                    zodiac = "双鱼座";
                    break;
                case 3:
                    zodiac = "白羊座";
                    break;
                case 4:
                    zodiac = "金牛座";
                    break;
                case 5:
                    zodiac = "双子座";
                    break;
                case 6:
                    zodiac = "巨蟹座";
                    break;
                case 7:
                    zodiac = "狮子座";
                    break;
                case 8:
                    zodiac = "处女座";
                    break;
                case 9:
                    zodiac = "天秤座";
                    break;
                case 10:
                    zodiac = "天蝎座";
                    break;
                case 11:
                    zodiac = "射手座";
                    break;
                case 12:
                    zodiac = "摩羯座";
                    break;
                default:
                    zodiac = "水瓶座";
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            zodiac = "水瓶座";
        }

        return zodiac;
    }

    public static SpannableStringBuilder buildLinkedText(
            Context context, String text, boolean isEmojiSmall) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            if (TextUtils.isEmpty(text)) {
                return ssb;
            }

            // Fast path: no "http" anywhere means no links, so the whole text only gets emoji
            // handling.
            if (!text.contains("http")) {
                ssb.append(EmojiSpannableUtils.toEmojiSpannable(text, isEmojiSmall));
                return ssb;

            }

            String parsed[] = text.split("http");

            // A single piece means "http" only occurred at the very end, where split drops the
            // trailing empty string, so the text is kept whole in the else branch.
            if (parsed.length > 1) {
                ssb.append(EmojiSpannableUtils.toEmojiSpannable(parsed[0], isEmojiSmall));
                for (int i = 1; i < parsed.length; i++) {

                    text = "http" + parsed[i];
                    String suffix = "";

                    if (text.contains(" ")) {

                        int index = text.indexOf(" ");
                        suffix = text.substring(index, text.length());


                        text = text.substring(0, index);
                    }

                    Pattern p = Pattern.compile("(^http|^https)\\:\\/\\/.+");
                    Matcher m = p.matcher(text);

                    if (m.find()) {
                        SpannableString redUrl = new SpannableString(text);
                        redUrl.setSpan(new BrowserLinkSpan(context, text), 0,
                                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        redUrl.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
                                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ssb.append(redUrl);

                    } else {
                        ssb.append(EmojiSpannableUtils.toEmojiSpannable(text, isEmojiSmall));
                    }

                    // The suffix after the space is always appended, even when empty, so no
                    // characters from the input are lost.
                    ssb.append(EmojiSpannableUtils.toEmojiSpannable(suffix, isEmojiSmall));

                }
            } else {
                ssb.append(EmojiSpannableUtils.toEmojiSpannable(text, isEmojiSmall));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssb;

    }

    /**
     * Click handler attached to each detected URL; holds the URL and the context used to start the
     * browser screen.
     */
    private static class BrowserLinkSpan extends ClickableSpan {
        private String mUrl;
        private Context context;

        BrowserLinkSpan(Context context, String url) {
            mUrl = url;
            this.context = context;

        }

        @Override
        public void onClick(View widget) {

            // An empty URL shows a load-error toast instead of opening the browser.
            if (!TextUtils.isEmpty(mUrl)) {
                // The URL and a share option of 0 are passed as extras that BrowserActivity reads
                // by these keys.
                Intent mIntent = new Intent(context, BrowserActivity.class);
                mIntent.putExtra("BROWSER_URL_INFO", mUrl);
                mIntent.putExtra("SHARE_OPT_TYPE", 0);
                context.startActivity(mIntent);
            } else {
                showToast(R.string.info_loaddata_error);
            }
        }

    }

    public static String formatFloat(float value) {

        // At least one integer digit and exactly one decimal: 12.34f gives "12.3" and 0f gives
        // "0.0".
        DecimalFormat df = new DecimalFormat("##0.0");
        return df.format(value);
    }

    public static void fetchRecommendSchedule() {

        // Fire-and-forget request; nothing is returned and the result is only visible through
        // SpUtils.
        HttpUtils.getInstance().request(AppConstants.RECOMMEND_SCHEDULE_URL, new ResponseListener() {

            @Override
            public void onResponse(String response) {

                InterfaceResponseBase responseBase = HttpUtils.fromJson(
                        response, InterfaceResponseBase.class);

                // The raw JSON is cached only when it parses and its state is not "0"; otherwise
                // the previously cached value is kept.
                if (responseBase != null
                        && !"0"
                        .equals(responseBase.state)) {
                    SpUtils.setRecommendScheduleData(response);
                }
            }
        });

    }


    /**
     * Checks run in order and stop at the first failure, which is shown as an error snackbar:
     * empty account, empty password, phone format, then password length.
     */
    public static boolean validateLogin(Activity act, String account,
            String password) {

        if (TextUtils.isEmpty(account)) {

            CommonUtils.showErrorTip(act, "手机号码不能为空！");
            return false;
        } else if (TextUtils.isEmpty(password)) {

            CommonUtils.showErrorTip(act, "密码不能为空！");
            return false;
        } else {

            // Requires exactly 11 characters: "1", one char from the listed class, then nine
            // digits; "13812345678" passes and "12812345678" fails on the second char.
            Pattern p = Pattern.compile("^[1][3-5|7-8]\\d{9}$");
            Matcher m = p.matcher(account);

            if (!m.find()) {

                CommonUtils.showErrorTip(act, "手机号码不合法！");
                return false;
            }

            // Length must be 6 to 16 inclusive; content is not checked.
            if (password.length() < 6 || password.length() > 16) {
                CommonUtils.showErrorTip(act, "密码只能是6-16位！");
                return false;
            }
        }

        return true;
    }

    /**
     * Same phone rule as validateLogin, with an error snackbar on failure.
     */
    public static boolean validatePhone(Activity act, String phone) {

        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showErrorTip(act, "手机号码不能为空");

            return false;

        } else {

            Pattern p = Pattern.compile("^[1][3-5|7-8]\\d{9}$");
            Matcher m = p.matcher(phone);

            if (!m.find()) {
                CommonUtils.showErrorTip(act, "手机号码不合法");

                return false;
            }
        }

        return true;
    }

    public static boolean validateCode(Activity act, String code) {

        if (TextUtils.isEmpty(code)) {
            CommonUtils.showErrorTip(act, "验证码不能为空");

            return false;

        } else if (code.length() != 6) {
            CommonUtils.showErrorTip(act, "验证码只能是6位!");

            return false;
        }

        return true;
    }

    public static int getAppColor(int res) {
        // These lookups go through the application's Resources, so they need GKApplication to be
        // initialized but no activity.
        return GKApplication.getInstance().getResources().getColor(res);
    }

    public static String getAppString(int res) {
        return GKApplication.getInstance().getResources().getString(res);
    }

    public static int getDimensionPixels(int res) {
        return (int) GKApplication.getInstance().getResources().getDimension(res);
    }

    public static Drawable getAppDrawable(int res) {
        return GKApplication.getInstance().getResources().getDrawable(res);
    }

    public static Resources getAppResources() {
        return GKApplication.getInstance().getResources();
    }

    /**
     * Compares exact strings "1" to "12", so forms like "01" or " 1" are not matched and fall back
     * to the first icon, as do null and unknown ids.
     */
    public static int getZodiacDrawable(String constellation) {
        int zodiac = R.drawable.xingzuo01;

        if ("1".equals(constellation)) {
            zodiac = R.drawable.xingzuo01;
        } else if ("2".equals(constellation)) {
            zodiac = R.drawable.xingzuo02;
        } else if ("3".equals(constellation)) {
            zodiac = R.drawable.xingzuo03;
        } else if ("4".equals(constellation)) {
            zodiac = R.drawable.xingzuo04;
        } else if ("5".equals(constellation)) {
            zodiac = R.drawable.xingzuo05;
        } else if ("6".equals(constellation)) {
            zodiac = R.drawable.xingzuo06;
        } else if ("7".equals(constellation)) {
            zodiac = R.drawable.xingzuo07;
        } else if ("8".equals(constellation)) {
            zodiac = R.drawable.xingzuo08;
        } else if ("9".equals(constellation)) {
            zodiac = R.drawable.xingzuo09;
        } else if ("10".equals(constellation)) {
            zodiac = R.drawable.xingzuo10;
        } else if ("11".equals(constellation)) {
            zodiac = R.drawable.xingzuo11;
        } else if ("12".equals(constellation)) {
            zodiac = R.drawable.xingzuo12;
        }

        return zodiac;
    }

    public static boolean isWithinFiveMinutes(long curTime, long dbTime) {
        // True when the two millisecond timestamps are less than 300000 ms apart in either order;
        // exactly five minutes returns false.
        return 5 * 60 * 1000 > Math.abs(curTime - dbTime);
    }

    /**
     * Builds today's local-time bounds from midnight to 23:59:59.999; both comparisons are strict,
     * so a time exactly at either bound counts as not today.
     */
    private static boolean isToday(long when) {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);

        long start = todayStart.getTime().getTime();
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        long end = todayEnd.getTime().getTime();

        TimeInfo info = new TimeInfo();
        info.setStartTime(start);
        info.setEndTime(end);

        return when > info.getStartTime() && when < info.getEndTime();
    }

    public static String formatDate(Date date) {
        String dateFormat = "yyyy年M月d日 HH:mm";
        // Today's dates show only the time; any other date gets the full year, month and day
        // prefix.
        if (isToday(date.getTime())) { //是今天的日期,format为14:59
            dateFormat = "HH:mm";
        }
        // A new formatter per call, so there is no shared SimpleDateFormat state between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.CHINESE);
        return formatter.format(date);
    }

    public static SpannableStringBuilder buildFeedContent(Context context, FeedBaseBean bean, boolean isEmojiSmall) {
        // A null bean gives empty text instead of throwing.
        return bean == null
                ? new SpannableStringBuilder("")
                : buildContentWithEssenceTag(context, bean.content, bean.tag_id, isEmojiSmall);
    }

    public static SpannableStringBuilder buildContentWithEssenceTag(Context context, String content, String tagId, boolean isEmojiSmall) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableStringBuilder realContent = CommonUtils.buildLinkedText(context, content, isEmojiSmall);
        // Tag "1" prepends an icon: the placeholder character "图" is covered by an ImageSpan, so
        // the icon takes that character's place in the text.
        if ("1".equals(tagId)) { //精华
            SpannableString ss = new SpannableString("图");
            Drawable d = context.getResources().getDrawable(R.drawable.icon_post_essence);
            if (d != null) {
                // Bounds must be set for an ImageSpan drawable to have any size; 20dp square is
                // converted to pixels.
                d.setBounds(0, 0, AppUtils.dpToPx(20.0F), AppUtils.dpToPx(20.0F));
            }
            ss.setSpan(new ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
            ssb.append(realContent);

        } else {
            ssb.append(realContent);
        }
        return ssb;
    }

    public static void setVipIcon(ImageView ivRole, UserInfoModelNew user, View.OnClickListener clickListener) {
        // Admin wins over VIP: the admin badge is shown with no click action, and the VIP check is
        // skipped.
        if ("1".equals(user.role_acl)) { //admin管理员
            //存在admin管理员的话，后面的角色或vip标志就不显示了
            ivRole.setVisibility(View.VISIBLE);
            ivRole.setOnClickListener(null); //取消现有的点击事件
            ivRole.setImageResource(R.drawable.ic_user_root);

        } else {
            // The view is made visible for any non-empty vip list, while the image and listener
            // are changed only for level "100", so other levels keep whatever the view already
            // had.
            if (!AppUtils.isCollectionEmpty(user.vip_info)) { //SVIP
                ivRole.setVisibility(View.VISIBLE);
                if ("100".equals(user.vip_info.get(0).vip_level)) {
                    ivRole.setImageResource(R.drawable.ic_user_vip);
                    ivRole.setOnClickListener(clickListener);
                }

            } else {
                // No admin role and no VIP entries hides the badge entirely.
                ivRole.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 用户等级文字：管理员或SVIP时显示，其他隐藏
     */
    public static void setUserLevelText(TextView tvRole, UserInfoModelNew user, View.OnClickListener clickListener) {
        if ("1".equals(user.role_acl)) {
            tvRole.setVisibility(View.VISIBLE);
            tvRole.setOnClickListener(null);
            tvRole.setText("管理员");
        } else if (!AppUtils.isCollectionEmpty(user.vip_info) && "100".equals(user.vip_info.get(0).vip_level)) {
            tvRole.setVisibility(View.VISIBLE);
            tvRole.setText("SVIP");
            tvRole.setOnClickListener(clickListener);
        } else {
            tvRole.setVisibility(View.GONE);
        }
    }

    /**
     * Indexed by tag id minus one, so tag 1 maps to the first icon and tag 18 to the last.
     */
    private static final int[] TAG_ICONS = {R.drawable.icon_post_seal_one, R.drawable.icon_post_seal_two,
            R.drawable.icon_post_seal_three, R.drawable.icon_post_seal_four, R.drawable.icon_post_seal_five,
            R.drawable.icon_post_seal_six, R.drawable.icon_post_seal_seven, R.drawable.icon_post_seal_eight,
            R.drawable.icon_post_seal_nine, R.drawable.icon_post_seal_ten, R.drawable.icon_post_seal_eleven,
            R.drawable.icon_post_seal_twelve, R.drawable.icon_post_seal_thirteen, R.drawable.icon_post_seal_fourteen,
            R.drawable.icon_post_seal_fifteen, R.drawable.icon_post_seal_sixteen, R.drawable.icon_post_seal_senventeen,
            R.drawable.icon_post_seal_eighteen};

    /**
     * 帖子标签(1~18)对应的印章图标，没有时返回0
     */
    public static int getTagIcon(String tagId) {
        try {
            int tag = Integer.parseInt(tagId);
            // Ids outside 1 to the table length give 0, meaning no icon.
            return tag >= 1 && tag <= TAG_ICONS.length ? TAG_ICONS[tag - 1] : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getSubjectIcon(String subjectId) {
        int icon = R.drawable.ic_tiku_zz;
        // A switch on a String throws NullPointerException for null; unknown ids keep the default
        // icon, and "1" and "2" share one icon.
        switch (subjectId) {
            case "1":
            case "2":
                icon = R.drawable.ic_tiku_sx;
                break;
            case "3":
                icon = R.drawable.ic_tiku_yw;
                break;
            case "4":
                icon = R.drawable.ic_tiku_yy;
                break;
            case "5":
                icon = R.drawable.ic_tiku_wl;
                break;
            case "6":
                icon = R.drawable.ic_tiku_hx;
                break;
            case "7":
                icon = R.drawable.ic_tiku_sw;
                break;
            case "8":
                icon = R.drawable.ic_tiku_ls;
                break;
            case "9":
                icon = R.drawable.ic_tiku_dl;
                break;
            default:
                break;

        }
        return icon;
    }

    public static void showView(View view) {
        // Visibility is only set when it would change, avoiding a redundant layout request.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View view) {
        // Only a VISIBLE view is hidden; an INVISIBLE view stays as it is.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 停止刷新
     */
    public static void stopRefreshing(SwipeToLoadLayout swipeToLoadLayout) {
        // Only one state is cleared per call, and refresh takes precedence over load-more.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        } else if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * 去掉消息类型前缀后按#拆分参数
     *
     * @param msgType 消息类型
     * @param text 消息内容
     * @return 参数数组，没有#时为null
     */
    public static String[] parseHuanxinParams(String msgType, String text) {

        String parms[] = null;
        if (!TextUtils.isEmpty(text)) {
            // Skips the message type plus one separator char, so for type "abc" and text "abc:1#2"
            // the rest is "1#2", split into "1" and "2"; text shorter than that throws
            // StringIndexOutOfBoundsException.
            String getHuanxinParms = text.substring(msgType.length() + 1);
            LogUtil.debug("getHuanxinParms", "text  " + getHuanxinParms);
            // A remainder without "#" returns null rather than a one-element array, so callers
            // must null-check.
            if (getHuanxinParms.contains("#")) {
                parms = getHuanxinParms.split("#");
            }
        }

        return parms;
    }

    public static void setAnimationPlaying(ImageView imageView,
            boolean isPlaying) {


        AnimationDrawable animationDrawable = null;
        try {
            // If the image is not an AnimationDrawable the cast fails, and the view is hidden
            // instead of animated.
            animationDrawable = ((AnimationDrawable) imageView.getDrawable());
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setVisibility(View.GONE);
            return;
        }
        if (isPlaying) {
            // Starting only when not running avoids restarting the animation from its first frame;
            // the view is made visible first.
            if (!animationDrawable.isRunning()) {

                if (imageView.getVisibility() != View.VISIBLE) {
                    imageView.setVisibility(View.VISIBLE);
                }
                animationDrawable.start();
            }
        } else {


            // Stopping also hides the view; if the animation was already stopped, visibility is
            // left unchanged.
            if (animationDrawable.isRunning()) {

                animationDrawable.stop();
                if (imageView.getVisibility() != View.GONE) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void setRoleTextColor(ImageView ivRole, TextView tvRole, UserInfoModelNew user, int normalColor) {
        // Role "2" always gets the normal color; for others, level-"100" VIP gets the SVIP color,
        // no VIP gets normal, and other VIP levels leave the color unchanged.
        if ("2".equals(user.role)) {
            if (tvRole != null) {
                tvRole.setTextColor(normalColor);
            }

        } else {
            if (!AppUtils.isCollectionEmpty(user.vip_info)) { //SVIP
                if ("100".equals(user.vip_info.get(0).vip_level)) {
                    if (tvRole != null) {
                        tvRole.setTextColor(getAppColor(R.color.text_svip));
                    }
                }

            } else {
                if (tvRole != null) {
                    tvRole.setTextColor(normalColor);
                }
            }

        }
    }

    public static void setRoleTextColor(ImageView ivRole, TextView tvRole, UserInfoModelNew user) {
        // Default normal color comes from the app's color_666666 resource.
        setRoleTextColor(ivRole, tvRole, user, getAppColor(R.color.color_666666));
    }

    /**
     * Each string gets its own span covering its full length, then the parts are appended in
     * order; a null string throws.
     */
    public static SpannableStringBuilder concatColored(String ss1, ForegroundColorSpan color1, String ss2, ForegroundColorSpan color2) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString wrapper = new SpannableString(ss1);
        wrapper.setSpan(color1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(wrapper);

        wrapper = new SpannableString(ss2);
        wrapper.setSpan(color2, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(wrapper);

        return ssb;
    }

    /**
     * Three-part form of the same build: each span covers only its own segment in the result.
     */
    public static SpannableStringBuilder concatColored(String ss1, ForegroundColorSpan color1, String ss2, ForegroundColorSpan color2, String ss3, ForegroundColorSpan color3) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString wrapper = new SpannableString(ss1);
        wrapper.setSpan(color1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(wrapper);

        wrapper = new SpannableString(ss2);
        wrapper.setSpan(color2, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(wrapper);

        wrapper = new SpannableString(ss3);
        wrapper.setSpan(color3, 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(wrapper);

        return ssb;
    }

    /**
     * 对特定文本进行高亮显示
     */
    public static SpannableStringBuilder highlightMatches(String str, String matchText, int highlightColor) {
        SpannableStringBuilder builder;
        if (TextUtils.isEmpty(str)) {
            return builder = new SpannableStringBuilder(str);

        } else if (TextUtils.isEmpty(matchText)) {
            return builder = new SpannableStringBuilder(str);
        }

        // Pattern.quote makes the match text literal, so characters like "." or "(" in a search
        // term are not treated as regex syntax.
        builder = new SpannableStringBuilder(str);
        Pattern ptt = Pattern.compile(Pattern.quote(matchText));
        Matcher matcher = ptt.matcher(str);

        // Matches are non-overlapping and left to right: highlighting "aa" in "aaaa" colors
        // positions 0 to 2 and 2 to 4, but in "aaa" only 0 to 2.
        while (matcher.find()) {
            int start = matcher.start();
            // A new span per match, since one span object can be attached to only one range of the
            // text.
            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
            if (start != -1) {
                builder.setSpan(span, start, start + matchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;

    }

    /**
     * 将字符串按月日时分输出
     */
    public static String formatMonthDayTime(String dateString) {
        String formatedDate = "";
        try {
            // Input must follow "yyyy-MM-dd HH:mm:ss"; text that cannot be parsed leaves the
            // result "".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date create_time = format.parse(dateString);

            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
            formatedDate = formatter.format(create_time);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatedDate;
    }

    /**
     * 将字符串按MM-dd HH:mm:ss输出
     */
    public static String formatShortDateTime(String dateString) {
        String formatedDate = "";
        try {
            // Same input pattern as formatMonthDayTime; only the output pattern differs, dropping
            // the year and keeping seconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date create_time = format.parse(dateString);

            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
            formatedDate = formatter.format(create_time);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatedDate;
    }

    /**
     * 格式化下载进度，例如 198M/250M
     */
    public static String formatDownloadSize(DLPlistSkuModel dlPlistSkuModel) {
        // A null model gives "-M" so the UI still shows a placeholder.
        if (dlPlistSkuModel == null) {
            return "-M";
        }

        // Byte counts are divided by 1024 twice with int math: 262144000 bytes gives 250, and
        // anything under 1 MiB shows 0.
        int total = dlPlistSkuModel.lesson_dl_totalsize / 1024 / 1024;
        int finished = dlPlistSkuModel.lesson_dl_finishsize / 1024 / 1024;

        // Negative sizes are clamped to 0 so the label never shows a minus sign.
        finished = finished >= 0 ? finished : 0;
        total = total >= 0 ? total : 0;

        return finished + "M/" + total + "M";
    }

    /**
     * 获取下载进度百分比
     */
    public static int getDownloadPercent(DLPlistSkuModel dlPlistSkuModel) {
        if (dlPlistSkuModel == null) {
            return 0;
        }

        int total = dlPlistSkuModel.lesson_dl_totalsize;

        // Float division keeps the fraction before the int cast truncates: 50 of 200 bytes gives
        // 25, and 199 of 200 gives 99.
        return (int)(dlPlistSkuModel.lesson_dl_finishsize / (float) total * 100);
    }

    /**
     * 检查网络连接状态，无网络时提示并停止下拉刷新
     */
    public static boolean checkNetworkAndStopRefresh(final Activity act, final SwipeToLoadLayout refreshLayout) {
        boolean isNetworkOk = false;
        // A null activity or layout returns false without showing a tip.
        if (act != null && refreshLayout != null) {
            if (AppUtils.isNetworkConnected()) { //网络连接状态
                isNetworkOk = true;

            } else {
                // The error snackbar is shown immediately, while the refresh indicator is stopped
                // one second later.
                CommonUtils.showErrorTip(act, R.string.has_no_network);

                //停止刷新
                if (refreshLayout.isRefreshing()) { //下拉刷新
                    refreshLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }, 1000);

                }
            }
        }
        return isNetworkOk;
    }

    public static String getGradeLabel(String grade) {
        if (TextUtils.isEmpty(grade)) {
            // An empty or null grade is labeled with the current calendar year.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            return year + "级";

        } else {
            // A given grade is used as is, with the suffix appended.
            return grade + "级";
        }

    }
}
