/*
 * Chat-style input bar that combines a text field, a send button, a paged emoji grid with page
 * dots, and a strip of picture previews. Taps arrive in onClick, which opens or closes the emoji
 * and picture panels, switches the bar between a tall and a short height, and reports numbered
 * events to an OnInputViewClickListener. The booleans emotionShown and previewPicShown record
 * which panel is open and are read back by callers; setEmotionVisible and setPreviewPicVisible are
 * the only methods that set them to true. Emoji pages are built by EmotionPagerAdapter from the
 * MsgFaceUtils tables, and each cell's FaceClickListener either inserts a face or deletes text
 * before the cursor.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.utils.AppUtils;
import com.huang.androidemojidemo.EmojiParser;
import com.huang.androidemojidemo.MsgFaceUtils;
import com.huang.androidemojidemo.OnInputViewClickListener;
import com.jalsaza.universitystrategy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import m.framework.utils.Utils;

/**
 * 输入框
 */
public class InputViewT extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /** 表情ViewPager */
    private ViewPager emotionPager;
    /** 表情父布局 */
    private LinearLayout emotionPanel;
    /** 表情Pic */
    private ImageView emotionButton;
    /** 输入框 */
    private EditText contentEdit;
    /** 发送按钮 */
    private TextView sendButton;
    /** 选择的多张图片 */
    private List<String> selectedPics;
    /** 表情白点的容器 */
    private LinearLayout pointContainer;
    /** 表情白点的跟布局 */
    private LinearLayout pointRootLayout;
    /** 图片Pic */
    private ImageView picButton;
    /** 图片预览 */
    private LinearLayout previewPicLayout;
    /** 上下文 */
    private Context context;
    /** 图片数量 */
    private TextView picCountText;
    /** 添加图片按钮 */
    private ImageView addPicButton;
    /** 添加图片按钮的布局 */
    private RelativeLayout addPicButtonLayout;
    /** 点击后的回调接口 */
    OnInputViewClickListener clickListener;

    /** 表情显示 */
    private Boolean emotionShown = false;
    /** 是否预览图片 */
    private Boolean previewPicShown = false;

    /** 表情的Adapter */
    private EmotionPagerAdapter emotionAdapter;
    /** 是否可以回复对象 */
    private boolean replyEnabled = true;
    /** 输入框跟布局 */
    private View rootView;
    /** 图片预览 */
    HorizontalScrollView previewScroll;
    /** 图片跟布局 */
    LinearLayout previewPicRoot;

    /*** 屏幕宽度 */
    private int screenWidth = 1080;
    /**
     * Heights for the input root: expandHei (320dp) while an emotion or picture panel is open,
     * collapsedHei (100dp) when collapsed. Both are converted to pixels in init.
     */
    private int expandHei = 0;
    private int collapsedHei = 0;
    Handler handler = new InputViewHandler(this);

    /**
     * Both constructors run init, so the views and listeners are in place before any public method
     * is called.
     */
    public InputViewT(Context context) {
        super(context);
        init(context);
    }

    public InputViewT(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /*** 初始化 */
    private void init(Context context) {
        this.context = context;
        // Holds the URIs last passed to setPreviewPictures; it is assigned only here, so it is
        // never null afterwards.
        selectedPics = new ArrayList<String>();
        // Both heights are converted to pixels once; setInputRootHei only chooses between these
        // two values.
        expandHei = Utils.dipToPx(context, 320);
        collapsedHei = Utils.dipToPx(context, 100);
        // Inflating into this view must come before findViews, which looks up children of
        // view_inputview_t; bindListeners in turn needs those lookups done.
        LayoutInflater.from(context).inflate(R.layout.view_inputview_t, this);
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        emotionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        // Page changes drive the dot indicator through onPageSelected.
        emotionPager.setOnPageChangeListener(this);
        addPicButton.setOnClickListener(this);
        addPicButtonLayout.setOnClickListener(this);
    }

    private void findViews() {
        rootView = findViewById(R.id.inputRoot);
        emotionPager = (ViewPager) findViewById(R.id.vpEmotion);
        emotionPanel = (LinearLayout) findViewById(R.id.llEmotion);
        emotionButton = (ImageView) findViewById(R.id.iputviewEmotion);
        contentEdit = (EditText) findViewById(R.id.etCoummunityContent);
        sendButton = (TextView) findViewById(R.id.iputviewSend);
        pointContainer = (LinearLayout) findViewById(R.id.llPointContent);
        pointRootLayout = (LinearLayout) findViewById(R.id.llPointRoot);
        picButton = (ImageView) findViewById(R.id.ivCommunitySelectPic);
        previewPicLayout = (LinearLayout) findViewById(R.id.inputPreviewPic);
        previewPicRoot = (LinearLayout) findViewById(R.id.inputPreviewPicRoot);
        picCountText = (TextView) findViewById(R.id.tvNumber);
        addPicButton = (ImageView) findViewById(R.id.ivAddPic);
        addPicButtonLayout = (RelativeLayout) findViewById(R.id.rlAddPic);
        previewScroll = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
        // Runs last because it needs emotionPager and pointContainer from the lookups above.
        initPageIndicators();
    }

    /**
     * Width in pixels used by setInputRootHei; without a call it stays at 1080.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Only true has an effect, starting the delayed show; false leaves the panels as they are.
     */
    public void setEmotionStata(boolean shown) {
        if (shown) {
            showEmotionDelayed();
        }
    }

    private void showEmotionDelayed() {
        new EmotionShowThread(this).start();
    }

    /** 设置输入框整体的高度 */
    final void setInputRootHei(boolean isExpand) {
        // Replaces the root's layout params with a new LinearLayout.LayoutParams of screenWidth by
        // expandHei or collapsedHei; nothing happens if the root was not found.
        if (rootView != null) {
            LayoutParams lp;
            if (isExpand) {
                lp = new LayoutParams(screenWidth, expandHei);
            } else {
                lp = new LayoutParams(screenWidth, collapsedHei);
            }
            rootView.setLayoutParams(lp);
        }
    }

    /*** 获取表情是否显示 */
    public boolean getEmotionIsShow() {
        return emotionShown;
    }

    /*** 获取图片预览是否显示 */
    public boolean getPreviewPicIsShow() {
        return previewPicShown;
    }

    /*** 设置提示文字 */
    public void setHintText(String text) {
        // Null or empty text is ignored, so the previous hint stays.
        if (!TextUtils.isEmpty(text)) {
            contentEdit.setHint(text);
        }
    }

    /*** 是否可以回复对象 */
    public void setReplyObject(boolean replyObjectEnabled) {
        // Stores the flag and shows or hides the picture button; the emoji button stays visible
        // either way.
        this.replyEnabled = replyObjectEnabled;
        if (replyObjectEnabled) {
            picButton.setVisibility(View.VISIBLE);
        } else {
            picButton.setVisibility(View.GONE);
        }
    }

    /*** 请求输入框焦点 */
    public void requestInputFocus() {
        // Focus is requested before the keyboard toggle; toggleSoftInputAndReset then clears both
        // panel flags.
        contentEdit.requestFocus();
        contentEdit.setFocusable(true);
        toggleSoftInputAndReset();
    }

    /*** 隐藏键盘 */
    public void hideKeyboard() {
        hideSoftInput();
    }

    /*** 清空输入框 */
    public void clearContent() {
        // Clears the text only; the picture list and panel state are left untouched.
        if (contentEdit != null) {
            contentEdit.setText("");
        }
    }

    /*** 回调 */
    public void setOnInputViewClickListener(OnInputViewClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View arg0) {
        // Each branch reports a fixed code: 3 for send with the current text, 4 for the picture
        // button, 7 for the add-picture icon or its layout; the emoji button reports nothing here.
        switch (arg0.getId()) {
        // 发送按钮
        case R.id.iputviewSend:
            if (contentEdit != null && clickListener != null) {
                // Sending does not clear the field; clearContent does that separately.
                clickListener.onInputViewClick(3, 0, contentEdit.getText());
            }
            break;
        // 选择图片
        case R.id.ivCommunitySelectPic:
            // A tap while the preview is open closes it and shrinks the bar; otherwise
            // togglePicPanel closes the emoji panel and keyboard first. Code 4 is reported in both
            // cases.
            if (previewPicShown) {
                setPreviewPicVisible(false);
                setInputRootHei(false);
            } else {
                togglePicPanel();
            }
            if (clickListener != null) {
                clickListener.onInputViewClick(4, 0, "");
            }
            break;
        // 选择表情
        case R.id.iputviewEmotion:
            // The picture preview is closed first, whichever emoji branch runs next.
            setPreviewPicVisible(false);
            if (emotionShown) {
                showEmotionDelayed();
            } else {
                toggleEmotionPanel();
            }
            break;
        // 添加图片
        case R.id.ivAddPic:
        case R.id.rlAddPic:
            // The icon and its surrounding layout both land here and behave the same.
            togglePicPanel();
            if (clickListener != null) {
                clickListener.onInputViewClick(7, 0, "");
            }
            break;
        }
    }

    /** 显示图片预览父节点 */
    private void setPreviewPicVisible(boolean visible) {
        // Keeps previewPicShown in step with the layout; no other method changes that layout's
        // visibility.
        if (visible) {
            previewPicShown = true;
            previewPicLayout.setVisibility(View.VISIBLE);
        } else {
            previewPicShown = false;
            previewPicLayout.setVisibility(View.GONE);
        }
    }

    /** 显示表情跟布局 */
    private void setEmotionVisible(boolean visible) {
        // Sets the flag and the pager, panel and dot row together.
        if (visible) {
            emotionShown = true;
            emotionPager.setVisibility(View.VISIBLE);
            emotionPanel.setVisibility(View.VISIBLE);
            pointRootLayout.setVisibility(View.VISIBLE);
        } else {
            emotionShown = false;
            emotionPager.setVisibility(View.GONE);
            emotionPanel.setVisibility(View.GONE);
            pointRootLayout.setVisibility(View.GONE);
        }
    }

    /** 隐藏键盘 */
    private void hideSoftInput() {
        // Hides the keyboard using the text field's window token; the 0 flag sets no extra hide
        // options.
        if (contentEdit != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    /** 隐藏所有pan */
    public void hideAllPanels() {
        // The pager null check guards the whole call; the bar ends at collapsedHei with both
        // panels gone.
        if (emotionPager != null) {
            setEmotionVisible(false);
            setPreviewPicVisible(false);
            setInputRootHei(false);
        }
    }

    /** 显示表情 */
    public void showEmotionPanel() {
        // Opens the emoji panel at the expanded height and closes the picture preview, so only one
        // panel is open.
        if (emotionPager != null) {
            setEmotionVisible(true);
            setInputRootHei(true);
            setPreviewPicVisible(false);
        }
    }

    /** 显示图片 */
    public void showPreviewPanel() {
        // The emoji panel is closed first, then the preview is shown and the bar expanded; each
        // step has its own null check.
        if (emotionPager != null) {
            setEmotionVisible(false);
        }
        if (previewPicLayout != null) {
            setPreviewPicVisible(true);
            setInputRootHei(true);
        }
    }

    /** 隐藏显示表情 */
    private void toggleEmotionPanel() {
        // When the input method is active, panels and keyboard are closed first; EmotionOpenThread
        // starts in either case.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            hideAllPanels();
            hideSoftInput();
        }
        new EmotionOpenThread(this).start();
    }

    /** 隐藏表情和键盘后打开图片面板 */
    private void togglePicPanel() {
        // Unlike toggleEmotionPanel, the preview flag is left alone: only the emoji panel is
        // closed and the bar collapsed before PicOpenThread starts.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            setEmotionVisible(false);
            setInputRootHei(false);
            hideSoftInput();
        }
        new PicOpenThread(this).start();
    }

    private void toggleSoftInputAndReset() {
        if (contentEdit != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput shows the keyboard if hidden and hides it if shown, with
            // HIDE_NOT_ALWAYS as the hide flag.
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Only the flags are reset; the panel views keep their current visibility.
        previewPicShown = false;
        emotionShown = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the dot for the newly selected emoji page.
        setEmotionPagerStata(position);
    }

    /**
     * Sets the adapter, then adds one dot per page from getPageCount, each 5dp square with a 5dp
     * left margin; with 3 pages the container holds 3 dots.
     */
    private void initPageIndicators() {
        emotionAdapter = new EmotionPagerAdapter();
        emotionPager.setAdapter(emotionAdapter);
        int count = getPageCount();
        int radius;
        LinearLayout.LayoutParams layoutParams;
        for (int i = 0; i < count; i++) {
            View pointView = new View(context);
            pointView
                    .setBackgroundResource(R.drawable.bg_community_point_unselect);
            radius = AppUtils.dpToPx(5.0f);
            layoutParams = new LinearLayout.LayoutParams(radius, radius);
            layoutParams.setMargins(radius, 0, 0, 0);
            pointView.setLayoutParams(layoutParams);
            pointContainer.addView(pointView);
            // Runs on every pass, so each added dot re-applies the highlight; the last pass leaves
            // dot 0 selected.
            setEmotionPagerStata(0);
        }
    }

    /** 设置表情跟点的状况 */
    private void setEmotionPagerStata(int position) {
        // Gives the dot at position the selected drawable and all others the unselected one; a
        // position at or past the dot count changes nothing.
        if (pointContainer != null) {
            int pointCount = pointContainer.getChildCount();
            if (position < pointCount) {
                for (int i = 0; i < pointCount; i++) {
                    View pointView = pointContainer
                            .getChildAt(i);
                    if (i == position) {
                        pointView.setBackgroundResource(R.drawable.bg_community_point_select);
                    } else {
                        pointView.setBackgroundResource(R.drawable.bg_community_point_unselect);
                    }
                }
            }
        }
    }

    /** 获取页的数量 */
    private int getPageCount() {
        // Twenty faces fill a page. Pages are the face count over 20 rounded up, at least 1: 45
        // faces give 2.25 and so 3 pages, 40 give exactly 2, and 0 give 1.
        int size = 20;
        float count = MsgFaceUtils.faceImgs.length / (float) size;
        if (count <= 1) {
            return 1;
        }

        // A whole quotient means the last page is full, so no extra page is added.
        if (count == (int) count) {
            return (int) count;
        }
        return (int) count + 1;
    }

    /** 填充图片 */
    public void setPreviewPictures(List<String> imageUris, boolean newPic) {
        // When newPic is false and the new list holds the same 1 to 5 entries in the same order as
        // the stored one, only selectedPics is refreshed and the preview views are kept; every
        // other case rebuilds the strip.
        if (!newPic) {
            // Lists longer than 5 match no case below and fall through to the rebuild, as do lists
            // that differ at any index.
            if (selectedPics != null && imageUris != null && selectedPics.size() > 0 && selectedPics.size() == imageUris.size()) {
                switch (imageUris.size()) {
                case 1:
                    if (selectedPics.get(0).equals(imageUris.get(0))) {
                        selectedPics.clear();
                        selectedPics.addAll(imageUris);
                        return;
                    }
                    break;
                case 2:
                    if (selectedPics.get(0).equals(imageUris.get(0))
                            && selectedPics.get(1).equals(imageUris.get(1))) {
                        selectedPics.clear();
                        selectedPics.addAll(imageUris);
                        return;
                    }
                    break;
                case 3:
                    if (selectedPics.get(0).equals(imageUris.get(0))
                            && selectedPics.get(1).equals(imageUris.get(1))
                            && selectedPics.get(2).equals(imageUris.get(2))) {
                        selectedPics.clear();
                        selectedPics.addAll(imageUris);
                        return;
                    }
                    break;
                case 4:
                    if (selectedPics.get(0).equals(imageUris.get(0))
                            && selectedPics.get(1).equals(imageUris.get(1))
                            && selectedPics.get(2).equals(imageUris.get(2))
                            && selectedPics.get(3).equals(imageUris.get(3))) {
                        selectedPics.clear();
                        selectedPics.addAll(imageUris);
                        return;
                    }
                    break;
                case 5:
                    if (selectedPics.get(0).equals(imageUris.get(0))
                            && selectedPics.get(1).equals(imageUris.get(1))
                            && selectedPics.get(2).equals(imageUris.get(2))
                            && selectedPics.get(3).equals(imageUris.get(3))
                            && selectedPics.get(4).equals(imageUris.get(4))) {
                        selectedPics.clear();
                        selectedPics.addAll(imageUris);
                        return;
                    }
                    break;
                }
            }
        }
        // Rebuild path: the stored list now mirrors imageUris, or is empty when imageUris is null.
        selectedPics.clear();
        if (imageUris != null) {
            selectedPics.addAll(imageUris);
        }
        // Null and empty lists both clear the previews, show 0 and show the add button.
        if (imageUris == null) {
            previewPicLayout.removeAllViews();
            picCountText.setText("0");
            addPicButtonLayout.setVisibility(VISIBLE);
        } else {
            if (imageUris.size() > 0) {
                // The add button shows for 1 to 4 pictures and hides at 5 or more: 4 shows it, 5
                // hides it.
                if (imageUris.size() < 5) {
                    addPicButtonLayout.setVisibility(VISIBLE);
                } else {
                    addPicButtonLayout.setVisibility(GONE);
                }
                picCountText.setText(String.valueOf(imageUris.size()));
                previewPicLayout.removeAllViews();
                AppUtils.dpToPx(3.0f);
                for (int i = 0; i < imageUris.size(); i++) {
                    String imageUri = imageUris.get(i);
                    ViewPreViewPictureAndDelete view = new ViewPreViewPictureAndDelete(
                            context);
                    // Each preview gets its index i and a delete listener bound to this view.
                    view.setPicture(imageUri, i, true);
                    view.setOnViewPreViewPictureAndDeleteListener(new PreviewPictureDeleteListener(this));
                    previewPicLayout.addView(view);
                }
                // The layout listener is added only after the new previews are in place.
                watchPreviewLayout();
            } else {
                previewPicLayout.removeAllViews();
                picCountText.setText("0");
                addPicButtonLayout.setVisibility(VISIBLE);
            }
        }
    }

    /** 监听图片预览的布局 */
    final void watchPreviewLayout() {
        // Adds a new PreviewScrollLayoutListener to the scroll view's tree observer on each call.
        previewScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                new PreviewScrollLayoutListener(this));
    }

    /**
     * Click handler for one emoji grid cell, holding its face index and whether the cell is the
     * delete key.
     */
    class FaceClickListener implements OnClickListener {

        private int position;
        private boolean isDelete;

        public FaceClickListener(int pos, boolean delete) {
            position = pos;
            isDelete = delete;
        }

        @Override
        public void onClick(View v) {
            // Delete key: reports code 0 with -1, then removes text before the cursor.
            if (isDelete) {
                if (clickListener != null) {
                    clickListener.onInputViewClick(0, -1, "");
                }
                if (contentEdit != null) {
                    int index = contentEdit.getSelectionStart();
                    String text = contentEdit.getText().toString();
                    // With the cursor at 0 nothing is deleted.
                    if (index > 0) {
                        // 光标前是表情时整体删除
                        int start = text.lastIndexOf("[", index - 1);
                        // Example: in "hi[smile]" with the cursor at 9, the character before it is
                        // "]" and the last "[" before that is at 2, so characters 2 to 9 go and
                        // "hi" remains; with no "[" only one character is removed.
                        if ("]".equals(text.substring(index - 1, index)) && start >= 0) {
                            contentEdit.getText().delete(start, index);
                        } else {
                            contentEdit.getText().delete(index - 1, index);
                        }
                    }

                }
            } else {
                // Face key: builds a SpannableString with the face image for this index, reports
                // code 2 with the index and span, then appends it at the end of the text rather
                // than at the cursor.
                String img = MsgFaceUtils.faceImgNames[position];
                String showText = EmojiParser.getInstance(context)
                        .convertEmoji(img);
                SpannableString emoji = EmojiParser.getInstance(context)
                        .addFace(context,
                                MsgFaceUtils.faceImgs[position],
                                showText);

                if (clickListener != null) {
                    clickListener.onInputViewClick(2, position, emoji);
                }

                if (contentEdit != null) {
                    contentEdit.append(emoji);
                }
            }
        }
    }

    /**
     * Builds each emoji page on demand from expression_pager and keeps it in viewCache by position
     * so destroyItem can remove the same view.
     */
    class EmotionPagerAdapter extends PagerAdapter {

        private HashMap<Integer, View> viewCache;

        public EmotionPagerAdapter() {
            viewCache = new HashMap<Integer, View>();
        }

        @Override
        public int getCount() {
            // Shares getPageCount with the dot indicators, so pages and dots agree.
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key object returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LinearLayout root = (LinearLayout) View.inflate(context,
                    R.layout.expression_pager, null);
            LinearLayout emotionRoot = (LinearLayout) root.findViewById(R.id.llEmotionParent);
            emotionRoot.setBackgroundResource(R.color.white);
            // Rows are the inflated root's children and cells are each row's children; the casts
            // require rows to be LinearLayouts and cells ImageViews.
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                LinearLayout linearLayout = (LinearLayout) root.getChildAt(i);
                int lineCount = linearLayout.getChildCount();
                for (int j = 0; j < lineCount; j++) {
                    ImageView image = (ImageView) linearLayout.getChildAt(j);
                    image.setBackgroundResource(R.drawable.expression_selector);
                    int padding = AppUtils.dpToPx(10.0f);
                    image.setPadding(padding, padding, padding, padding);
                    // 每页21格，最后一格为删除键
                    int currentPosition = 21
                            * position + i * 7 + j - position;
                    // Past the face list only the page's last cell gets the delete key; the other
                    // cells keep just the background and padding, with no image or listener.
                    if (currentPosition >= MsgFaceUtils.faceImgs.length) {
                        if (i == childCount - 1 && j == lineCount - 1) {
                            image.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            image.setOnClickListener(new FaceClickListener(
                                    currentPosition, true));
                        }
                    } else {
                        // Inside the face range the final cell still becomes the delete key
                        // instead of showing its face.
                        if (j == (lineCount - 1) && i == childCount - 1) {
                            image.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            image.setOnClickListener(new FaceClickListener(
                                    currentPosition, true));
                        } else {

                            int imageId = MsgFaceUtils.faceImgs[currentPosition];
                            image.setImageResource(imageId);
                            image.setOnClickListener(new FaceClickListener(
                                    currentPosition, false));
                        }

                    }

                }
            }
            // Cached so destroyItem can find the view for this position.
            viewCache.put(position, root);
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes the view from the cache instead of casting object; both refer to the same
            // view.
            View view = viewCache.remove(position);
            container.removeView(view);
        }

    }

}
