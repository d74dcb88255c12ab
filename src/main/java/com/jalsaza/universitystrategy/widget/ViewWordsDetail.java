/*
 * Shows one word with its capitalized spelling, its joined meanings, a voice button and one
 * example row per example sentence. Data arrives either ready-made through setData(WordsInfoModel)
 * or, through setData(WordsBean), from a POST to the word-detail endpoint, whose parsed reply
 * setInfo renders. The word's added flag goes to the OnSubmitListener with index after a detail
 * response, on each attach, on onSetAddState, and after an add or remove succeeds. onAddNewWord
 * toggles the word between the add and remove endpoints, and the requesting flag keeps one such
 * request in flight at a time.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.WordsDetailActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnSubmitListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnWordsDetail;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsAddResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsBean;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsInfoModel.ActionBean;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsInfoModel.ExampleBean;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsInfoResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.AudioPlayer;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewWordsDetail extends LinearLayout implements View.OnClickListener,
        OnWordsDetail {

    private Context context;
    private TextView wordView;
    private TextView meaningView;
    private ImageView playButton;
    private LinearLayout exampleContainer;

    /**
     * Holds the current word; onClick, onAddNewWord, onSetAddState and onAttachedToWindow all read
     * it through wordInfo.res.
     */
    private WordsInfoResModel wordInfo;
    private String index;
    private OnSubmitListener listener;
    /**
     * True while an add or remove request is pending; both of its callbacks clear it.
     */
    boolean requesting = false;

    public ViewWordsDetail(Context context) {
        this(context, null);
    }

    public ViewWordsDetail(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_wordsdetail, this);

        playButton = (ImageView) findViewById(R.id.mPlay);
        playButton.setOnClickListener(this);
        wordView = (TextView) findViewById(R.id.tvWord);
        meaningView = (TextView) findViewById(R.id.mWordMeaning);
        exampleContainer = (LinearLayout) findViewById(R.id.mExample);
    }

    public void setOnWordInfoListener(OnSubmitListener l) {
        listener = l;
    }

    public void setData(WordsBean res) {
        // The name shows at once; the meanings, voice and examples follow when the response to
        // requestDetail arrives.
        wordView.setText(capitalize(res.name));

        requestDetail(res.word_id);
    }

    public void setData(WordsInfoModel res) {
        // Wrapping the model lets the other methods read it through the same wordInfo.res path
        // used for network replies; nothing is reported to the listener here, since the added flag
        // goes out on attach.
        if (wordInfo == null) {
            wordInfo = new WordsInfoResModel();
        }
        wordInfo.res = res;
        wordView.setText(capitalize(res.name));
        setInfo(res);
    }

    /**
     * Upper-cases only the first character, so "apple" becomes "Apple" and "APPLE" stays as it is;
     * because of charAt(0), line must be non-null and non-empty.
     */
    public String capitalize(String line) {
        return !Character.isUpperCase(line.charAt(0))
                ? Character.toUpperCase(line.charAt(0)) + line.substring(1)
                : line;
    }

    private void requestDetail(String id) {
        final String url = AppConstants.WORD_DETAIL_URL;
        Map<String, String> params = new HashMap<String, String>();
        // The POST body carries the user id, a token computed from that id, and the word id;
        // updateWordState builds the same three fields.
        params.put("uid", SpUtils.getUserInfo().user_id);
        params.put("gkptoken",
                AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
        params.put("wid", id);
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String str) {
                parseDetail(str);
                if (!TextUtils.isEmpty(str)) {
                    InterfaceCacheDao.getInstance().saveJson(url, str);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showErrorTip((Activity) context,
                        R.string.connect_server_fail);
            }

        }).setTag(toString());
    }

    private void parseDetail(String str) {
        wordInfo = HttpUtils.parseJson(str, WordsInfoResModel.class);
        // A reply that fails to parse only shows an error tip, and the view keeps what it showed
        // before.
        if (wordInfo == null) {
            CommonUtils.showErrorTip((Activity) context,
                    R.string.info_json_error);
        } else {
            setInfo(wordInfo);
            if (listener != null && wordInfo.res != null) {
                listener.onSubmit(index, wordInfo.res.word_id,
                        wordInfo.res.added);
            }
        }
    }

    private void setInfo(WordsInfoResModel res) {
        setInfo(res.res);
    }

    /**
     * Example rows are appended to exampleContainer without removing earlier children, and
     * res.example must be non-null for the loop.
     */
    private void setInfo(WordsInfoModel res) {
        if (res == null) {
            return;
        }
        meaningView.setText(joinActions(res.action));
        // The play button is visible only when the word has a voice URL, which matches the check
        // onClick makes before playing.
        if (TextUtils.isEmpty(res.voice)) {
            playButton.setVisibility(GONE);
        } else {
            playButton.setVisibility(VISIBLE);
        }
        for (ExampleBean bean : res.example) {
            ViewWordsExample view = new ViewWordsExample(context);
            view.bind(bean, res.name);
            exampleContainer.addView(view);
        }
    }

    /**
     * Each action becomes its type followed directly by its content, one per line, and the last
     * newline is cut off: types "n." and "v." with contents "a" and "b" give "n.a\nv.b". A null or
     * empty list gives an empty string.
     */
    private String joinActions(List<ActionBean> list) {
        String results = "";
        if (!AppUtils.isCollectionEmpty(list)) {
            String single = "";
            for (ActionBean bean : list) {
                single += bean.type + bean.content;
                single += "\n";
            }
            if (single.endsWith("\n")) {
                results = single.substring(0, single.lastIndexOf("\n"));
            } else {
                results = single;
            }
        }
        return results;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mPlay:
                if (wordInfo != null && wordInfo.res != null
                        && !TextUtils.isEmpty(wordInfo.res.voice)) {
                    playVoice(wordInfo.res.voice);
                }
                break;

            default:
                break;
        }
    }

    private void playVoice(String url) {
        AudioPlayer.getInstance().play(url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the stored added flag each time the view is attached, provided data is loaded
        // and a listener is set.
        if (wordInfo != null && wordInfo.res != null && listener != null) {
            listener.onSubmit(index, wordInfo.res.word_id, wordInfo.res.added);
        }
    }


    private void updateWordState(final boolean add, String id) {
        // A second call while a request is pending is dropped rather than queued.
        if (requesting) {
            return;
        }
        requesting = true;
        final String url;
        if (add) {
            url = AppConstants.WORD_ADD_URL;
        } else {
            url = AppConstants.WORD_REMOVE_URL;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", SpUtils.getUserInfo().user_id);
        params.put("gkptoken",
                AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
        params.put("wid", id);
        HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String str) {
                requesting = false;
                WordsAddResModel res = HttpUtils.parseJson(str,
                        WordsAddResModel.class);
                if (res == null) {
                    CommonUtils.showErrorTip((Activity) context,
                            R.string.info_json_error);
                } else {
                    // The added flag and the listener report change only when the reply carries a
                    // non-empty info message; a reply without one is still cached but leaves the
                    // flag as it was.
                    if (res.res != null && !TextUtils.isEmpty(res.res.info)) {
                        CommonUtils.showSnackbar((Activity) context, res.res.info,
                                PromptType.SUCCESS);
                        if (wordInfo != null && res.res != null) {
                            // The flag is stored as the string "1" for added and "0" for not
                            // added, and onAddNewWord reads it back.
                            if (add) {
                                wordInfo.res.added = "1";
                            } else {
                                wordInfo.res.added = "0";
                            }
                            if (listener != null) {
                                listener.onSubmit(index, wordInfo.res.word_id,
                                        wordInfo.res.added);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(str)) {
                        InterfaceCacheDao.getInstance().saveJson(url, str);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                requesting = false;
                CommonUtils.showErrorTip((Activity) context,
                        R.string.connect_server_fail);
            }

        }).setTag(toString());
    }

    public void setIndex(String index) {
        // The view is registered in WordsDetailActivity under this index before the field is set.
        WordsDetailActivity.putDetail(index, this);
        this.index = index;
    }

    @Override
    public void onAddNewWord() {
        if (wordInfo != null && wordInfo.res != null) {
            // Toggles on the current flag: a value ending in "1" sends a remove, and anything else
            // sends an add. The request sends wordInfo.res.id as wid, while listener reports use
            // word_id; added must be non-null here.
            if (wordInfo.res.added.endsWith("1")) {
                updateWordState(false, wordInfo.res.id);
            } else {
                updateWordState(true, wordInfo.res.id);
            }
        }
    }

    @Override
    public void onSetAddState() {
        if (wordInfo != null && wordInfo.res != null && listener != null) {
            listener.onSubmit(index, wordInfo.res.word_id,
                    wordInfo.res.added);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels every request tagged in requestDetail or updateWordState, so their callbacks do
        // not run after detach.
        HttpUtils.getRequestQueue().cancelAll(toString());
    }

}
