/*
 * Shows one forecast question as a LinearLayout: stem, title, analysis, lettered options, answer
 * and knowledge point, with previous/next arrows, a see-answer switch and a mastered toggle.
 * setdata first puts only the plain "normal" text segments on screen. For each section it then
 * starts a background thread that downloads or reads cached formula and picture bitmaps. The
 * thread posts them to the handler, which rebuilds that section's text with ImageSpans. The
 * question comes from setdata, or from the activity's current question on attach or
 * initQuestionData; detaching clears it so the next attach picks up a fresh one.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ForecastTestPointQuestionActivity;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastHasLookQuestionListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastQuestionChangeListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastQuestionMasterListener;
import com.jalsaza.universitystrategy.model.MyInterface.QuestionViewPagerInitData;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.interfaceModel.QuestionOptionContent;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel.ForecastQuestionOptionDataModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.QuestionRecordManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ViewForecastQuestion extends LinearLayout implements View.OnClickListener,QuestionViewPagerInitData{

	CustomTextView trunkContent;
	View loadingLayout;
	CustomTextView titleContent;
	CustomTextView analyticalContent;
	private CustomTextView answerContent;
	private CustomTextView knowledgePointContent;
	private LinearLayout optionsContainer;
	/** 底部区域 */
	private RelativeLayout bottomLayout;
	private LinearLayout seeAnswerContent;//查看答案内容区域
	private LinearLayout llSeeAnswerContent;//答案内容区域
    private LinearLayout llBottomLeft;//上一题
    private LinearLayout llBottomRight;//下一题
	private ImageView bottomLeftImage;
	private ImageView bottomRightImage;
	
	private ImageView seeOrNotImage;
	private TextView paperNameText; 
	private View lineBetween;
	
	
	
	private OnForecastQuestionChangeListener changeListener;
	/**掌握监听*/
	private OnForecastQuestionMasterListener masterListener;
	/**查看答案监听*/
	private OnForecastHasLookQuestionListener hasLookListener;
	
	private boolean showBottom = true;//是否显示底部
	private boolean showAnswer = true;//显示查看答案
	
	private boolean canOperateBottom = true;//是否可以操作底部按钮
	private boolean canOperateISee = true;//是否可以操作我知道
	
	/**
	 * Zero until setScreenWidth is called; while it is zero, buildImageSpan leaves picture images
	 * at their decoded pixel size.
	 */
	private int screenWidth = 0;//屏幕宽度
	/**
	 * Multiplier applied only to picture heights in buildImageSpan, so a picture keeps its pixel
	 * size until setScreenDensity is called.
	 */
	private float screenDensity = 0;
	/**文本框的默认高度*/
	private float textHeight = 0;
	
	List<QuestionOptionContent> trunkContentList;//题干
	List<QuestionOptionContent> titleList;//题目
	List<QuestionOptionContent> analysisList;//解析
	private List<ForecastQuestionOptionDataModel> optionList;
	private List<QuestionOptionContent> answerList;//答案
	/**
	 * Sent to every listener callback, so it reflects the last question passed to setdata.
	 */
	private String questionId;//问题的Id
	
	private TextView viewNumText;//复习人数
	private TextView masterRateText;//掌握概率
	
	private String subjectId;
	private boolean isMaster = false;//是否掌握
	/**
	 * Set only through setISeeorNot; when non-blank it takes priority over the stored record in
	 * setQuestionInfo.
	 */
	private String isSeeOrNot;//我知道或不知道
	
	private Context context;
	/**图片缓存目录*/
	private String picDir;
	
	
	/**
	 * Null means no question is bound yet; onAttachedToWindow and initQuestionData then ask the
	 * activity for its current question.
	 */
	private ForeQuestionModel currentQuestion;
	
	
	public ViewForecastQuestion(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The order matters: the layout must be inflated before findViews can resolve the child views,
	 * and the fields must be set before bindClickListeners uses them. The view registers itself
	 * with the activity last, once it is fully built.
	 */
	private void init(Context context){
		this.context = context;
		// Downloaded formula and picture bitmaps are cached here under the MD5 of their URL (see
		// saveBitmap and loadLocalBitmap).
		picDir = Environment.getExternalStorageDirectory().getPath()+"/gaokao/pic/";
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_forecast_choice_question_info, this);
		findViews();
		bindClickListeners();
		calcTextHeight();//高度的计算
		ForecastTestPointQuestionActivity.addQuestionView(this);
	}
	
	private void calcTextHeight(){
		
		int paddingBottom = titleContent.getPaddingBottom();
		int paddingTop = titleContent.getPaddingTop();
		// Example: with a 48 px text size and 6 px padding at top and bottom, textHeight is 48 - 6
		// - 6 = 36.
		textHeight = titleContent.getTextSize()-paddingBottom-paddingTop;
	}
	private void bindClickListeners() {
		// Both each arrow image and its surrounding container are registered, so a tap on either
		// one reaches the same case in onClick.
		findViewById(R.id.bottom_right).setOnClickListener(this);
		findViewById(R.id.bottom_left).setOnClickListener(this);
		bottomLeftImage.setOnClickListener(this);
		bottomRightImage.setOnClickListener(this);
		llBottomLeft.setOnClickListener(this);
		llBottomRight.setOnClickListener(this);
		findViewById(R.id.ivSeeAnswer).setOnClickListener(this);
		findViewById(R.id.tvSeeAnswer).setOnClickListener(this);
		seeOrNotImage.setOnClickListener(this);
	}
	
	private void findViews(){
		trunkContent = (CustomTextView)findViewById(R.id.questionTrunkContent);
		titleContent = (CustomTextView)findViewById(R.id.questionTitleContent);
		analyticalContent = (CustomTextView)findViewById(R.id.analyticalContent);
		answerContent = (CustomTextView)findViewById(R.id.mAnswerTextview);
		knowledgePointContent = (CustomTextView)findViewById(R.id.KnowledgePointContent);
		
		trunkContent.setLineSpacingDP(5);
		titleContent.setLineSpacingDP(5);
		analyticalContent.setLineSpacingDP(5);
		answerContent.setLineSpacingDP(5);
		knowledgePointContent.setLineSpacingDP(5);
		
		bottomLeftImage = (ImageView)findViewById(R.id.bottom_left);
		bottomRightImage = (ImageView)findViewById(R.id.bottom_right);
		llBottomRight = (LinearLayout)findViewById(R.id.ll_bottom_right);
		llBottomLeft = (LinearLayout)findViewById(R.id.ll_bottom_left);
		
		optionsContainer = (LinearLayout)findViewById(R.id.optionsContent);
		seeOrNotImage = (ImageView)findViewById(R.id.iSeeOrNot);
		paperNameText = (TextView)findViewById(R.id.paperName);
		viewNumText = (TextView)findViewById(R.id.tvView_num);
		masterRateText = (TextView)findViewById(R.id.tvMasterRate);
		bottomLayout = (RelativeLayout)findViewById(R.id.questionViewBottom);
		seeAnswerContent = (LinearLayout)findViewById(R.id.seeAswerContent);
		llSeeAnswerContent = (LinearLayout)findViewById(R.id.llSeeAnswerContent);
		loadingLayout = findViewById(R.id.loadingQuestionLayout);
		lineBetween = findViewById(R.id.line_between_question_and_options);
		// At construction time showBottom still holds its default true, so this branch only shows
		// the bottom bar; setShowBottom changes it later.
		if(showBottom){
			bottomLayout.setVisibility(View.VISIBLE);
		}else{
			bottomLayout.setVisibility(View.GONE);
		}
		
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		// The question is loaded here only when none is bound yet, so re-attaching a view that
		// still holds its question does not rebuild it.
		if(currentQuestion==null){
			currentQuestion = ForecastTestPointQuestionActivity.getCurrentQuestion();
			if(currentQuestion!=null)
				setdata(currentQuestion);
			else
				return;
		}
		// When neither this view nor the activity has a question, the method returns before
		// reaching this super call.
		super.onAttachedToWindow();
	}
	
	/**
	 * 设置数据
	 * @param InfoModel
	 */
	public void setdata(ForeQuestionModel InfoModel){
		
		// Fields are stored before the id check, so currentQuestion and subjectId change even when
		// the id is blank and nothing is redrawn.
		currentQuestion = InfoModel;
		
		questionId = InfoModel.id;
		
		subjectId = InfoModel.subject_id;
		if(InfoModel.id!=null){
			// A blank id, such as "  ", only shows a toast; the content views keep whatever they
			// showed before.
			if(TextUtils.isEmpty(questionId.trim())){
				CommonUtils.showToast("获取题目的id失败");
			}else{
				
				// Each section follows the same two steps: plain text first, then a background
				// image load tagged with a section code (0 stem, 1 title, 2 analysis, 3 answer, 4
				// options) that the handler uses to pick the view to rebuild.
				trunkContentList = InfoModel.content;
				//加载题干框
				showTrunk();
				//题目框的加载
				titleList = InfoModel.main_topic;
				showTitle();
				//解析框的加载
				analysisList = InfoModel.analytical_step;
				showAnalysis();
				//选项框的加载
				optionList = InfoModel.options;
				showOptions();
				//答案框
				answerList = InfoModel.answer;
				showAnswerContent();
				
				//知识点框
				knowledgePointContent.setMText(InfoModel.kp_content);
				
				//加载题目其他信息：复习人数    掌握率     我知道/不知道按钮
				setQuestionInfo(InfoModel);
			}
		}
	}
	
	private void showOptions() {
		// No option rows are added here; the rows are built only in setMyOptions, after the
		// background load posts message 4, even when the options contain no images.
		if(optionList==null){
			lineBetween.setVisibility(View.GONE);
		}else if(optionList.size()==0){
			lineBetween.setVisibility(View.GONE);
		}else{
			lineBetween.setVisibility(View.VISIBLE);
			loadImages(collectOptionItems(optionList),4);
		}
		
	}

	private void showAnalysis() {
		analyticalContent.setMText(buildNormalText(analysisList));
		loadImages(collectItems(analysisList),2);
	}
	
	private void showTitle() {
		titleContent.setMText(buildNormalText(titleList));
		loadImages(collectItems(titleList),1);
	}

	private void showTrunk() {
		// The stem is optional: it is hidden when the list is null or empty, and shown only when
		// it has at least one segment.
		if(trunkContentList==null){
			trunkContent.setVisibility(View.GONE);
		}
		else if(trunkContentList.size() >0 ){
			trunkContent.setMText(buildNormalText(trunkContentList));
			loadImages(collectItems(trunkContentList),0);
			trunkContent.setVisibility(View.VISIBLE);
		}else
			trunkContent.setVisibility(View.GONE);
	}
	
	private void showAnswerContent(){
		// A null answer list leaves answerContent unchanged.
		if(answerList==null){
			
		}else if(answerList.size()==1){
			// A single plain-text answer is shown uppercased, for example "b" becomes "B", and no
			// image load is started. A single tex or pic answer starts only the image load, and
			// the text appears when the handler finishes.
			if(answerList.get(0).type.equals("normal")){
				String v = answerList.get(0).value;
				answerContent.setMText(buildUpperText(answerList));
			}else{
				loadImages(collectItems(answerList),3);
			}
		}else{
			// With several segments, the plain text is shown first; the handler later replaces it
			// with text plus images, but only if at least one image loaded.
			answerContent.setText(buildNormalText(answerList));
			loadImages(collectItems(answerList),3);
		}
	}

	/**
	 * 设置屏幕宽度
	 * @param screenWidth
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		
	}
	/**
	 * 设置屏幕分辨率
	 * @param screenDensity
	 */
	public void setScreenDensity(float screenDensity) {
		this.screenDensity = screenDensity;
		
	}
	/**
	 * 设置是否显示底部按钮
	 * @param showBottom
	 */
	public void setShowBottom(boolean showBottom) {
		// Unlike the other setters, this one changes the UI at once, because the bottom bar's
		// visibility is decided only here and in findViews.
		this.showBottom = showBottom;
		if(showBottom){
			bottomLayout.setVisibility(View.VISIBLE);
		}else{
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 是否显示查看答案的Button  true是显示，false是不显示
	 * @param showAnswer
	 */
	public void setShowAnswer(boolean showAnswer) {
		this.showAnswer = showAnswer;
		showSeeAnswer(showAnswer);
	}
	/**
	 * 设置是否可操作底部按钮
	 * @param canOperateBottom
	 */
	public void setCanOperateBottom(boolean canOperateBottom) {
		// Hiding the containers removes the arrows from view; changeQuestion also checks this
		// flag, so arrow clicks do nothing while it is false.
		this.canOperateBottom = canOperateBottom;
		if(canOperateBottom){
			llBottomRight.setVisibility(View.VISIBLE);
			llBottomLeft.setVisibility(View.VISIBLE);
		}else{
			llBottomRight.setVisibility(View.GONE);
			llBottomLeft.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置箭头的图片
	 * @param isLeftNoSelect  左箭头是否可点击
	 * @param isRightNoSelect  右箭头是否可点击
	 */
	public void setArrowImages(boolean isLeftNoSelect , boolean isRightNoSelect){
		
		// true selects the plain arrow drawable and false selects the "_select" variant, for each
		// side on its own.
		if(isLeftNoSelect)
			bottomLeftImage.setImageResource(R.drawable.forecast_arrow_left);
		else
			bottomLeftImage.setImageResource(R.drawable.forecast_arrow_left_select);
		if(isRightNoSelect)
			bottomRightImage.setImageResource(R.drawable.forecast_arrow_right);
		else
			bottomRightImage.setImageResource(R.drawable.forecast_arrow_right_select);
	}
	/**
	 * 设置是否可操作“我知道或不知道”
	 * @param canOperateISee
	 */
	public void setCanOperateISee(boolean canOperateISee) {
		this.canOperateISee = canOperateISee;
	}
	
	/**
	 * 设置我知道或不知道  
	 *  如果当前状态不可点击  调用此方法则是更新掌握或者不掌握的状态
	 * @param isSeeOrNot 1是掌握，2不掌握，0是不知道
	 */
	public void setISeeorNot(String isSeeOrNot){
		// Stored so that a later setdata call, through setQuestionInfo, prefers this value over
		// the stored record.
		this.isSeeOrNot = isSeeOrNot;
		updateSeeOrNot(isSeeOrNot);
		
	}
	
	/**
	 * 根据传来的值，动态更新底部的我知道/不知道
	 * @param isSeeOrNot
	 */
	private void updateSeeOrNot(String isSeeOrNot) {
		// Only "1" marks the question as mastered; "2" and "0" both show the unmastered icon. Any
		// other non-blank value leaves the icon and isMaster unchanged.
		if(!TextUtils.isEmpty(isSeeOrNot.trim())){
			if(isSeeOrNot.equals("1")){
				seeOrNotImage.setImageResource(R.drawable.icon_forecast_master_bottom);
				isMaster = true;
			}else if(isSeeOrNot.equals("2")){
				seeOrNotImage.setImageResource(R.drawable.icon_forecast_get);
				isMaster = false;
			}else if(isSeeOrNot.equals("0")){
				seeOrNotImage.setImageResource(R.drawable.icon_forecast_get);
				isMaster = false;
			}
		}
		
	}
	
	private void setQuestionInfo(ForeQuestionModel InfoModel){
		if(InfoModel!=null){
			String subject_name = InfoModel.subject_name;
			if(subject_name.equals("理数")){
				
			}else if(subject_name.equals("文数")){
				
			}
			// The counts are shown exactly as the model gives them; for example view_num 120 and
			// accuracy 35 give "已有120人复习" and "掌握概率35%".
			paperNameText.setText(InfoModel.paper_name);
			viewNumText.setText("已有"+InfoModel.view_num+"人复习");
			masterRateText.setText("掌握概率"+InfoModel.accuracy+"%");
			
			// The value set by setISeeorNot wins when it is non-blank; otherwise the state saved
			// for this question id in QuestionRecordManager is shown.
			String isSeeOrNotTemp = QuestionRecordManager.getInstance().get(InfoModel.id);
			if(isSeeOrNot!=null){
				if(!TextUtils.isEmpty(isSeeOrNot.trim())){
					updateSeeOrNot(isSeeOrNot);
				}else{
					updateSeeOrNot(isSeeOrNotTemp);
				}
			}else{
				updateSeeOrNot(isSeeOrNotTemp);
			}
		}
	}
	
	private void setIseeOrNotLocal(ForeQuestionModel InfoModel){
		// Uses the same selection as setQuestionInfo: a non-blank isSeeOrNot first, then the saved
		// record for the question id.
		String isSeeOrNotTemp = QuestionRecordManager.getInstance().get(InfoModel.id);
		if(isSeeOrNot!=null){
			if(!TextUtils.isEmpty(isSeeOrNot.trim())){
				updateSeeOrNot(isSeeOrNot);
			}else{
				updateSeeOrNot(isSeeOrNotTemp);
			}
		}else{
			updateSeeOrNot(isSeeOrNotTemp);
		}
	}
	/**
	 * 设置切换题目回调
	 * @param changeListener
	 */
	public void setOnForecastQuestionChangeListener(OnForecastQuestionChangeListener changeListener){
		this.changeListener = changeListener;
	}
	/**
	 * 设置掌握回调
	 * @param masterListener
	 */
	public void setOnForecastQuestionMasterListener(OnForecastQuestionMasterListener masterListener){
		this.masterListener = masterListener;
	}
	/**
	 * 设置查看答案回调
	 * @param hasLookListener
	 */
	public void setOnForecastHasLookQuestionListener(OnForecastHasLookQuestionListener hasLookListener){
		this.hasLookListener = hasLookListener;
	}
	
	public Bitmap loadNetBitmap(String url) {
		// The disk cache is checked first; the network is used only when no cached file exists or
		// it cannot be decoded.
		Bitmap bitmap = loadLocalBitmap(picDir, url);
		if (bitmap == null) {
			URL myFileUrl = null;
			bitmap = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				myFileUrl = new URL(url);
				conn = (HttpURLConnection)HttpInstrumentation.openConnection(myFileUrl.openConnection());
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				// The decoded bitmap is written to the cache so the next request for the same URL
				// is served by loadLocalBitmap.
				bitmap = BitmapFactoryInstrumentation.decodeStream(is);
				is.close();
				saveBitmap(bitmap, picDir, url);
			} catch (MalformedURLException e) {
				System.out.println("[" + "getNetWorkBitmap" + "->]" + "MalformedURLException");
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("[" + "getNetWorkBitmap" + "->]" + "IOException");
				e.printStackTrace();
			} catch (OutOfMemoryError e) { 
				// Out-of-memory during download or decode is caught here too, so a single
				// oversized image yields null instead of ending the loader thread.
				System.gc();
				LogUtil.log("内存溢出了！");
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap, String picDir,  
			String url) {  
		// A null bitmap, such as a failed decode, is skipped, so nothing is written for that URL.
		if (bitmap != null) {  
			File dirs = new File(picDir);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}

			// The file name is the URL's MD5 hex string, which gives a fixed-length name without
			// the slashes and other characters a URL contains.
			String bitmapName = md5(url);  
			File file = new File(picDir ,bitmapName);  
			if (!file.exists()) {  
				try {  
					file.createNewFile();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}  
			try {  
				FileOutputStream out = new FileOutputStream(file);  
				// PNG is lossless, so the quality argument of 70 has no effect on the output.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)) {  
					out.flush();  
					out.close();  
				}  
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			} catch (OutOfMemoryError e) { 
				System.gc();
				LogUtil.log("内存溢出了！");
				e.printStackTrace();
			} 
		}  
	} 

	public Bitmap loadLocalBitmap(String picDir, String url) {
		Bitmap bitmap = null;
		// The cache directory is created here as well, so a lookup made before any save still
		// finds a valid folder.
		File dirs = new File(picDir);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}

		String bitmapName = md5(url);
		File file = new File(picDir, bitmapName);
		// A missing file or a failed decode both leave the result null, which tells loadNetBitmap
		// to download.
		if (file.exists()) {
			try {
				//实例化Bitmap  
				bitmap = BitmapFactoryInstrumentation.decodeFile(file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) { 
				System.gc();
				LogUtil.log("内存溢出了！");
				e.printStackTrace();
			} 
		} 
		return bitmap;
	}

	public String md5(String string) {
		byte[] hash;
		try {
			// Hashes the UTF-8 bytes of the string; both checked exceptions are turned into
			// unchecked ones, since the platform provides MD5 and UTF-8.
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Each byte becomes two lowercase hex digits, with a leading zero added for values
			// below 0x10. For example, byte 0x0A gives "0a" instead of "a", so every result is
			// exactly 32 characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	
	private void addOptionItem(String optionSymbol, View view) {
		// Each option row is a fresh inflated layout: the letter goes in the symbol TextView, and
		// the option's content view is nested inside the info container.
		View v = LayoutInflater.from(context).inflate(R.layout.view_forecast_option_item, null);
		TextView optionframe = (TextView)v.findViewById(R.id.tvOptionSymbol);
		LinearLayout tvOptionInfo = (LinearLayout)v.findViewById(R.id.lltvOptionInfo);
		optionframe.setText(optionSymbol);
		if (view != null) {
			tvOptionInfo.addView(view);
		}
		optionsContainer.addView(v);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSeeAnswer:
		case R.id.tvSeeAnswer:
			showSeeAnswer(true);
			if(hasLookListener!=null){
				hasLookListener.OnForecastQuestionHasLook(questionId, true);
			}
			break;
		case R.id.ll_bottom_left:
		case R.id.bottom_left:
			changeQuestion(false);
			break;
		case R.id.ll_bottom_right:
		case R.id.bottom_right:
			changeQuestion(true);
			break;
		case R.id.iSeeOrNot:
			// When canOperateISee is false the tap is ignored and the icon keeps the state set by
			// setISeeorNot.
			if(canOperateISee){
				if(isMaster){
					seeOrNotImage.setImageResource(R.drawable.icon_forecast_get);
					isMaster = false;
				}else{
					seeOrNotImage.setImageResource(R.drawable.icon_forecast_master_bottom);
					isMaster = true;
				}
				if(masterListener!=null){
					// The third argument is true for this direct toggle; changeQuestion reports
					// the same state with false.
					masterListener.OnForecastQuestionMaster(isMaster,questionId,true);
				}
			}
			break;
		}
	}

	private void showSeeAnswer(boolean showSeeAnswer){
		// The two areas are mutually exclusive: true shows seeAnswerContent and hides
		// llSeeAnswerContent, and false does the reverse.
		if(showSeeAnswer){
			seeAnswerContent.setVisibility(View.VISIBLE);
			llSeeAnswerContent.setVisibility(View.GONE);
		}else{
			seeAnswerContent.setVisibility(View.GONE);
			llSeeAnswerContent.setVisibility(View.VISIBLE);
		}
	}
	
	private void changeQuestion(boolean isNext){
		if(canOperateBottom){
			if(changeListener!=null){
				// The change listener is told first; only a forward move then also reports the
				// current mastery state for this question.
				changeListener.OnForecastQuestionChange(isNext);
			}
			if(isNext){
				if(masterListener!=null){
					masterListener.OnForecastQuestionMaster(isMaster,questionId,false);
				}
			}
		}
	}
	

	
	
	
	
	/**
	 * Joins plain segments as text and tex/pic segments as image spans, in source order. A tex or
	 * pic segment whose image did not load has no match in the list and is dropped. Returns null
	 * only when content is null.
	 */
	private SpannableStringBuilder buildOptionContent(List<QuestionOptionContent> content,List<SpanItem> list,boolean isanswer,Integer index) {
		if(content!=null){
			SpannableStringBuilder tempStyle = new SpannableStringBuilder();
			for (QuestionOptionContent contentModel : content) {
				SpannableStringBuilder builderSpan = null;
				if ("normal".equals(contentModel.type)) {
					tempStyle.append(new SpannableString(contentModel.value));
				}else if ("tex".equals(contentModel.type)) {
						builderSpan = buildModelSpan(contentModel, list,isanswer,index);
						if(builderSpan!=null)
							tempStyle.append(builderSpan);
				}else if ("pic".equals(contentModel.type)) {
						builderSpan = buildModelSpan(contentModel, list,isanswer,index);
						if(builderSpan!=null)
							tempStyle.append(builderSpan);
				}
			}
			return tempStyle;
		}
		
		return null;
		
		
	}
	
	/**
	 * Finds the loaded item whose text ends with the segment value. A tex item's text is
	 * TEX_BASE_URL plus that value, so the suffix test links the two. When index is null the first
	 * match wins; otherwise only a match from the same option index is returned, so identical
	 * formulas in different options stay apart.
	 */
	private SpannableStringBuilder buildModelSpan(QuestionOptionContent contentModel, List<SpanItem> list,boolean isanswer,Integer index) {
		SpannableStringBuilder builderSpan = null;
		for (int i = 0; i < list.size(); i++) {
			SpanItem mRemoteImage = list.get(i);
			if (mRemoteImage.text.endsWith(contentModel.value)) {
				SpannableStringBuilder tempbuilderSpan = null;
				SpanItem prev = null;
				SpanItem next = null;
				// The neighbours are taken from the loaded list rather than the content list, so
				// buildImageSpan decides line breaks only from other images that actually loaded.
				if (i - 1 >= 0) {
					prev = list.get(i - 1);
				}
				if (i + 1 <= list.size() - 1) {
					next = list.get(i + 1);
				}
				tempbuilderSpan = buildImageSpan(mRemoteImage, prev, next,isanswer);
				if(index==null)
					return tempbuilderSpan;
				else{
					if(index.intValue()==mRemoteImage.index){
						return tempbuilderSpan;
					}
				}
				
			}
		}
		return builderSpan;
	}
	
	/**
	 * Keeps only "normal" segments, so images appear only after the handler rebuilds the text.
	 */
	private SpannableStringBuilder buildNormalText(List<QuestionOptionContent> content){
		if(content!=null){
			SpannableStringBuilder tempStyle = new SpannableStringBuilder();
			for (QuestionOptionContent contentModel : content) {
				if ("normal".equals(contentModel.type)) {
					tempStyle.append(new SpannableString(contentModel.value));
				}
			}
			return tempStyle;
		}
		return null;
	}
	
	private SpannableStringBuilder buildUpperText(List<QuestionOptionContent> content){
		if(content!=null){
			SpannableStringBuilder tempStyle = new SpannableStringBuilder();
			for (QuestionOptionContent contentModel : content) {
				if ("normal".equals(contentModel.type)) {
					tempStyle.append(new SpannableString(contentModel.value.toUpperCase()));
				}
			}
			return tempStyle;
		}
		return null;
	}
	
	
	
	private void loadImages(List<ContentItem> contents,int type) {
		// Runs off the UI thread because loadNetBitmap does network and file I/O; the results
		// reach the views only through the handler.
		Thread thread = new Thread(){
			public void run() {
				final List<SpanItem> mRemoteImages = 
            			new ArrayList<SpanItem>();
            	for (ContentItem contentItem : contents != null ? contents : new ArrayList<ContentItem>()) {
            		SpanItem mRemoteImage = new SpanItem();
            		mRemoteImage.text = contentItem.source;
            		mRemoteImage.type = contentItem.type;
            		mRemoteImage.index = contentItem.index;
            		
            		// Items whose bitmap could not be loaded are never added, so the list can be
            		// shorter than contents or even empty.
            		if (contentItem.type.equals("tex")) {
            			//TEX方式
            			String mFormula = contentItem.source;
            			Bitmap mRemoteBitmap = null;
            			// The "#w*h" suffix is dropped before download, so the cache key and
            			// request URL are the bare formula URL. parseSize still reads the size
            			// from the full source.
            			mFormula = mFormula.substring(0,mFormula.lastIndexOf("#"));
            				
                    	mRemoteBitmap = loadNetBitmap(mFormula);
                    	if (mRemoteBitmap != null) {
                    		mRemoteImage.bitmap = mRemoteBitmap;
                    		mRemoteImage.width = (int) parseSize(contentItem.source)[0];
                    		mRemoteImage.height = (int) parseSize(contentItem.source)[1];
                    		//尺寸无效时取图片本身的宽高
                    		if(mRemoteImage.width<=0 || mRemoteImage.height<=0){
                    			mRemoteImage.width = mRemoteBitmap.getWidth();
                    			mRemoteImage.height = mRemoteBitmap.getHeight();
                    			
                    			
                    		}
                    		mRemoteImages.add(mRemoteImage);
                    	} 
                    }
                    else if (contentItem.type.equals("pic")) {
                    	
                    	
                        Bitmap mRemoteBitmap = 
                        	loadNetBitmap(contentItem.source);
                        
                        if (mRemoteBitmap != null) {
                        	mRemoteImage.bitmap = mRemoteBitmap;
                        	mRemoteImage.width = mRemoteBitmap.getWidth();
                        	mRemoteImage.height = mRemoteBitmap.getHeight();
                      		mRemoteImages.add(mRemoteImage);
                        } 
                    }
				}
            	// The message code equals the section code passed in, so each result list goes to
            	// the matching view; codes outside 0 to 4 post nothing.
            	switch (type) {
				case 0:
				handler.obtainMessage(0,mRemoteImages).sendToTarget();
					break;
				case 1:
					handler.obtainMessage(1,mRemoteImages).sendToTarget();
					break;
				case 2:
					handler.obtainMessage(2,mRemoteImages).sendToTarget();
					break;
				case 3:
					handler.obtainMessage(3,mRemoteImages).sendToTarget();
					break;
				case 4:
					handler.obtainMessage(4,mRemoteImages).sendToTarget();
					break;
				}
				
			}
		};
	
		thread.start();
		
	}
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the looper of the
	 * thread that builds the view and handles every message there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0){
				trunkContent.append("");//防止加载图片时最后一行不显示问题
				List<SpanItem> list = (List<SpanItem>) msg.obj;
				// An empty list means no image loaded, so the plain text set by setdata is left in
				// place.
				if(list!=null && list.size()>0){
					trunkContent.setMText(buildOptionContent(trunkContentList,list,false,null));
				}
			}
			else if (msg.what == 1){
				titleContent.append("");//防止加载图片时最后一行不显示问题
				List<SpanItem> list = (List<SpanItem>) msg.obj;
				if(list!=null && list.size()>0){
					titleContent.setMText(buildOptionContent(titleList,list,false,null));
				}
			}
			else if (msg.what == 2){
				analyticalContent.append("");//防止加载图片时最后一行不显示问题
				List<SpanItem> list = (List<SpanItem>) msg.obj;
				if(list!=null && list.size()>0){
					analyticalContent.setMText(buildOptionContent(analysisList,list,false,null));
				}
			}
			else if (msg.what == 3){
				answerContent.append("");//防止加载图片时最后一行不显示问题
				setMyAnswer((List<SpanItem>) msg.obj);
			}
			else if (msg.what == 4){
				// Unlike the other sections, options are passed on even when the list is empty,
				// because setMyOptions is the only place option rows are created.
				setMyOptions((List<SpanItem>) msg.obj);
			}
		};
	};
	
	
	

	/**
	 * Reads the "w*h" after the last '#'. For example, "…frac#120*40" gives [120, 40]. A blank
	 * input, no '#', an empty suffix or no '*' gives [-1, -1].
	 */
	private float[] parseSize(String url) {
		float[] reValue = new float[2];
		if (TextUtils.isEmpty(url)) {
			reValue = new float[] { -1f, -1f };
		} else {
			if (!url.contains("#")) {
				reValue = new float[] { -1f, -1f };
			} else {
				int indexNum = url.lastIndexOf("#");
				String sizeStr = url.substring(indexNum + 1);
				if (TextUtils.isEmpty(sizeStr)) {
					reValue = new float[] { -1f, -1f };
				} else {
					if (!url.contains("*")) {
						reValue = new float[] { -1f, -1f };
					} else {
						String[] strs = sizeStr.split("\\*");
						reValue[0] = Float.parseFloat(strs[0]);
						reValue[1] = Float.parseFloat(strs[1]);
					}
				}
			}
		}
		return reValue;
	}
	

	/**
	 * Plain segments are skipped. Tex values get the formula base URL prepended and pictures keep
	 * their own URL; index stays 0 because these sections have no options.
	 */
	private ArrayList<ContentItem> collectItems(List<QuestionOptionContent> content) {
		if(content !=null){
			ArrayList<ContentItem> items = new ArrayList<ContentItem>();
			String TEX_BASE_URL = AppConstants.TEX_BASE_URL;
			for (QuestionOptionContent contentItem : content) {
				if ("tex".equals(contentItem.type)) {
					ContentItem item = new ContentItem();
					item.source = TEX_BASE_URL + contentItem.value;
					item.type = contentItem.type;
					items.add(item);
				} else if ("pic".equals(contentItem.type)) {
					ContentItem item = new ContentItem();
					item.source = contentItem.value;
					item.type = contentItem.type;
					items.add(item);
				}
			}
			return items;
		}
		
		return null;
	}
	private ArrayList<ContentItem> collectOptionItems(List<ForecastQuestionOptionDataModel> content) {
		if(content !=null){
			ArrayList<ContentItem> items = new ArrayList<ContentItem>();
			String TEX_BASE_URL = AppConstants.TEX_BASE_URL;
			for(int i=0;i<content.size();i++){
				// Each item keeps its option position (0 for A, 1 for B, and so on), which
				// buildModelSpan compares when building each option's text.
				List<QuestionOptionContent> contents = content.get(i).content;
				for(QuestionOptionContent theContent:contents){
					if ("tex".equals(theContent.type)) {
						ContentItem item = new ContentItem();
						item.source = TEX_BASE_URL + theContent.value;
						item.type = theContent.type;
						item.index = i;
						items.add(item);
					} else if ("pic".equals(theContent.type)) {
						ContentItem item = new ContentItem();
						item.source = theContent.value;
						item.type = theContent.type;
						item.index = i;
						items.add(item);
					}
				}
				
				
			}
			
			return items;
		}
		
		return null;
	}

	private SpannableStringBuilder buildImageSpan(
			SpanItem mRemoteImage, SpanItem prev, SpanItem next,boolean isAnswer) {
		if (mRemoteImage == null)
			return null;
		// The bounds start at the item's own width and height, and the resizing below replaces
		// them when a usable width is known.
		Drawable drawable = new BitmapDrawable(mRemoteImage.bitmap);
		drawable.setBounds(0, 0, mRemoteImage.width, mRemoteImage.height);
		if (mRemoteImage.type.equals("pic")) {
			if(screenWidth>0){
				int realImageViewWidth=0;
				if(isAnswer){
					// An answer image gets less room because of the larger left inset, so the same
					// picture can end up narrower in the answer than in the question.
					int paddingLeft = AppUtils.dpToPx(100);
					int paddingRight = AppUtils.dpToPx(15);
					realImageViewWidth = screenWidth - paddingLeft - paddingRight;
				}else{
					int padding = AppUtils.dpToPx(15);
					realImageViewWidth = screenWidth - 2*padding;
				}
				
				if(realImageViewWidth>0){
					int mWidth = mRemoteImage.width;
					int mHeight = mRemoteImage.height;
					
					// Example: a 200x100 picture at density 3 gives a height of 300 and a width of
					// 200*300/100 = 600. With 990 px available it stays 600x300. A 400x100 picture
					// gives width 1200, so it is scaled down to 990 wide and (990*300/1200) = 247
					// high.
					int mdenHeight = (int) (mHeight * screenDensity);
					float mdenWidth = mWidth * mdenHeight / mHeight;
					if(realImageViewWidth>mdenWidth){
						drawable.setBounds(0, 0,(int)mdenWidth,mdenHeight);
					}else if(realImageViewWidth<=mdenWidth){
						drawable.setBounds(0, 0,realImageViewWidth,(int)(realImageViewWidth*mdenHeight/mdenWidth));
					}
				}
			}
			System.out.println(" mRemoteImage.width:"+mRemoteImage.width+"  "+mRemoteImage.height);
		} else if (mRemoteImage.type.equals("tex")) {
			
			
			if(isAnswer){
				int paddingLeft = AppUtils.dpToPx(100);
				int paddingRight = AppUtils.dpToPx(15);
				int realImageViewWidth = screenWidth-paddingLeft-paddingRight;
				if(realImageViewWidth>0){
					int mWidth = mRemoteImage.width;
					int mHeight = mRemoteImage.height;
					
					// Formula sizes are not scaled by density, so the width stays mWidth. A
					// formula wider than the space is shrunk to fit; otherwise its height is
					// capped at the dp-based limit. For example, a 400x600 formula with a 300 px
					// cap becomes 400*300/600 = 200 by 300.
					int mdenHeight = mHeight*1;
					float mdenWidth = mWidth * mdenHeight / mHeight;
					if(mdenWidth>=realImageViewWidth){
						drawable.setBounds(0, 0,realImageViewWidth,(int)(realImageViewWidth*mdenHeight/mdenWidth));
					}else{
						
						int realheight = AppUtils.dpToPx(100);
						if(mdenHeight>realheight){
							drawable.setBounds(0, 0,((int) mdenWidth)*realheight/mdenHeight,realheight);
						}else{
							drawable.setBounds(0, 0,(int) mdenWidth,mdenHeight);
							LogUtil.log("小于最大高度的url："+mRemoteImage.text+"   mdenWidth:"+mdenWidth+"    mdenHeight+"+mdenHeight);
						}
					}
					
				}
			}else{
				
				int paddingLeft = AppUtils.dpToPx(15);
				int realImageViewWidth = screenWidth-2*paddingLeft;
				if(realImageViewWidth>0){
					int mWidth = mRemoteImage.width;
					int mHeight = mRemoteImage.height;
					
					int mdenHeight = mHeight*1;
					float mdenWidth = mWidth * mdenHeight / mHeight;
					if(mdenWidth>=realImageViewWidth){
						drawable.setBounds(0, 0,realImageViewWidth,(int)(realImageViewWidth*mdenHeight/mdenWidth));
					}else{
						int realheight = AppUtils.dpToPx(100);
						if(mdenHeight>realheight){
							drawable.setBounds(0, 0,((int) mdenWidth)*realheight/mdenHeight,realheight);
						}else{
							drawable.setBounds(0, 0,(int) mdenWidth,mdenHeight);
							LogUtil.log("小于最大高度的url："+mRemoteImage.text+"   mdenWidth:"+mdenWidth+"    mdenHeight+"+mdenHeight);
						}
					}
					
				}
				
			}
		}
		// The image span covers the item's full source text, so that text is what the span
		// replaces and what buildModelSpan matched on.
		SpannableString mSpannable = new SpannableString(mRemoteImage.text);
		ImageSpan imageSpan = new ImageSpan(drawable);
		mSpannable.setSpan(imageSpan, 0, mRemoteImage.text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.clear();
		// A newline is added only around pictures, and only next to another loaded picture or
		// formula, so pictures stand on their own lines while formulas stay inline.
		if (prev != null && (prev.type.equals("tex") || prev.type.equals("pic"))  && mRemoteImage.type.equals("pic")){
			builder.append("\n");
		}
		builder.append(mSpannable);
		if (next != null && (next.type.equals("tex") || next.type.equals("pic")) && mRemoteImage.type.equals("pic")) {
		 builder.append("\n");
		}

		return builder;
	}

	
	final void setMyOptions(List<SpanItem> list) {
		
		// Needs a non-null first option with content before any row is drawn. The container is
		// cleared first, so a repeated message does not add rows twice.
		if(optionList!=null && optionList.size()>0){
			if(optionList.get(0)!=null &&optionList.get(0).content!=null){
				//0
				
				optionsContainer.removeAllViews();
				SpannableStringBuilder optionText0 = buildOptionContent(optionList.get(0).content,list,false,0);
				CustomTextView view0 = new CustomTextView(context);
				view0.setMText(optionText0);
				addOptionItem("A", view0);
				//1..n
				for(int i=1;i<optionList.size();i++){
					// A separator goes before every row after the first; the letter comes from 'A'
					// + i, so option index 2 is labelled "C".
					addLine();
					SpannableStringBuilder optionText = buildOptionContent(optionList.get(i).content,list,false,i);
					CustomTextView view = new CustomTextView(context);
					view.setMText(optionText);
					addOptionItem(String.valueOf((char)('A'+i)), view);
				}
				
			}
		}
		
	}

	private void addLine() {
		View v = LayoutInflater.from(context).inflate(R.layout.line_question_detail, null);
		optionsContainer.addView(v);		
	}

	protected void setMyAnswer(List<SpanItem> list){
		if(list!=null && list.size()>0){
			answerContent.setMText(buildOptionContent(answerList,list,true,null));
		}
	}
	
	/**
	 * One image source queued for loading: its URL or base-prefixed formula, its segment type and,
	 * for options, the option position.
	 */
	class ContentItem{
		public String source;
		public String type;
		public int index;
		
	}
	/**
	 * One loaded image, with its matching text, bitmap, display size, type and option index, used
	 * to build an ImageSpan.
	 */
	public class SpanItem {
		public String text;
		public Bitmap bitmap;
		public int width;
		public int height;
		public String type;
		public int index;
	}


	/**
	 * A forecast question has no sub-questions, so there is no child item to select.
	 */
	@Override
	public void setChildSeledtedIndex(int index) {
	}

	@Override
	public void initQuestionData(int position) {
		
		System.out.println("position:"+position+"is null:"+(currentQuestion==null));
		
		
		// Unlike onAttachedToWindow, a question that is already bound is applied again here, so
		// the views and image loads are redone for it.
		if(currentQuestion==null){
			currentQuestion = ForecastTestPointQuestionActivity.getCurrentQuestion();
			
			if(currentQuestion!=null)
				setdata(currentQuestion);
		}else{
			setdata(currentQuestion);
		}
	}

	/**
	 * Clears the question so the next attach or initQuestionData takes the activity's current one.
	 * Clears the text so stale content is not shown on reuse.
	 */
	@Override
	protected void onDetachedFromWindow() {
		currentQuestion = null;
		trunkContent.setMText("");
		titleContent.setMText("");
		analyticalContent.setMText("");
		answerContent.setMText("");
		knowledgePointContent.setMText("");
		
		super.onDetachedFromWindow();
	}



	

	
}
