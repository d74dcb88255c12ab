/*
 * Binds a list of Question5Bean answers to result rows in a RecyclerView, and each row shows a
 * 1-based question number, a result label and matching colours and icon. onBindViewHolder picks
 * one of three looks: ungraded (isSubjective), correct (AppUtils.isAnswerCorrect) or wrong. It
 * attaches an AnswerClickListener that reopens ForeQuestionActivity at that question. The extras
 * it passes depend on sourceType: "qt" sends paper-based positions, and any other value sends a
 * question index with the knowledge-point data.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ForeQuestionActivity;
import com.jalsaza.universitystrategy.activity.QuestionResultActivity;
import com.jalsaza.universitystrategy.model.usuallyModel.Question5Bean;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

/**
 * 答题结果Adapter
 */

public class QuestionResultAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * The host activity supplies the inflater, the resources for colours and drawables, and the
     * context that starts ForeQuestionActivity.
     */
    private QuestionResultActivity activity;
    private List<Question5Bean> questions;
    /**
     * paperId is read only in the "qt" branch of AnswerClickListener, kpId and questionTag only in
     * the other branch, and subjectId in both.
     */
    private String questionTag;
    private String sourceType;
    private String paperId;
    private String subjectId;
    private String kpId;

    public QuestionResultAdapter(QuestionResultActivity activity, String sourceType, List<Question5Bean> questions, String questionTag, String paperId, String subjectId, String kpId) {
        this.activity = activity;
        this.questions = questions;
        this.questionTag = questionTag;
        this.sourceType = sourceType;
        this.paperId = paperId;
        this.subjectId = subjectId;
        this.kpId = kpId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Passing false keeps the inflated row out of parent, because RecyclerView attaches it
        // itself.
        return new ResultViewHolder(inflater.inflate(R.layout.adapter_tiku_result, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
        // The number is set before the null checks, so a row whose question is missing still shows
        // its number; position 0 shows "1".
        resultViewHolder.indexText.setText(String.valueOf(position + 1));
        if (!AppUtils.isCollectionEmpty(questions)) {
            // A null entry keeps only its number and gets no new click listener.
            if (position < questions.size() && questions.get(position) != null) {
                Question5Bean question5Bean = questions.get(position);
                // Questions matching isSubjective are not graded. They get a neutral label and the
                // correct-answer styling, whatever the answer was.
                if (isSubjective(question5Bean)) {
                    resultViewHolder.resultText.setText("主观题");
                    resultViewHolder.resultText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                    resultViewHolder.analysisText.setBackgroundResource(R.drawable.rounded_rectangle_analysis_right_boder);
                    resultViewHolder.analysisText.setTextColor(activity.getResources().getColor(R.color.color_question_right));
                    setStatusIcon(resultViewHolder.analysisText, true);
                    resultViewHolder.itemLayout.setBackgroundResource(R.color.color_question_bg_right);
                } else {
                    // Each branch sets the label text and colour, the analysis background, text
                    // colour and icon, and the row background. This fully restyles a holder
                    // recycled from a row with a different result.
                    if (AppUtils.isAnswerCorrect(question5Bean)) {
                        resultViewHolder.resultText.setText("正确");
                        resultViewHolder.resultText.setTextColor(activity.getResources().getColor(R.color.color_60B300));
                        resultViewHolder.analysisText.setBackgroundResource(R.drawable.rounded_rectangle_analysis_right_boder);
                        resultViewHolder.analysisText.setTextColor(activity.getResources().getColor(R.color.color_question_right));
                        setStatusIcon(resultViewHolder.analysisText, true);
                        resultViewHolder.itemLayout.setBackgroundResource(R.color.color_question_bg_right);
                    } else {
                        resultViewHolder.resultText.setText("错误");
                        resultViewHolder.resultText.setTextColor(activity.getResources().getColor(R.color.color_ff5500));
                        resultViewHolder.analysisText.setBackgroundResource(R.drawable.rounded_rectangle_analysis_boder);
                        resultViewHolder.analysisText.setTextColor(activity.getResources().getColor(R.color.color_question_error));
                        setStatusIcon(resultViewHolder.analysisText, false);
                        resultViewHolder.itemLayout.setBackgroundResource(R.color.color_question_bg_error);
                    }
                }
                // A new listener is made on each bind, holding the bean of this position, so a
                // recycled holder opens its current question.
                resultViewHolder.itemLayout.setOnClickListener(new AnswerClickListener(question5Bean));
            }
        }
    }

    /**
     * Caches the four child views once per inflated row, so binding doesn't repeat findViewById.
     */
    private static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView resultText;
        TextView indexText;
        TextView analysisText;
        RelativeLayout itemLayout;

        ResultViewHolder(View itemView) {
            super(itemView);
            resultText = (TextView) itemView.findViewById(R.id.tvResult);
            indexText = (TextView) itemView.findViewById(R.id.tvLabel);
            analysisText = (TextView) itemView.findViewById(R.id.tvAnalysis);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlResultItem);
        }
    }

    // qType "-1" counts only with showType "0", qType "1" never, any other non-empty qType always
    private boolean isSubjective(Question5Bean bean) {
        // A null bean or an empty qType returns false, so such a question goes to the graded
        // branch.
        return bean != null && !TextUtils.isEmpty(bean.qType) && (bean.qType.equals("-1") ? (!TextUtils.isEmpty(bean.showType) && bean.showType.equals("0")) : !bean.qType.equals("1"));
    }

    private void setStatusIcon(TextView textView, boolean isCorrect) {
        if (isCorrect) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_analy_correct);
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first. The icon goes in the right-hand slot.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_analy_error);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    class AnswerClickListener implements View.OnClickListener {
        private Question5Bean bean;

        public AnswerClickListener(Question5Bean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (bean == null)
                return;
            // sourceType is dereferenced here, so it must be non-null. "qt" starts at parent_index
            // and child_index_in_parent with qType "qtj". Otherwise it starts at question_index
            // with qType "qj" and qDataType 1.
            if (sourceType.equals("qt")) {
                Intent intent = new Intent(activity, ForeQuestionActivity.class);
                intent.putExtra("paperid", paperId);
                intent.putExtra("subjectId", subjectId);
                intent.putExtra("qType", "qtj");
                intent.putExtra("startindex", bean.parent_index);
                intent.putExtra("startChildIndex", bean.child_index_in_parent);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ForeQuestionActivity.class);
                intent.putExtra("startindex", bean.question_index);
                intent.putExtra("kp_id", kpId);
                intent.putExtra("subjectId", subjectId);
                intent.putExtra("qType", "qj");
                intent.putExtra("qDataType", 1);
                intent.putExtra("q5tring", questionTag);
                activity.startActivity(intent);
            }
        }
    }
}
