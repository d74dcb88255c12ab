/*
 * A chat input bar that can expand to show an emoji panel. The panel is a ViewPager of emoji
 * grids, with a row of dots under it marking the current page. Opening the panel first asks the
 * keyboard to hide; a background thread then sleeps 300 ms and posts message 0 to a Handler, which
 * shows the panel and resizes the root view between a 60 dp and a 280 dp height. emotionShown
 * records which state the panel is in. Clicks on the panel's buttons and emoji cells do not edit
 * text directly: they report an int code, an index and text to the OnInputViewClickListener the
 * host sets.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huang.androidemojidemo.EmojiParser;
import com.huang.androidemojidemo.MsgFaceUtils;
import com.huang.androidemojidemo.OnInputViewClickListener;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;

import java.util.HashMap;

import m.framework.utils.Utils;

/**
 * 类描述：聊天的输入框
 */
public class InputView extends LinearLayout implements ViewPager.OnPageChangeListener,View.OnClickListener{
    private Context context;
    //开启的时候高度
    private int expandedHeight = 0;
    //收起来的时候高度
    private int collapsedHeight = 0;

    private ViewPager emotionPager;
    private EditText editView;
    private EmotionPagerAdapter pagerAdapter;
    private LinearLayout pointContainer;
    private LinearLayout emotionContainer;
    private View contentRoot;
    private ImageView emotionButton;
    private ImageView selectPicButton;
    private OnInputViewClickListener inputViewClickListener;
    /**
     * **************以上是表情需要的变量***********************************
     */

    public InputView(Context context) {
        super(context);
        init(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Both heights are converted from dp once at construction and reused whenever
        // setInputRootHei resizes the bar.
        this.expandedHeight = Utils.dipToPx(context,280);
        this.collapsedHeight = Utils.dipToPx(context,60);
        // The layout must be inflated into this view before findViews runs, because every lookup
        // below searches these inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_inputview, this);

        findViews();
        // Listeners are bound after findViews so the button and pager fields are already set.
        bindListeners();
    }

    private void bindListeners() {
        emotionButton.setOnClickListener(this);
        emotionPager.setOnPageChangeListener(this);
        selectPicButton.setOnClickListener(this);
        findViewById(R.id.ivCommunitySendTopic).setOnClickListener(this);
        findViewById(R.id.tvCommunityTopic).setOnClickListener(this);
    }

    private void findViews() {
        selectPicButton = (ImageView) findViewById(R.id.ivCommunitySelectPic);
        emotionPager = (ViewPager) findViewById(R.id.vpEmotion);
        emotionContainer = (LinearLayout) findViewById(R.id.llEmotion);
        emotionButton = (ImageView) findViewById(R.id.iputviewEmotion);
        pointContainer = (LinearLayout) findViewById(R.id.llPointContent);
        contentRoot = findViewById(R.id.inputRoot);
        // This runs last in findViews because it needs emotionPager and pointContainer, which are
        // assigned just above.
        initPointIndicators();
    }

    /**
     * Used as the bar's width whenever its height changes. It stays at 1080 px unless the host
     * calls setScreenWidth.
     */
    private int screenWidth = 1080;

    public void setScreenWidth(int width){
        screenWidth = width;
    }

    public void setEditView(EditText editView){
        this.editView = editView;
    }

    public boolean getEmotionIsShow(){
        return emotionShown;
    }

    /**
     * Only true has an effect: the panel opens 300 ms later through the handler. Passing false
     * does nothing, so closing the panel goes through hideEmotionPanel.
     */
    public void setEmotionStata(boolean _emotionShown){
        if(_emotionShown) {
            //设置表情为显示的状态
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    }
                }
            });
            thread.start();
        }
    }

    //隐藏表情和输入法
    public void hideEmotionAndKeyboard(){
        hideEmotionPanel();
        // The keyboard is hidden only when the input method reports it is active, and hideKeyboard
        // also needs an EditText to have been given through setEditView.
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            hideKeyboard();
        }
    }


    //设置输入框的高度
    private void setInputRootHei(boolean isShowEmotion){
        if(contentRoot != null){
            LayoutParams params = null;
            if(isShowEmotion){
                // LayoutParams here resolves to LinearLayout.LayoutParams, and it replaces the
                // root's params outright. Example: with the default width and a 280 dp expanded
                // height, the root becomes 1080 px by dipToPx(280).
                params = new LayoutParams(screenWidth,expandedHeight);
            }else{
                params = new LayoutParams(screenWidth,collapsedHeight);
            }
            contentRoot.setLayoutParams(params);
        }
    }

    /**
     * **************************************表情监听函数*******************************
     */

    /**隐藏表情布局*/
    public void hideEmotionPanel() {
        if(emotionPager != null){
            emotionPager.setVisibility(View.GONE);
            emotionContainer.setVisibility(View.GONE);
            pointContainer.setVisibility(View.GONE);
            setInputRootHei(false);
            emotionShown = false;
            LogUtil.log("开启键盘了===================Activity");
        }
    }

    /**转换到表情布局*/
    public void switchToEmotionPanel() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        // If the input method is active, the panel is hidden and emotionShown becomes false until
        // the delayed show below runs.
        if (inputManager.isActive()) {
            hideEmotionPanel();
            hideKeyboard();
        }
        // The panel opens 300 ms after the hide request instead of at once. The background thread
        // only sleeps and posts, and the view changes happen in the handler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    //开启表情
    final void showEmotionPanel() {
        if(emotionPager != null){
            emotionPager.setVisibility(View.VISIBLE);
            emotionContainer.setVisibility(View.VISIBLE);
            pointContainer.setVisibility(View.VISIBLE);
            setInputRootHei(true);
            emotionShown = true;
        }
    }
    /**
     * Field initialisers run right after super(), so this Handler and emotionShown exist before
     * init runs. The Handler is tied to the looper of the thread that builds the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showEmotionPanel();
                    break;
            }
        }
    };

    /**
     * Set only by showEmotionPanel and hideEmotionPanel. onClick reads it to choose between
     * toggling the panel open or closed.
     */
    Boolean emotionShown = false;

    //设置输入框监听
    public void setOnInputViewClickListener(OnInputViewClickListener listener){
        inputViewClickListener = listener;
    }

    private void initPointIndicators() {
        pagerAdapter = new EmotionPagerAdapter();
        emotionPager.setAdapter(pagerAdapter);

        int pageCount = getPageCount();
        // One dot per emoji page, each a 5 dp square with a 5 dp left margin.
        for (int i = 0; i < pageCount; ++i) {
            View point = new View(context);
            point.setBackgroundResource(R.drawable.bg_community_point_unselect);
            int width = AppUtils.dpToPx(5.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.setMargins( width, 0, 0 ,0);
            point.setLayoutParams(params);
            pointContainer.addView(point);

            // This is called after each dot is added, so when the loop ends the first dot is the
            // selected one.
            setEmotionPagerStata(0);
        }
    }

    //设置表情圆点的状态
    private void setEmotionPagerStata(int _selectIndex){
        if(pointContainer != null){
            int pointCount = pointContainer.getChildCount();
            // An index at or beyond the dot count is ignored and leaves every dot unchanged.
            if(_selectIndex < pointCount){
                for (int i = 0; i < pointCount; ++i) {
                    View v = pointContainer.getChildAt(i);
                    if(i == _selectIndex){
                        v.setBackgroundResource(R.drawable.bg_community_point_select);
                    }else{
                        v.setBackgroundResource(R.drawable.bg_community_point_unselect);
                    }
                }
            }
        }
    }

    private int getPageCount() {
        int itemCount = 20;
        // Pages hold 20 emoji each and the count is rounded up, with a minimum of 1. For example,
        // 45 emoji give 2.25, so 3 pages; 40 emoji give exactly 2 pages.
        float pageFloat = MsgFaceUtils.faceImgs.length / (float) itemCount;
        if (pageFloat <= 1) {
            return 1;
        }
        return (int) pageFloat == pageFloat ? (int) pageFloat : ((int) pageFloat) + 1;
    }

    //实现了表情的四个接口
    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iputviewEmotion:
                // The emoji button toggles the panel: it closes the panel if open, and otherwise
                // hides the keyboard and opens the panel after the delay.
                if(emotionShown){
                    hideEmotionPanel();
                }else {
                    switchToEmotionPanel();
                }
                break;
            case R.id.ivCommunitySelectPic:
                //关闭软键盘和表情
                hideEmotionAndKeyboard();
                // The picture button closes both the panel and the keyboard before reporting code
                // 4 with index -1 and empty text.
                if(inputViewClickListener != null){
                    inputViewClickListener.onInputViewClick(4,-1,"");
                }
                break;
            case R.id.ivCommunitySendTopic:
            // Both the send icon and the topic text report the same code 5. Unlike the picture
            // button, they leave the panel and keyboard as they are.
            case R.id.tvCommunityTopic:
                if(inputViewClickListener != null){
                    inputViewClickListener.onInputViewClick(5,-1,"");
                }
                break;
        }
    }

    private void hideKeyboard() {
        // This does nothing until setEditView has supplied the EditText whose window token the
        // input method needs.
        if(editView != null){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        }
    }

    class EmojiClickListener implements View.OnClickListener {
        private int faceIndex;
        private boolean isDeleteKey;

        public EmojiClickListener(int index, boolean _isDeleteKey) {
            this.faceIndex = index;
            this.isDeleteKey = _isDeleteKey;
        }

        public void onClick(View v) {
            // The delete cell reports code 0 with index -1 and empty text, and does not change the
            // text itself.
            if (isDeleteKey) {
                if(inputViewClickListener != null){
                    inputViewClickListener.onInputViewClick(0,-1,"");
                }
            } else {
                // faceIndex indexes the name and image tables in parallel. The name is converted
                // to its escape text, which is then paired with the image into a SpannableString.
                String faceName = MsgFaceUtils.faceImgNames[faceIndex];
                // 把表情解析为表情转义字符---【】
                String chinessFace = EmojiParser.getInstance(context).convertEmoji(faceName);
                SpannableString spannableString = EmojiParser.getInstance(context).addFace(context, MsgFaceUtils.faceImgs[faceIndex], chinessFace);

                if(inputViewClickListener != null){
                    // A normal emoji reports code 2 with its index and the styled text, for the
                    // host to insert.
                    inputViewClickListener.onInputViewClick(2,faceIndex,spannableString);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setEmotionPagerStata(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class EmotionPagerAdapter extends PagerAdapter {
        private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

        @Override
        public int getCount() {
            // The page count comes from the same rounding as the dot row, so the number of pages
            // and dots match.
            return InputView.this.getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout boardView = (LinearLayout) View.inflate(context, R.layout.expression_pager, null);
            int rowCount = boardView.getChildCount();

            for (int i = 0; i < rowCount; ++i) {
                LinearLayout rowView = (LinearLayout) boardView.getChildAt(i);
                int columnCount = rowView.getChildCount();
                for (int j = 0; j < columnCount; ++j) {
                    ImageView faceImg = (ImageView) rowView.getChildAt(j);
                    faceImg.setBackgroundResource(R.drawable.expression_selector);
                    int padding = AppUtils.dpToPx(10.0F);
                    faceImg.setPadding(padding,padding,padding,padding);
                    // 每页21格（3行7列），最后一格是删除键，所以每页放20个表情
                    int index = (position * 21) + (i * 7) + j - position;

                    // The index works out to position * 20 + i * 7 + j. For example, page 1, row
                    // 1, column 3 gives 21 + 7 + 3 - 1 = 30. Past the end of the emoji list, only
                    // the last cell becomes the delete key, and the other cells keep just their
                    // background with no image or listener.
                    if (index >= MsgFaceUtils.faceImgs.length) {
                        if ((i == rowCount - 1) && (j == columnCount - 1)) {
                            faceImg.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            faceImg.setOnClickListener(new InputView.EmojiClickListener(index, true));
                        }
                    } else {
                        // Within range, the last cell is still the delete key. On page 0 that
                        // cell's index is 20, so that emoji is not shown there and opens page 1
                        // instead.
                        if ((j == columnCount - 1) && (i == rowCount - 1)) {
                            faceImg.setImageResource(R.drawable.icon_jw_emotion_del_nor);
                            faceImg.setOnClickListener(new InputView.EmojiClickListener(index, true));
                        } else {
                            faceImg.setImageResource(MsgFaceUtils.faceImgs[index]);
                            faceImg.setOnClickListener(new InputView.EmojiClickListener(index, false));
                        }
                    }
                }
            }
            // Pages are cached by position so destroyItem can find and detach the same view later.
            viewCache.put(position, boardView);
            container.addView(boardView);
            return boardView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page from the cache as well as the container means a revisited position
            // is built fresh by instantiateItem.
            final View view = viewCache.remove(position);
            container.removeView(view);
        }
    }
}
