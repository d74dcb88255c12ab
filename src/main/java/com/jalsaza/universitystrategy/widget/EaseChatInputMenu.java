/*
 * A chat input panel that stacks a primary text bar above a collapsible container, which shows
 * either an extend menu (take or pick a picture) or an 11-page emoji pager. Events from the
 * primary bar reach the anonymous PrimaryMenuListener, which either toggles the container's panels
 * locally or forwards send and touch events to the host's ChatInputMenuListener. Each emoji page
 * is a 7-column grid of up to 20 emojis plus a trailing delete cell. A tapped cell maps
 * page*20+position into EmojiResources and inserts the resulting span into the primary bar.
 * Indicator dots in pointContainer follow the selected page through onPageSelected.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.EmojiResources;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;

import java.util.Arrays;

/**
 * Acts as its own page-change listener for the emoji pager and as the single click listener for
 * both picture buttons.
 */
public class EaseChatInputMenu extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Null until setChatInputMenuListener is called; every use checks for null, so send, touch and
     * picture events are dropped until then.
     */
    private ChatInputMenuListener chatInputMenuListener;
    protected FrameLayout extendMenuContainer;
    protected LinearLayout extendMenu;
    protected EaseChatPrimaryMenuBase primaryMenu;
    protected LayoutInflater inflater;
    /**
     * Created on the constructing thread and used only to delay showing a panel by 50 ms after the
     * keyboard is asked to hide.
     */
    private Handler handler = new Handler();
    private Context context;
    private View emotionLayout;
    private LinearLayout pointContainer;

    public EaseChatInputMenu(Context context) {
        super(context);
        init(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The defStyle value is ignored; construction goes through the two-argument constructor.
     */
    public EaseChatInputMenu(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Passing this as root attaches the inflated children directly to this LinearLayout, so
        // the findViewById calls below can resolve them.
        inflater.inflate(R.layout.ease_widget_chat_input_menu, this);

        extendMenuContainer = (FrameLayout) findViewById(R.id.extend_menu_container);
        pointContainer = (LinearLayout) findViewById(R.id.llPointContent);

        emotionLayout = findViewById(R.id.llEmotion);
        ViewPager vpEmotion = (ViewPager) findViewById(R.id.vpEmotion);
        vpEmotion.setAdapter(new EmojiPagerAdapter());


        // The 11 dots must match the pager's fixed count of 11 and the loop in
        // setEmotionPagerStata; dot 0 starts selected because the pager opens on page 0.
        for (int i = 0; i < 11; i++) {
            View view = new View(context);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.bg_community_point_select);
            } else {
                view.setBackgroundResource(R.drawable.bg_community_point_unselect);
            }

            // Each dot is a 5dp square, and the 5dp left margin spaces it from the previous dot.
            int pointWidth = AppUtils.dpToPx(5.0F);
            LayoutParams params = new LayoutParams(pointWidth, pointWidth);
            params.setMargins(pointWidth, 0, 0, 0);
            view.setLayoutParams(params);
            pointContainer.addView(view);
        }

        vpEmotion.addOnPageChangeListener(this);

        extendMenu = (LinearLayout) findViewById(R.id.extend_menu);

        // Both picture buttons share onClick, which tells them apart by view id.
        findViewById(R.id.tv_take_pic).setOnClickListener(this);

        findViewById(R.id.tv_get_pic_from).setOnClickListener(this);
        primaryMenu = (EaseChatPrimaryMenuBase) findViewById(R.id.primary_menu);
        // Must run after primaryMenu is looked up, because the listener is registered on that
        // view.
        initPrimaryMenuListener();
    }

    protected void initPrimaryMenuListener() {
        primaryMenu.setChatPrimaryMenuListener(new EaseChatPrimaryMenuBase.PrimaryMenuListener() {

            @Override
            public void onSendClicked(final Editable s) {
                if (chatInputMenuListener != null) {
                    chatInputMenuListener.onSendClicked(s);
                }

            }

            @Override
            public void onEditTextClicked() {
                hideAllMenus();
            }

            @Override
            public void onExtendMenuClicked() {
                toggleExtendMenu();
            }

            @Override
            public void onEmotionClicked() {
                toggleEmotionMenu();
            }

            @Override
            public void onEditTextFocusLost() {
                hideAllMenus();
            }

            @Override
            public boolean onEditTextTouch(View view, MotionEvent motionEvent) {
                // Returns the host's result so the host can consume the touch; with no listener,
                // false leaves the edit text's own handling in place.
                if (chatInputMenuListener != null) {
                    return chatInputMenuListener.onPrimaryMenuTouch(view, motionEvent);
                }

                return false;
            }
        });
    }

    /**
     * toggle extend menu: more(send image, take picture etc) menu
     */
    protected void toggleExtendMenu() {
        // From the collapsed state the keyboard is hidden first and the panel appears 50 ms later.
        // When the container is already open, this switches from emoji to extend, or collapses it
        // if extend is already showing.
        if (extendMenuContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    extendMenuContainer.setVisibility(View.VISIBLE);
                    extendMenu.setVisibility(View.VISIBLE);
                    emotionLayout.setVisibility(View.GONE);
                }
            }, 50);
        } else {
            if (emotionLayout.getVisibility() == View.VISIBLE) {
                emotionLayout.setVisibility(View.GONE);
                extendMenu.setVisibility(View.VISIBLE);
            } else {
                extendMenuContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * toggle emotion menu
     */
    protected void toggleEmotionMenu() {
        // Mirrors toggleExtendMenu: opening from collapsed shows emoji after a 50 ms delay. When
        // open, tapping again while emoji shows collapses everything, and otherwise it switches
        // from extend to emoji.
        if (extendMenuContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    extendMenuContainer.setVisibility(View.VISIBLE);
                    extendMenu.setVisibility(View.GONE);
                    emotionLayout.setVisibility(View.VISIBLE);
                }
            }, 50);
        } else {
            if (emotionLayout.getVisibility() == View.VISIBLE) {
                extendMenuContainer.setVisibility(View.GONE);
                emotionLayout.setVisibility(View.GONE);
            } else {
                extendMenu.setVisibility(View.GONE);
                emotionLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    private void hideKeyboard() {
        primaryMenu.hideKeyboard();
    }

    /**
     * hide input at bottom
     */
    public void hideAllMenus() {
        // Collapses both panels and their container, then lets the primary bar reset its own
        // buttons and state.
        extendMenu.setVisibility(View.GONE);
        emotionLayout.setVisibility(View.GONE);
        extendMenuContainer.setVisibility(View.GONE);
        primaryMenu.resetMenu();
    }

    /**
     * hide the menus at bottom if they are shown
     *
     * @return false if the menus were hidden, else true
     */
    public boolean onBackPressed() {
        // Only the container's visibility is checked, so an open keyboard alone still returns
        // true.
        if (extendMenuContainer.getVisibility() == View.VISIBLE) {
            hideAllMenus();
            return false;
        }
        return true;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.chatInputMenuListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setEmotionPagerStata(position);
    }

    /**
     * Expects pointContainer to hold at least 11 children; position 0..10 selects one dot and
     * unselects the rest.
     */
    private void setEmotionPagerStata(int position) {

        for (int i = 0; i < 11; i++) {
            View view = pointContainer.getChildAt(i);
            if (i == position) {
                view.setBackgroundResource(R.drawable.bg_community_point_select);
            } else {
                view.setBackgroundResource(R.drawable.bg_community_point_unselect);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * extend menu item click listener
     */
    public interface ChatInputMenuListener {

        /**
         * send button clicked with non-empty text
         */
        void onSendClicked(Editable text);

        void onTakePicClicked(View view);

        void onPickPicClicked(View view);

        /**
         * on primary menu touched
         */
        boolean onPrimaryMenuTouch(View v, MotionEvent event);

    }

    @Override
    public void onClick(View view) {
        // With no listener, clicks do nothing and the menus stay open.
        if (chatInputMenuListener != null) {
            // Any view other than the pick button that routes here is treated as take-picture.
            if (view.getId() == R.id.tv_get_pic_from) {
                chatInputMenuListener.onPickPicClicked(view);
            } else {
                chatInputMenuListener.onTakePicClicked(view);
            }
            hideAllMenus();
        }

    }

    class EmojiPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // The page count is fixed at 11 regardless of how many entries EmojiResources holds.
            return 11;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh grid tagged with its page index, so onItemClick can turn a
            // cell position into an absolute emoji index.
            MyGridView gridview = new MyGridView(context);
            gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gridview.setNumColumns(7);
            gridview.setBackgroundColor(Color.WHITE);
            gridview.setAdapter(new EmojiGridAdapter(EmojiResources.emojiResIds, position));
            gridview.setTag(position);
            gridview.setOnItemClickListener(this);
            container.addView(gridview);

            return gridview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag set in instantiateItem is the page number; clicks on a grid without an
            // Integer tag are ignored.
            Object tag = parent.getTag();
            if (tag instanceof Integer) {
                // the last cell of each page is the delete button
                if (position == parent.getChildCount() - 1) {
                    primaryMenu.deleteText();
                } else {
                    // Example: page 2, cell 5 gives 2*20+5 = 45, which indexes both emojiCodes and
                    // emojiResIds.
                    int realIndex = ((Integer) tag) * 20 + position;
                    String emotionDes = EmojiResources.emojiCodes[realIndex];
                    SpannableString spannableString = EmojiSpannableUtils.buildSpan(EmojiResources.emojiResIds[realIndex], emotionDes);
                    primaryMenu.insertText(spannableString);
                }
            }

        }
    }

    class EmojiGridAdapter extends BaseAdapter {

        /**
         * One params instance is shared by every cell of this grid, giving each cell full width
         * and a 66dp height.
         */
        private final AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(66.0F));

        private int[] emojiIds;

        public EmojiGridAdapter(int[] emojiIds, int page) {
            // Takes this page's slice of 20 ids. Example: page 3 copies indices 60..79, and
            // Math.min clips the end at the array length on a short final page.
            this.emojiIds = Arrays.copyOfRange(emojiIds, page * 20, Math.min(page * 20 + 20, emojiIds.length));
        }

        @Override
        public int getCount() {
            // One extra cell for the delete button after the emojis.
            return emojiIds.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Padding, size, background and scaling are set only when a cell is first created;
            // recycled views already carry them.
            if (convertView == null) {
                imageView = new ImageView(context);
                int padding = AppUtils.dpToPx(10.0F);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setLayoutParams(itemLayoutParams);
                imageView.setBackgroundResource(R.drawable.expression_selector);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView = (ImageView) convertView;
            }

            // The position just past the last emoji is the delete cell.
            if (position == emojiIds.length) {
                imageView.setImageResource(R.drawable.icon_jw_emotion_del_nor);
            } else {
                imageView.setImageResource(emojiIds[position]);
            }

            return imageView;
        }
    }


}
