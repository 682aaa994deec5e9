/*
 * Binds question banks to list rows and sends two kinds of taps to separate listeners. Each row
 * shows the bank's name, description, question count and an optional time limit. The bank type
 * string sets the start button's label and decides whether an extra append button is shown.
 * Tapping the start button or the row goes to the item listener, while the append button goes to
 * the append listener. Each holder receives both listeners when it is created, and updateBanks
 * replaces the list only as a whole.
 */
package pub.rh.rhai.ui.learningresource;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.rh.rhai.R;
import pub.rh.rhai.model.QuestionBank;

public class QuestionBankAdapter extends RecyclerView.Adapter<QuestionBankAdapter.BankViewHolder> {

    /**
     * Never null, because updateBanks stores a copy of the given list or an empty list for null.
     */
    private List<QuestionBank> banks = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Like listener, it is captured by each holder at creation, so both setters have to run before
     * the list first creates rows.
     */
    private OnAppendClickListener appendListener;

    public interface OnItemClickListener {
        void onItemClick(QuestionBank bank);
    }

    public interface OnAppendClickListener {
        void onAppendClick(QuestionBank bank);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnAppendClickListener(OnAppendClickListener listener) {
        this.appendListener = listener;
    }

    public void updateBanks(List<QuestionBank> newBanks) {
        if (newBanks == null) {
            this.banks = new ArrayList<>();
        } else {
            this.banks = new ArrayList<>(newBanks);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_bank, parent, false);
        return new BankViewHolder(view, listener, appendListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {
        QuestionBank bank = banks.get(position);
        holder.bind(bank);
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    static class BankViewHolder extends RecyclerView.ViewHolder {
        private final TextView textBankName;
        private final TextView textBankDescription;
        private final TextView textTotalQuestions;
        private final TextView textTimeLimit;
        private final MaterialButton btnStart;
        private final MaterialButton btnAppend;
        /**
         * Fixed at creation, so a listener set on the adapter later does not reach this holder.
         */
        private final OnItemClickListener listener;
        private final OnAppendClickListener appendListener;

        BankViewHolder(@NonNull View itemView, OnItemClickListener listener, OnAppendClickListener appendListener) {
            super(itemView);
            this.listener = listener;
            this.appendListener = appendListener;
            textBankName = itemView.findViewById(R.id.text_bank_name);
            textBankDescription = itemView.findViewById(R.id.text_bank_description);
            textTotalQuestions = itemView.findViewById(R.id.text_total_questions);
            textTimeLimit = itemView.findViewById(R.id.text_time_limit);
            btnStart = itemView.findViewById(R.id.btn_start);
            btnAppend = itemView.findViewById(R.id.btn_append);
        }

        void bind(QuestionBank bank) {
            // 设置题库名称
            textBankName.setText(TextUtils.isEmpty(bank.getBankName()) ? "题库" : bank.getBankName());
            
            // 设置题库描述
            textBankDescription.setText(TextUtils.isEmpty(bank.getBankDescription()) ? "题库描述" : bank.getBankDescription());
            
            // 设置总题数
            Integer totalQuestions = bank.getTotalQuestions();
            // A missing count shows as "0题" instead of failing on unboxing.
            textTotalQuestions.setText(String.format(Locale.getDefault(), "%d题", totalQuestions != null ? totalQuestions : 0));
            
            // 显示或隐藏时间限制
            Integer timeLimitMinutes = bank.getTimeLimitMinutes();
            // Hidden for a null, zero or negative limit; a limit of 30 shows "限时30分钟".
            if (timeLimitMinutes != null && timeLimitMinutes > 0) {
                textTimeLimit.setVisibility(View.VISIBLE);
                textTimeLimit.setText(String.format(Locale.getDefault(), "限时%d分钟", timeLimitMinutes));
            } else {
                textTimeLimit.setVisibility(View.GONE);
            }
            
            // 根据题库类型设置按钮文本
            if ("REAL_EXAM".equals(bank.getBankType())) {
                btnStart.setText("开始模考");
                btnAppend.setVisibility(View.VISIBLE);
                btnAppend.setOnClickListener(v -> {
                    if (appendListener != null) {
                        appendListener.onAppendClick(bank);
                    }
                });
            } else if ("CHAPTER".equals(bank.getBankType())) {
                btnStart.setText("开始练习");
                btnAppend.setVisibility(View.VISIBLE);
                btnAppend.setOnClickListener(v -> {
                    if (appendListener != null) {
                        appendListener.onAppendClick(bank);
                    }
                });
            } else if ("AI_PRACTICE".equals(bank.getBankType())) {
                btnStart.setText("开始刷题");
                btnAppend.setVisibility(View.VISIBLE);
                btnAppend.setOnClickListener(v -> {
                    if (appendListener != null) {
                        appendListener.onAppendClick(bank);
                    }
                });
            } else {
                btnStart.setText("开始练习");
                btnAppend.setVisibility(View.GONE);
            }
            
            // 设置点击事件
            btnStart.setOnClickListener(v -> {
                // The start button and the whole row both call onItemClick with the same bank, so
                // either tap opens the bank.
                if (listener != null) {
                    listener.onItemClick(bank);
                }
            });
            
            // The button handles its own clicks, so tapping it calls the listener once and does
            // not also trigger this row listener.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(bank);
                }
            });
        }
    }
}
