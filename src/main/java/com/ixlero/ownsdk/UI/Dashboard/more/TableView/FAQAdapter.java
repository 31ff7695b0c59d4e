/*
 * Shows FAQ entries as cards with a question, an answer joined from lines and an arrow marking
 * whether the entry is expanded. Expansion is read from each FaqsData's selected flag at bind
 * time. The adapter never changes that flag itself, so the FAQClick handler must update it and
 * notify the adapter. Card, question, answer and icon colours come from hex strings on each entry.
 */
package com.ixlero.ownsdk.UI.Dashboard.more.TableView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.More.FaqsData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.MoreFaqRowBinding;

import java.util.ArrayList;

/** The FAQ questions; a selected one shows its answers. A tap goes to FAQClick, which toggles the selection. */
public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.FaqHolder> {

    public interface FAQClick {
        void onFAQClick(FaqsData faqsData, int position);
    }

    Context context;
    /**
     * Replaced by setData; a null list counts as zero rows.
     */
    ArrayList<FaqsData> faqsDataArrayList;
    FAQClick faqClick;

    public FAQAdapter(Context context, ArrayList<FaqsData> faqsDataArrayList, FAQClick faqClick) {
        this.context = context;
        this.faqsDataArrayList = faqsDataArrayList;
        this.faqClick = faqClick;
    }

    public void setData(ArrayList<FaqsData> faqsDataArrayList) {
        this.faqsDataArrayList = faqsDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FaqHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FaqHolder(MoreFaqRowBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FaqHolder holder, int position) {
        FaqsData faq = faqsDataArrayList.get(position);
        holder.binding.questionTv.setText(faq.getDescription());
        // Answer lines are joined with newlines, so ["Yes", "Within 30 days"] shows as two lines.
        holder.binding.answerTv.setText(TextUtils.join("\n", faq.getStringArrayList()));
        // Visibility and arrow are both set on every bind, so a recycled holder does not keep
        // another entry's expanded state.
        holder.binding.answerTv.setVisibility(faq.isSelected() ? View.VISIBLE : View.GONE);
        holder.binding.arrowIv.setImageResource(faq.isSelected() ? R.drawable.up : R.drawable.down);
        // An empty colour string leaves that view's current colour. One unparseable colour throws
        // IllegalArgumentException, which is logged and skips the remaining colours for this card,
        // though the earlier ones stay applied.
        try {
            if (!faq.getCard_background_color().isEmpty())
                holder.binding.faqCard.setCardBackgroundColor(Color.parseColor(faq.getCard_background_color()));
            if (!faq.getCard_question_color().isEmpty())
                holder.binding.questionTv.setTextColor(Color.parseColor(faq.getCard_question_color()));
            if (!faq.getCard_answer_color().isEmpty())
                holder.binding.answerTv.setTextColor(Color.parseColor(faq.getCard_answer_color()));
            if (!faq.getCard_icon_color().isEmpty())
                holder.binding.arrowIv.setColorFilter(Color.parseColor(faq.getCard_icon_color()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The position is read at tap time rather than captured at bind time, so it follows later
        // moves.
        holder.itemView.setOnClickListener(v -> faqClick.onFAQClick(faq, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return faqsDataArrayList == null ? 0 : faqsDataArrayList.size();
    }

    static class FaqHolder extends RecyclerView.ViewHolder {
        final MoreFaqRowBinding binding;

        FaqHolder(MoreFaqRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
