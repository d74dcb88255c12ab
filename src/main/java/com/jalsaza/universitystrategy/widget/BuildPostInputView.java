/*
 * Serves as the bottom input bar for writing a post: a topic button, a picture button and an emoji
 * button that toggles a paged emoji panel. The host passes in the EditText with setEditView and a
 * callback with setOnInputClickListener. Topic and picture taps close the open panel or the
 * keyboard and then report an IconType, while emoji cells insert image spans into that EditText or
 * delete from it. The panel is a ViewPager fed by EmotionPagerAdapter, and pointContainer holds
 * one dot per page, which onPageSelected highlights. Each page takes the next 20 emoji indices,
 * and its last cell acts as a delete key.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiResources;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;

import java.util.HashMap;

/**
 * 发布输入界面
 */
public class BuildPostInputView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ImageView emotionButton;
    private ImageView picButton;
    private TextView topicView;

    private LinearLayout emotionContainer;
    private LinearLayout pointContainer;
    private EditText inputEditText;
    /**
     * Kept so the adapter can inflate pages and the indicator dots can be created.
     */
    private Context context;
    private ViewPager emotionPager;

    /**
     * Optional; both branches that report icon clicks check it for null first.
     */
    private InputClickListener inputClickListener;

    private View lineView;

    public BuildPostInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BuildPostInputView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this as the root makes the layout's views children of this bar before
        // bindViews looks them up.
        LayoutInflater.from(context).inflate(R.layout.build_post_input_view, this);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        emotionButton = (ImageView) findViewById(R.id.iputviewEmotion);
        lineView = findViewById(R.id.view_line);
        picButton = (ImageView) findViewById(R.id.ivCommunitySelectPic);
        topicView = (TextView) findViewById(R.id.tvCommunityTopic);
        emotionPager = (ViewPager) findViewById(R.id.vpEmotion);
        emotionContainer = (LinearLayout) findViewById(R.id.llEmotion);
        pointContainer = (LinearLayout) findViewById(R.id.llPointContent);
        // The adapter and the dots are set up inside bindViews, before any listener is attached.
        setupPointIndicators();
    }

    private void bindListeners() {
        findViewById(R.id.tvCommunityTopic).setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        emotionPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCommunityTopic:// 添加话题
                // If the emoji panel is open, only the panel closes; otherwise the keyboard is
                // hidden. Either way the listener then receives SubjectIcon.
                if (isEmotionPanelShown()) {
                    emotionContainer.setVisibility(GONE);
                } else {
                    CommonUtils.hideKeyboard(inputEditText);
                }
                if (inputClickListener != null) {
                    inputClickListener.onIconClick(IconType.SubjectIcon);
                }
                break;
            case R.id.iputviewEmotion:// 表情按钮
                // This button toggles the panel: an open panel just closes, and a closed one opens
                // after the keyboard is hidden. The listener is not called for this button.
                if (isEmotionPanelShown()) {
                    emotionContainer.setVisibility(GONE);
                } else {
                    if (inputEditText != null) {
                        CommonUtils.hideKeyboard(inputEditText);
                    }
                    emotionContainer.setVisibility(VISIBLE);
                }
                break;
            case R.id.ivCommunitySelectPic:// 选择图片
                // Works the same way as the topic branch, but reports PicIcon.
                if (isEmotionPanelShown()) {
                    emotionContainer.setVisibility(GONE);
                } else {
                    CommonUtils.hideKeyboard(inputEditText);
                }
                if (inputClickListener != null) {
                    inputClickListener.onIconClick(IconType.PicIcon);
                }
                break;
        }
    }

    /**
     * 显示与隐藏分割线和话题框
     *
     * @param bool
     */
    public void setSubjectShow(boolean show) {
        // INVISIBLE keeps the space of the line and the topic view, so the bar's layout does not
        // shift when they are hidden.
        if (show) {
            lineView.setVisibility(VISIBLE);
            topicView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(INVISIBLE);
            topicView.setVisibility(INVISIBLE);
        }
    }

    // 判断是否显示表情面板
    public boolean isEmotionPanelShown() {
        return emotionContainer.getVisibility() == VISIBLE;
    }

    // 设置输入框
    public void setEditView(EditText editText) {
        this.inputEditText = editText;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
    }

    // 表情页状态改变
    public void onPageSelected(int pagePosition) {
        // Moves the highlighted dot to the page the user has swiped to.
        setEmotionPagerStata(pagePosition);
    }

    public enum IconType {
        EmojiIcon, PicIcon, SubjectIcon
    }

    public interface InputClickListener {
        void onIconClick(IconType iconType);
    }

    // 初始化表情控件布局
    private void setupPointIndicators() {
        EmotionPagerAdapter emotionPagerAdapter = new EmotionPagerAdapter();
        emotionPager.setAdapter(emotionPagerAdapter);
        // 获取表情界面个数
        int indicatorCount = getPageCount();
        // 添加表情指示器
        for (int i = 0; i < indicatorCount; i++) {
            // Each dot is a 5dp square with a 5dp left margin, added in page order so that child
            // index i matches page i.
            View pointView = new View(context);
            pointView.setBackgroundResource(R.drawable.bg_community_point_unselect);
            int dpPoint = AppUtils.dpToPx(5);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpPoint, dpPoint);
            lp.setMargins(dpPoint, 0, 0, 0);
            pointView.setLayoutParams(lp);
            pointContainer.addView(pointView);
            // 初始化表情指示器
            setEmotionPagerStata(0);
        }
    }

    // 获取表情界面个数
    private int getPageCount() {
        // 获取表情图片
        int[] emotionList = EmojiResources.emojiResIds;
        int pagesize = 20; // 每页的表情数据
        // For example, 45 emojis give 2.25 and so 3 pages, 40 give exactly 2, and 12 or even 0
        // give 1, because any value up to 1 returns one page.
        float page = (float) emotionList.length / pagesize;
        if (page <= 1) {
            return 1;
        } else if ((int) page == page) {
            return (int) page;
        } else {
            return (int) page + 1;
        }
    }

    // 设置表情指示器
    private void setEmotionPagerStata(int index) {
        int count = pointContainer.getChildCount();
        // An index past the last dot is ignored, so no dot changes.
        if (index < count) {
            for (int i = 0; i < count; i++) {
                View point = pointContainer.getChildAt(i);
                if (i == index) {
                    point.setBackgroundResource(R.drawable.bg_community_point_select);
                } else {
                    point.setBackgroundResource(R.drawable.bg_community_point_unselect);
                }
            }
        }
    }

    public void setOnInputClickListener(InputClickListener l) {
        this.inputClickListener = l;
    }

    public void hideEmotionPanel() {
        emotionContainer.setVisibility(GONE);
    }

    class EmotionPagerAdapter extends PagerAdapter {

        /**
         * Pages are cached by position, so destroyItem removes the same view that instantiateItem
         * added.
         */
        private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

        public int getCount() {
            return getPageCount();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, final int position) {
            // 根据模板，添加表情布局
            LinearLayout view = (LinearLayout) View.inflate(
                    context,
                    R.layout.expression_pager, null);
            LinearLayout parent = (LinearLayout) view.findViewById(R.id.llEmotionParent);
            parent.setBackgroundResource(R.color.white);

            // Each direct child of the page template is treated as a row LinearLayout whose
            // children are ImageViews; the casts fail otherwise.
            final int lineCount = view.getChildCount(); // 获取模板中LinearLayout型行数
            // 填充每行数据
            for (int i = 0; i < lineCount; i++) {
                LinearLayout line = (LinearLayout) view.getChildAt(i); // 获取模板中每行LinearLayout
                int childCount = line.getChildCount(); // 获取模板中每行LinearLayout中子控件数量
                for (int j = 0; j < childCount; j++) {
                    ImageView emotionView = (ImageView) line.getChildAt(j); // 获取每行LinearLayout中每项
                    emotionView.setBackgroundResource(R.drawable.expression_selector);
                    int padding = AppUtils.dpToPx(10);
                    emotionView.setPadding(padding, padding, padding, padding);
                    // 每页 21 格（3 行 × 7 列），最后一格为删除键
                    int num = position * 21 + i * 7 + j - position;
                    int emotionCount = EmojiResources.emojiResIds.length;
                    // Cells past the last emoji stay blank with no listener, except the page's
                    // final cell, which still becomes the delete key.
                    if (num >= emotionCount) { // 此处处理每页20个后面的格子
                        if (i == lineCount - 1 && j == childCount - 1) {
                            emotionView.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            emotionView.setOnClickListener(new EmotionClickListener(num, true));
                        }
                        continue;
                    }

                    // The last cell is the delete key even when num is a valid emoji index; its
                    // num is stored but not used when clicked.
                    if ((j == childCount - 1) && i == lineCount - 1) {
                        emotionView.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                        emotionView.setOnClickListener(new EmotionClickListener(num, true));
                    } else {
                        final int[] emotionList = EmojiResources.emojiResIds;
                        // EmojiResources.emojiResIds and emojiCodes are both indexed by num, so
                        // the two arrays have to stay aligned.
                        emotionView.setImageResource(emotionList[num]);
                        emotionView.setOnClickListener(new EmotionClickListener(num, false));
                    }
                }
            }
            viewCache.put(position, view);
            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes the page out of the cache and out of the pager at the same time.
            container.removeView(viewCache.remove(position));
        }

    }

    /**
     * 表情点击事件
     *
     */
    class EmotionClickListener implements OnClickListener {
        private int emotionIndex;
        private boolean isDeleteKey;

        public EmotionClickListener(int emotionIndex, boolean isDeleteKey) {
            this.emotionIndex = emotionIndex;
            this.isDeleteKey = isDeleteKey;
        }

        @Override
        public void onClick(View view) {
            if (isDeleteKey) {// 删除键的操作
                if (inputEditText != null) {
                    // Deletion works backward from the selection start; with the cursor at 0
                    // nothing is deleted.
                    int selection = inputEditText.getSelectionStart();
                    String text = inputEditText.getText().toString();
                    if (selection > 0) {
                        String lastChar = text.substring(selection - 1, selection);
                        int start = text.lastIndexOf("[", selection - 1);
                        // For example, in "ab[xy]" with the cursor at 6, the last character is "]"
                        // and "[" is found at 2, so characters 2 to 6 go as one code; otherwise
                        // only a single character is removed.
                        if ("]".equals(lastChar) && start >= 0) {
                            inputEditText.getText().delete(start, selection);
                        } else {
                            inputEditText.getText().delete(selection - 1, selection);
                        }
                    }
                }
            } else {// 非删除键，显示表情
                // 得到该图片的字符串，例如：[哈哈]，
                String key = EmojiResources.emojiCodes[emotionIndex];
                // 通过Span来加入图片
                SpannableString spannableString = EmojiSpannableUtils.buildSpan(EmojiResources.emojiResIds[emotionIndex], key);
                // append always adds the emoji at the end of the text, not at the cursor position.
                if (inputEditText != null)
                    inputEditText.append(spannableString);
            }
        }
    }

}
