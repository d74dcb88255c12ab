/*
 * Holds one user's answer to one question in a paper, together with the question's position among
 * parent and child questions and its display type. It can be logged through toString and passed
 * between Android components as a Parcelable. Only user_id, question_id, answer_my and
 * answer_correct go into a parcel, so every other field comes back null or zero after unparceling.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

import android.os.Parcel;
import android.os.Parcelable;

public class Question5Bean implements Parcelable{
    public String user_id;
    public String question_id;
    public String paper_id;
    public String answer_my;
    public String answer_correct;
    public String parent_id;
    public int parent_index;
    public int question_index;
    public String is_multi;
    public int child_index_in_parent;
    public String showType;
    public String qType;

    @Override
    public String toString() {
        return "Question5Bean{" +
                "user_id='" + user_id + '\'' +
                ", question_id='" + question_id + '\'' +
                ", paper_id='" + paper_id + '\'' +
                ", answer_my='" + answer_my + '\'' +
                ", answer_correct='" + answer_correct + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", parent_index=" + parent_index +
                ", question_index=" + question_index +
                ", is_multi=" + is_multi +
                ", child_index_in_parent=" + child_index_in_parent +
                ", showType=" + showType +
                ", qType=" + qType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel. Adding a field means
        // adding it at the same position in both methods, or every later value is read into the
        // wrong field.
        dest.writeString(user_id);
        dest.writeString(question_id);
        dest.writeString(answer_my);
        dest.writeString(answer_correct);
    }

    public static final Parcelable.Creator<Question5Bean> CREATOR = new Parcelable.Creator<Question5Bean>() {

        @Override
        public Question5Bean createFromParcel(Parcel source) {
            // Builds the bean with the no-argument constructor and fills the four fields in the
            // same order that writeToParcel wrote them.
            Question5Bean t = new Question5Bean();
            t.user_id = source.readString();
            t.question_id = source.readString();
            t.answer_my = source.readString();
            t.answer_correct = source.readString();
            return t;
        }

        @Override
        public Question5Bean[] newArray(int size) {
            return new Question5Bean[size];
        }
    };
}
