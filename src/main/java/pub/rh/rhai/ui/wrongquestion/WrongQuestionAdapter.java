/*
 * Renders WrongQuestion rows in a RecyclerView and forwards taps to a single OnItemClickListener.
 * The activity sets the listener before attaching the adapter, and updateQuestions swaps in a
 * copied list and redraws all rows. Each view holder captures the listener when it is created; in
 * bind it fills the texts with placeholders for empty fields, colours the mastery label, shortens
 * the creation timestamp to a date and sets its three click handlers for the current question.
 */
package pub.rh.rhai.ui.wrongquestion;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.WrongQuestion;

/**
 * 错题列表适配器
 * 用于RecyclerView显示错题列表
 */
public class WrongQuestionAdapter extends RecyclerView.Adapter<WrongQuestionAdapter.QuestionViewHolder> {
    /**
     * The adapter's own copy, replaced wholesale by updateQuestions, so later changes to the
     * caller's list don't reach the rows until the next update.
     */
    private List<WrongQuestion> questions = new ArrayList<>();
    /**
     * Handed to each holder only when it is created, so it has to be set before rows are first
     * shown; setupRecyclerView in the activity does so.
     */
    private OnItemClickListener listener;

    /**
     * The row body and the detail button both call onItemClick; only the review button calls
     * onReviewClick.
     */
    public interface OnItemClickListener {
        void onItemClick(WrongQuestion question);
        void onReviewClick(WrongQuestion question);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument yields an empty list; notifyDataSetChanged then redraws every row without
     * diffing.
     */
    public void updateQuestions(List<WrongQuestion> newQuestions) {
        if (newQuestions == null) {
            this.questions = new ArrayList<>();
        } else {
            this.questions = new ArrayList<>(newQuestions);
        }
        notifyDataSetChanged();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wrong_question, parent, false);
        return new QuestionViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        WrongQuestion question = questions.get(position);
        holder.bind(question);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView textSubject;
        private final TextView textMasteryLevel;
        private final TextView textReviewCount;
        private final TextView textDate;
        private final TextView textQuestionContent;
        private final TextView textUserAnswer;
        private final TextView textCorrectAnswer;
        private final MaterialButton btnReview;
        private final MaterialButton btnDetail;
        private final OnItemClickListener listener;

        QuestionViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            textSubject = itemView.findViewById(R.id.text_subject);
            textMasteryLevel = itemView.findViewById(R.id.text_mastery_level);
            textReviewCount = itemView.findViewById(R.id.text_review_count);
            textDate = itemView.findViewById(R.id.text_date);
            textQuestionContent = itemView.findViewById(R.id.text_question_content);
            textUserAnswer = itemView.findViewById(R.id.text_user_answer);
            textCorrectAnswer = itemView.findViewById(R.id.text_correct_answer);
            btnReview = itemView.findViewById(R.id.btn_review);
            btnDetail = itemView.findViewById(R.id.btn_detail);
        }

        void bind(WrongQuestion question) {
            // 设置科目
            textSubject.setText(TextUtils.isEmpty(question.getSubject()) ? "未分类" : question.getSubject());

            // 设置掌握程度
            Integer masteryLevel = question.getMasteryLevel();
            // Any level other than null, 0 or 1, including 2 and out-of-range values such as 5 or
            // -1, gets the mastered label and success colour.
            if (masteryLevel == null || masteryLevel == 0) {
                textMasteryLevel.setText("未掌握");
                textMasteryLevel.setTextColor(itemView.getContext().getColor(R.color.error));
            } else if (masteryLevel == 1) {
                textMasteryLevel.setText("基本掌握");
                textMasteryLevel.setTextColor(itemView.getContext().getColor(R.color.warning));
            } else {
                textMasteryLevel.setText("熟练掌握");
                textMasteryLevel.setTextColor(itemView.getContext().getColor(R.color.success));
            }

            // 设置复习次数
            Integer reviewCount = question.getReviewCount();
            // A null review count is shown as 0.
            textReviewCount.setText("复习 " + (reviewCount == null ? 0 : reviewCount) + " 次");

            // 设置日期
            String createdAt = question.getCreatedAt();
            String displayDate = formatDate(createdAt);
            textDate.setText(displayDate);

            // 设置题目内容
            textQuestionContent.setText(TextUtils.isEmpty(question.getQuestionContent()) ?
                "题目内容" : question.getQuestionContent());

            // 设置答案显示
            textUserAnswer.setText(TextUtils.isEmpty(question.getUserAnswer()) ?
                "未作答" : question.getUserAnswer());
            textCorrectAnswer.setText(TextUtils.isEmpty(question.getCorrectAnswer()) ?
                "无" : question.getCorrectAnswer());

            // 设置点击事件
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(question);
                }
            });

            // Handlers are set again on every bind because holders are recycled; each lambda
            // captures the current question, so a click never reports the item a holder showed
            // earlier.
            btnDetail.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(question);
                }
            });

            btnReview.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onReviewClick(question);
                }
            });
        }

        /**
         * Reparses text of the form yyyy-MM-ddTHH:mm:ss and writes it back as yyyy-MM-dd.
         * parse(String) needs only a matching prefix, so trailing fractions or offsets are
         * ignored. Null or empty input gives an empty date text.
         */
        private String formatDate(String isoDate) {
            if (TextUtils.isEmpty(isoDate)) {
                return "";
            }

            try {
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                Date date = isoFormat.parse(isoDate);
                // parse returns a Date on success, so the substring branch only applies if it
                // returns null; that branch keeps the first 10 characters, as the catch block
                // does.
                return date != null ? displayFormat.format(date) : isoDate.substring(0, Math.min(10, isoDate.length()));
            } catch (ParseException e) {
                // Unparseable text falls back to its first 10 characters, or to the whole string
                // when it is shorter, so abc stays abc.
                return isoDate.length() >= 10 ? isoDate.substring(0, 10) : isoDate;
            }
        }
    }
}
