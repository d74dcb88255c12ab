/*
 * Builds a comment input bar from an inflated layout: a text field, a send button, a paged emotion
 * grid with dot indicators, and a horizontal strip of picture previews with a count and an add
 * button. Every button tap goes through onClick, which hides the soft keyboard, switches panels
 * through setEmotionVisible and setPreviewVisible, and forwards actions to the single
 * OnTextChangeListener as integer codes. EmotionPagerAdapter builds emotion cells page by page.
 * Each cell's EmotionClickListener either appends an emoji span or deletes text before the cursor.
 * The host supplies pictures through setPreviewPictures and gets delete requests back through
 * PreviewDeleteListener.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.EmojiResources;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.listener.OnTextChangeListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Input bar with a text field, an emotion pager and a picture preview strip. Opening one panel
 * always closes the other. Actions are reported through OnTextChangeListener as numeric codes.
 */
public class PostDetailInputView extends LinearLayout implements OnPageChangeListener, OnClickListener {

    /**
     * Inflation context, reused later to create indicator dots, pager pages and preview views.
     */
    private Context context;

    private View rootView;

    private ViewPager emotionPager;

    private EditText contentEditText;

    private TextView sendButton;

    private LinearLayout emotionContainer;

    private LinearLayout pointContainer;

    private EmotionPagerAdapter emotionAdapter;

    private ImageView selectPicButton;

    private LinearLayout previewContainer;

    private TextView numberText;

    LinearLayout previewRoot;

    private View numberLayout;

    private ImageView addPicButton;

    /**
     * Scroll wrapper around previewContainer; its visibility alone is what isPreviewVisible
     * reports.
     */
    HorizontalScrollView previewScroll;

    /**
     * Receiver of every action code; while it is null, taps still change the UI and the text but
     * nothing is reported.
     */
    OnTextChangeListener listener;

    public PostDetailInputView(Context context) {
        super(context);
        init(context);
    }

    public PostDetailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private ImageView emotionButton;

    /**
     * The layout is inflated into this view itself, so the lookups in initViews only work after
     * the inflate call, and listeners are bound only once the views exist.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.post_detail_input_view, this);
        initViews();
        bindListeners();

    }

    private void initViews() {
        rootView = this.findViewById(R.id.inputRoot);
        emotionPager = (ViewPager)findViewById(R.id.vpEmotion);
        emotionContainer = (LinearLayout)findViewById(R.id.llEmotion);
        emotionButton = (ImageView)findViewById(R.id.iputviewEmotion);
        contentEditText = (EditText)findViewById(R.id.etCoummunityContent);
        sendButton = (TextView)findViewById(R.id.iputviewSend);
        pointContainer = (LinearLayout)findViewById(R.id.llPointContent);
        selectPicButton = (ImageView)findViewById(R.id.ivCommunitySelectPic);
        previewContainer = (LinearLayout)findViewById(R.id.inputPreviewPic);
        previewRoot = (LinearLayout)findViewById(R.id.inputPreviewPicRoot);
        numberLayout = findViewById(R.id.llNumber);
        numberText = (TextView)findViewById(R.id.tvNumber);
        addPicButton = (ImageView)findViewById(R.id.ivAddPic);
        previewScroll = (HorizontalScrollView)findViewById(R.id.mHorizontalScrollView);
        // Pages and dots are built during construction, so the pager is filled before the panel is
        // first shown.
        initEmotionPages();

    }

    private void bindListeners() {
        emotionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        selectPicButton.setOnClickListener(this);
        emotionPager.setOnPageChangeListener(this);
        addPicButton.setOnClickListener(this);
        contentEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the text field while a panel is open closes the panels and brings the
                // keyboard back; returning false lets the EditText still handle the touch for
                // focus and cursor placement.
                if (isEmotionPanelVisible() || isPreviewVisible()) {
                    hidePanels();
                    CommonUtils.showKeyboard(contentEditText);
                }
                return false;
            }
        });
    }

    /**
     * Checks the pager, while isAnyPanelVisible checks emotionContainer; setEmotionVisible always
     * changes both together, so the two checks agree.
     */
    public boolean isEmotionPanelVisible() {
        return emotionPager.getVisibility() == View.VISIBLE;
    }

    public boolean isPreviewVisible() {
        return previewScroll.getVisibility() == View.VISIBLE;
    }

    /**
     * A null or empty string leaves the current hint in place.
     */
    public void setHintText(String str) {
        if (!TextUtils.isEmpty(str)) {
            contentEditText.setHint(str);
        }
    }

    /**
     * When the picture button is hidden, the preview strip cannot be opened from this bar.
     */
    public void setReplyObject(boolean isSupport) {
        if (isSupport) {
            selectPicButton.setVisibility(View.VISIBLE);
        } else {
            selectPicButton.setVisibility(View.GONE);
        }
    }

    /**
     * Closes any open panel first so the keyboard does not appear on top of the emotion grid or
     * the picture strip.
     */
    public void focusInput() {
        if (isAnyPanelVisible()) {
            hidePanels();
        }
        contentEditText.requestFocus();
        contentEditText.setFocusable(true);
        CommonUtils.showKeyboard(contentEditText);
    }

    public void clearInput() {
        if (contentEditText != null)
            contentEditText.setText("");
    }

    public void setOnInputViewClickListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every tap, send included, before any panel is shown.
        CommonUtils.hideKeyboard(contentEditText);
        switch (v.getId()) {
            case R.id.iputviewEmotion:
                if (isPreviewVisible()) {
                    setPreviewVisible(false);
                }
                if (isEmotionPanelVisible()) {
                    setEmotionVisible(false);
                } else {
                    setEmotionVisible(true);
                }
                break;
            case R.id.ivCommunitySelectPic:
                if (isEmotionPanelVisible()) {
                    setEmotionVisible(false);
                }
                // Code 4 is reported only when the strip opens; closing it reports nothing.
                if (isPreviewVisible()) {
                    setPreviewVisible(false);
                } else {
                    setPreviewVisible(true);
                    if (listener != null) {
                        listener.onInputAction(4, 0, "");
                    }
                }
                break;
            case R.id.iputviewSend:
                if (listener != null) {
                    // Passes the live Editable from the field; the text is not cleared here, so
                    // the host has to call clearInput after sending.
                    listener.onSendClick(3, 0, contentEditText.getText());
                }
                break;
            case R.id.ivAddPic:
                if (listener != null) {
                    listener.onInputAction(7, 0, "");
                }
                break;
        }
    }

    /**
     * The count row and the picture strip are always shown or hidden together.
     */
    private void setPreviewVisible(boolean isVisible) {
        if (isVisible) {
            previewScroll.setVisibility(VISIBLE);
            numberLayout.setVisibility(VISIBLE);
        } else {
            numberLayout.setVisibility(GONE);
            previewScroll.setVisibility(GONE);
        }
    }

    private void setEmotionVisible(boolean isVisible) {
        if (isVisible) {
            emotionPager.setVisibility(VISIBLE);
            emotionContainer.setVisibility(VISIBLE);
            pointContainer.setVisibility(VISIBLE);
        } else {
            emotionPager.setVisibility(GONE);
            emotionContainer.setVisibility(GONE);
            pointContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dot indicators in step with the page the user swiped to.
        setEmotionPagerStata(position);

    }

    /**
     * Adds one dot per emotion page, so the number of dots always equals getCount of the adapter.
     */
    private void initEmotionPages() {
        emotionAdapter = new EmotionPagerAdapter();
        emotionPager.setAdapter(emotionAdapter);
        int pages = getPageCount();
        for (int i = 0; i < pages; i++) {
            View v = new View(context);
            v.setBackgroundResource(R.drawable.bg_community_point_unselect);
            // Each dot is a 5dp square with a 5dp left margin, which also spaces it from the
            // previous dot.
            int w = AppUtils.dpToPx(5.0F);
            LayoutParams params = new LayoutParams(w, w);
            params.setMargins(w, 0, 0, 0);
            v.setLayoutParams(params);
            pointContainer.addView(v);
            // Called on every pass, so the first dot is marked selected as soon as it exists and
            // is still the selected one after the loop.
            setEmotionPagerStata(0);
        }
    }

    /**
     * An index at or beyond the number of dots is ignored and leaves all dots as they were.
     */
    private void setEmotionPagerStata(int index) {
        int pages = pointContainer.getChildCount();
        if (index < pages) {
            for (int i = 0; i < pages; i++) {
                View v = pointContainer.getChildAt(i);
                if (i == index) {
                    v.setBackgroundResource(R.drawable.bg_community_point_select);
                } else {
                    v.setBackgroundResource(R.drawable.bg_community_point_unselect);
                }
            }
        }
    }

    // 20 emotions per page, rounded up
    private int getPageCount() {
        // For example, 45 codes give 2.25, which is cut to 2 and then, not being whole, raised to
        // 3; an empty array gives 0 and still yields one page.
        int size = EmojiResources.emojiResIds.length;
        float exactPages = (float)size / (float)20;
        if (exactPages <= 1) {
            return 1;
        } else {
            int wholePages = (int)exactPages;
            if ((float)wholePages == exactPages) {
                return wholePages;
            } else {
                return wholePages + 1;
            }
        }
    }

    /**
     * Click handler for one grid cell; position indexes emojiCodes and emojiResIds in parallel,
     * and in delete mode it is ignored.
     */
    class EmotionClickListener implements OnClickListener {

        private int position;

        private boolean deleteMode;

        public EmotionClickListener(int position, boolean deleteMode) {
            this.position = position;
            this.deleteMode = deleteMode;
        }

        @Override
        public void onClick(View v) {
            if (deleteMode) {
                if (listener != null) {
                    // Code 0 with position -1 is reported before the text is changed.
                    listener.onInputAction(0, -1, "");
                }
                if (contentEditText != null) {
                    int selectionStart = contentEditText.getSelectionStart();
                    String content = contentEditText.getText().toString();
                    // A cursor at 0, or -1 when the field has no selection, deletes nothing.
                    if (selectionStart > 0) {
                        // an emotion token "[...]" before the cursor is deleted as a whole
                        int lastIndex = content.lastIndexOf("[", selectionStart - 1);
                        // For "hi[ab]" with the cursor at 6, the last char is "]" and "[" is found
                        // at 2, so 2 to 6 is removed and "hi" is left.
                        if ("]".equals(content.substring(selectionStart - 1, selectionStart)) && lastIndex >= 0) {
                            contentEditText.getText().delete(lastIndex, selectionStart);
                        } else {
                            // Without a bracketed token, only the single char before the cursor is
                            // removed.
                            contentEditText.getText().delete(selectionStart - 1, selectionStart);
                        }
                    }
                }
            } else {

                String key = EmojiResources.emojiCodes[position];
                // The span carries the code as its text, which is what lets the delete branch find
                // it again as one bracketed token.
                SpannableString content = EmojiSpannableUtils.buildSpan(EmojiResources.emojiResIds[position], key);
                if (listener != null) {
                    listener.onEmotionInsert(2, position, content);
                }
                if (contentEditText != null) {
                    // append always adds at the end of the text, wherever the cursor is.
                    contentEditText.append(content);
                }

            }
        }

    }

    /**
     * Hides only one panel per call, emotion grid first; it relies on onClick keeping at most one
     * panel open.
     */
    public void hidePanels() {
        if (isEmotionPanelVisible()) {
            setEmotionVisible(false);
        } else if (isPreviewVisible()) {
            numberLayout.setVisibility(GONE);
            previewScroll.setVisibility(GONE);
        }
    }

    class EmotionPagerAdapter extends PagerAdapter {

        /**
         * Pages keyed by position, so destroyItem removes exactly the view that instantiateItem
         * created.
         */
        private HashMap<Integer, View> views = new HashMap<Integer, View>();

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh; rows are the direct children of the root and cells the
            // children of each row.
            LinearLayout emotionRoot = (LinearLayout)View.inflate(context, R.layout.expression_pager, null);
            LinearLayout eParent = (LinearLayout)emotionRoot.findViewById(R.id.llEmotionParent);
            eParent.setBackgroundResource(R.color.white);
            int rows = emotionRoot.getChildCount();
            for (int i = 0; i < rows; i++) {
                LinearLayout rowRoot = (LinearLayout)emotionRoot.getChildAt(i);
                int cols = rowRoot.getChildCount();
                for (int j = 0; j < cols; j++) {
                    ImageView emotionImage = (ImageView)rowRoot.getChildAt(j);
                    emotionImage.setBackgroundResource(R.drawable.expression_selector);
                    int padding = AppUtils.dpToPx(10.0F);
                    emotionImage.setPadding(padding, padding, padding, padding);
                    // each page holds 21 cells, the last one being the delete button
                    int index = position * 21 + i * 7 + j - position;
                    // Past the last emoji only the bottom right cell is given the delete button;
                    // the other cells keep just background and padding, with no image and no click
                    // listener.
                    if (index >= EmojiResources.emojiResIds.length) {
                        if (i == rows - 1 && j == cols - 1) {
                            emotionImage.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            emotionImage.setOnClickListener(new EmotionClickListener(index, true));
                        }
                    } else {

                        if (j == cols - 1 && i == rows - 1) {
                            emotionImage.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            emotionImage.setOnClickListener(new EmotionClickListener(index, true));
                        } else {
                            emotionImage.setImageResource(EmojiResources.emojiResIds[index]);
                            emotionImage.setOnClickListener(new EmotionClickListener(index, false));
                        }
                    }
                }
            }
            // Stored before adding, so the same view can be looked up and removed when the pager
            // drops the page.
            views.put(position, emotionRoot);
            container.addView(emotionRoot);
            return emotionRoot;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing from the map and the container together keeps the map from growing as pages
            // are recycled.
            container.removeView(views.remove(position));
        }

    }

    /**
     * True when either panel is open; used by focusInput to decide whether panels must be closed
     * first.
     */
    public boolean isAnyPanelVisible() {
        return emotionContainer.getVisibility() == VISIBLE || previewScroll.getVisibility() == VISIBLE;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int right = previewScroll.getRight();
            previewScroll.smoothScrollTo(right, 0);
        }
    };

    public void setPreviewPictures(List<String> paths, boolean isAddPic) {
        // A null or empty list clears all previews, sets the count to 0 and shows the add button
        // again.
        if (paths == null) {
            previewContainer.removeAllViews();
            numberText.setText("0");
            addPicButton.setVisibility(View.VISIBLE);
        } else if (paths.size() <= 0) {
            previewContainer.removeAllViews();
            numberText.setText("0");
            addPicButton.setVisibility(View.VISIBLE);
        } else {
            // The add button is shown only under 5 pictures; at 5 or more it is hidden.
            if (paths.size() < 5) {
                addPicButton.setVisibility(View.VISIBLE);
            } else {
                addPicButton.setVisibility(View.GONE);
            }
            numberText.setText(String.valueOf(paths.size()));
            // The strip is rebuilt from scratch on each call, and each view gets its list index,
            // so a delete reports the position in the list last passed in.
            previewContainer.removeAllViews();

            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                ViewPreViewPictureAndDelete v = new ViewPreViewPictureAndDelete(context);
                v.setPicture(path, i, true);
                // Each preview gets its own listener, which reports the view's action to the host
                // as code 6.
                v.setOnViewPreViewPictureAndDeleteListener(new PreviewDeleteListener(this));
                previewContainer.addView(v);
            }
            observePreviewLayout();
        }
    }

    /**
     * After the next layout pass the strip is scrolled toward its right end, so the last added
     * pictures come into view.
     */
    private void observePreviewLayout() {
        ViewTreeObserver observer = previewScroll.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewScroll.scrollTo(previewScroll.getRight(), 0);
            }
        });
    }


    /** A tap on a preview picture or its delete mark reports code 6 (delete picture) with its index and path. */
    static class PreviewDeleteListener implements ViewPreViewPictureAndDelete.OnPictureActionListener {
        /**
         * Holds the outer view explicitly, since a static nested class has no implicit reference
         * to it.
         */
        private final PostDetailInputView inputView;

        PreviewDeleteListener(PostDetailInputView inputView) {
            this.inputView = inputView;
        }

        @Override
        public void onPictureAction(int type, int position, String path) {
            // The listener is read when the event fires, so a listener set after the previews were
            // built still receives deletes.
            if (inputView.listener != null) {
                inputView.listener.onInputAction(6, position, path);
            }
        }
    }
}
