/*
 * Shows one question in a ViewForecastQuestion2 and, when show_type is "2" or "3", a draggable
 * panel (aboveContent) holding a ViewPager of child questions. bindData picks the mode: it
 * configures forecastView, resets the split margins, fills the pager through QuestionPagerAdapter
 * and restores the saved child position. Dragging ivPullView moves aboveContent's top margin and
 * shrinks forecastView's bottom margin in step, so both edges follow the finger. Child pages
 * report answers back to this view, which either moves the pager on or passes the last answer to
 * childOptListener; page changes go to seeListener. The qType, pareShowType and paperId setters
 * should run before child pages are created, because the adapter copies these fields into each
 * page as it builds it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ForeQuestionActivity;
import com.jalsaza.universitystrategy.model.MyInterface.*;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.usuallyModel.QuestionTempBean;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewQuestionTample extends LinearLayout implements OnQuestionChildOptListener, QuestionViewPagerInitData {


    private RelativeLayout rootLayout;
    private LinearLayout aboveContent;
    private ImageView ivPullView;
    private ViewPager contentPager;
    private ViewForecastQuestion2 forecastView;

    /**
     * Drag limits and resting position in pixels, computed once when the view is constructed: the
     * panel top may move between 45dp and the screen height minus 101dp, and adjustLayoutMargins
     * resets it to 200dp.
     */
    private int minTopMargin=AppUtils.dpToPx(45);
    private int maxTopMargin=AppUtils.getScreenHeight()-AppUtils.dpToPx(101);
    /**
     * Distance from the panel's top edge to the finger, captured on ACTION_DOWN so the panel does
     * not jump to the touch point on the first move.
     */
    private int dragStartOffset;
    private int defaultTopMargin=AppUtils.dpToPx(200);

    private String qType;
    private int pareShowType;
    private String paperId;
    private OnQuestionChildOptListener childOptListener;
    private List<ForeQuestionModel> childList;
    private String totalNum;
    private OnQuestionSeeListener seeListener;
    private ForeQuestionModel currentModel;

    public ViewQuestionTample(Context context) {
        super(context);
        initViews();
    }

    public ViewQuestionTample(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_question_tample,this);
        bindViews();
        initEvents();
    }

    private void bindViews()
    {
        ivPullView =(ImageView)findViewById(R.id.ivPullView);
        aboveContent=(LinearLayout)findViewById(R.id.aboveContent);
        rootLayout=(RelativeLayout)findViewById(R.id.root);
        contentPager=(ViewPager)findViewById(R.id.vpContent);
        forecastView=(ViewForecastQuestion2) findViewById(R.id.mViewForecastQuestion);


    }
    private void initEvents()
    {
     // The handle consumes every event it receives by returning true, so the MOVE events of the
     // same gesture keep arriving here.
     ivPullView.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
             int rawY=(int)event.getRawY();
             switch (event.getAction()&MotionEvent.ACTION_MASK)
             {
                 case MotionEvent.ACTION_MOVE:
                     // Example: a topMargin of 600 and a touch at rawY 650 give an offset of 50;
                     // moving to rawY 900 then gives movedY 850, so the grab point stays under the
                     // finger.
                     int movedY=rawY-dragStartOffset;
                     // Positions on or beyond either limit are ignored rather than clamped, so the
                     // panel stays at its last accepted position.
                     if(movedY>minTopMargin    &&   movedY<maxTopMargin )
                     {
                         RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)aboveContent.getLayoutParams();
                         Log.i("test","topMargin=>"+movedY);
                         layoutParams.topMargin=movedY;
                         aboveContent.setLayoutParams(layoutParams);


                         layoutParams=(RelativeLayout.LayoutParams)forecastView.getLayoutParams();
                         // Ties forecastView's lower edge to the panel, measured against the full
                         // screen height H: bottom margin = H - movedY - 101dp. For H 1920, movedY
                         // 850 and 101dp = 303px, the margin is 767.
                         layoutParams.bottomMargin=AppUtils.getScreenHeight()-movedY-AppUtils.dpToPx(101);
                         forecastView.setLayoutParams(layoutParams);

                     }
                     break;
                 case MotionEvent.ACTION_DOWN:
                     RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)aboveContent.getLayoutParams();
                     dragStartOffset=rawY-layoutParams.topMargin;
                    break;
             }
            rootLayout.invalidate();
             return true;
         }
     });

        initChildList();

    }

    private void initChildList() {
     childList = new ArrayList<>();
    }

    @Override
    public  void initQuestionData(int index)
    {}




    /**
     * Registers this view with ForeQuestionActivity under dataKey as its
     * QuestionViewPagerInitData.
     */
    public void setIndex(String dataKey)
    {
        ForeQuestionActivity.putViewPagerInitData(dataKey,this);
     }

    /**
     * Each of these three setters keeps the value for child pages built later and also passes it
     * to forecastView at once.
     */
    public void setQType(String qType) {
        this.qType = qType;
        forecastView.setQType(qType);
    }

    public void setPareShowType(int pareShowType) {
        this.pareShowType = pareShowType;
        forecastView.setPareShowType(pareShowType);
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
        forecastView.setPaperId(paperId);
    }






    /**
     * currentModel and totalNum are stored before the null check, so a null model clears the
     * stored model. The method then returns before updateTitleVisibility, and the panel keeps its
     * previous visibility.
     */
    public void bindData(ForeQuestionModel foreQuestionModel,String totalNum,QuestionTempBean tempBean)
    {
        currentModel=foreQuestionModel;
        this.totalNum=totalNum;
        if(foreQuestionModel==null)
            return;

        if(forecastView!=null)
        {
         // For show_type "2" or "3", forecastView drops the paper name and progress, calls
         // setJiexiGone and setOptGone and adjusts option padding; any other type shows the paper
         // name and progress with totalNum.
         if(foreQuestionModel.show_type.equals("2")||foreQuestionModel.show_type.equals("3"))
         {
             forecastView.setNeedPaperNameAndProgress(false);
             forecastView.setJiexiGone(true);
             forecastView.setOptGone(true);
             forecastView.adjustOptionPadding();
         }else
         {
             forecastView.setNeedPaperNameAndProgress(true);
             forecastView.setTotalNum(totalNum);
         }

          forecastView.setdata(foreQuestionModel);
         }

        if(foreQuestionModel.show_type.equals("2")||foreQuestionModel.show_type.equals("3"))
        {
            // Every bind of these types resets the split to the 200dp resting position, discarding
            // any earlier drag.
            adjustLayoutMargins();
            // A null or empty child list keeps the previous childList and adapter.
            if(!AppUtils.isCollectionEmpty(foreQuestionModel.child))
            {
                this.childList=foreQuestionModel.child;
                QuestionPagerAdapter adapter= new QuestionPagerAdapter(childList);
                this.contentPager.setAdapter(adapter);

                this.contentPager.addOnPageChangeListener(pageChangeListener);

                // A saved parent_child_see above zero reopens that child page; zero needs no call
                // because a newly set adapter starts at page 0.
                if(tempBean!=null&&tempBean.parent_child_see>0)
                {
                    this.contentPager.setCurrentItem(tempBean.parent_child_see);
                }
            }
        }

        updateTitleVisibility();

    }

    /**
     * Shows the child panel only when the current model's show_type is "2" or "3"; a null model or
     * an empty type hides it.
     */
    private void updateTitleVisibility() {
        if(currentModel!=null&& !TextUtils.isEmpty(currentModel.show_type)&&(currentModel.show_type.equals("2")||currentModel.show_type.equals("3"))) {
            this.aboveContent.setVisibility(VISIBLE);
        }
        else{
            this.aboveContent.setVisibility(GONE);
        }
    }


    /**
     * Uses the same formula as a drag, at the resting position: for H 1920, 200dp = 600px and
     * 101dp = 303px, forecastView's bottom margin becomes 1017.
     */
    private void adjustLayoutMargins() {
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)aboveContent.getLayoutParams();
        layoutParams.topMargin=defaultTopMargin;
        aboveContent.setLayoutParams(layoutParams);



        layoutParams=(RelativeLayout.LayoutParams)forecastView.getLayoutParams();
        layoutParams.bottomMargin=AppUtils.getScreenHeight()-defaultTopMargin-AppUtils.dpToPx(101);
        forecastView.setLayoutParams(layoutParams);


        rootLayout.invalidate();


    }

    /**
     * Answers to the main question go straight from forecastView to this listener; only child
     * answers pass through onQuestionChildOpt.
     */
    public  void setOnQuestionOptListener(OnQuestionOptListener optListener)
    {
          forecastView.setOnQuestionOptListener(optListener);
    }

    public  void setOnQuestionSeeListener(OnQuestionSeeListener seeListener)
    {
           this.seeListener=seeListener;
     }
     public  void setOnQuestionChildOptListener(OnQuestionChildOptListener childOptListener)
    {
        this.childOptListener=childOptListener;
     }

    /**
     * Posted to the view's message queue, so the page switch runs after work already queued there,
     * such as the layout that follows setting the adapter.
     */
    @Override
    public void setChildSeledtedIndex(final int index) {


             post(new Runnable() {
             @Override
             public void run() {
                contentPager.setCurrentItem(index);
            }
        });
     }


    /**
     * Called by child pages. A selection on any page except the last moves the pager on by one
     * page; a selection on the last page goes to childOptListener with selected true. Deselections
     * are ignored. With 4 children, answering page 1 moves to page 2, and answering page 3 reports
     * upward.
     */
    @Override
    public void onQuestionChildOpt(final String paperId, final String questionId, final String option, boolean selected) {
          if(selected) {
                if(contentPager.getCurrentItem()==(contentPager.getAdapter().getCount()-1))
                {
                    if(childOptListener!=null)
                        childOptListener.onQuestionChildOpt(paperId,questionId,option,true);
                 }else
                {
                    contentPager.setCurrentItem(contentPager.getCurrentItem()+1);
                }



           }
      }


    /**
     * Builds a new ViewForecastQuestion2 for each position. destroyItem removes the view that
     * instantiateItem returned, and isViewFromObject matches that view by identity.
     */
    class  QuestionPagerAdapter extends PagerAdapter
    {
        List<ForeQuestionModel> models;
        public QuestionPagerAdapter(List<ForeQuestionModel> models)
        {
            this.models=models;
        }




        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object o) {
            ViewPager pager=(ViewPager)viewGroup;
            pager.removeView((View)o);
         }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return  view==o;
         }

        @Override
        public int getCount() {
             return models.size();
        }

         /**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate(android.view.ViewGroup)}.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.  This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // Each page is set up with setChildType(true) and with the parent's type, paper id and
            // totalNum, and it sends its answers back to the enclosing view.
            ViewForecastQuestion2  viewForecastQuestion2=new ViewForecastQuestion2(getContext());
               viewForecastQuestion2.setPareShowType(pareShowType);
               viewForecastQuestion2.setQType(qType);
               viewForecastQuestion2.setPaperId(paperId);
               viewForecastQuestion2.setChildType(true);
               viewForecastQuestion2.setNeedPaperNameAndProgress(true);
               viewForecastQuestion2.setTotalNum(totalNum);
               viewForecastQuestion2.setOnQuestionChildOptListener(ViewQuestionTample.this);
               viewForecastQuestion2.setdata(models.get(position));
              ((ViewPager) container).addView(viewForecastQuestion2);

            return viewForecastQuestion2;
        }
    }

    /**
     * Only page selection is handled: the selected child index goes to seeListener when one is
     * set.
     */
    ViewPager.OnPageChangeListener pageChangeListener= new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if(seeListener!=null)
                {
                    seeListener.onQuestionSee(position);
                 }
         }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
