/*
 * Lists FAQ entries in a RecyclerView, one row per FAQ from the list passed in. The answer is
 * always shown, and the question only when it has text. The holder finds the question and answer
 * views once, and each bind fills them from the item at that position.
 */
package com.belvaro.zaap.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvaro.zaap.R;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ImageViewHolder> {

    private Context mContext;
    private List<FAQ> mFaq;


    public FaqAdapter(Context context, List<FAQ> faqs){
        mContext = context;
        mFaq = faqs;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_faq_item,parent,false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        final FAQ faqItem = mFaq.get(position);
        holder.faqa.setText(faqItem.getA());
        // TextUtils.isEmpty treats null and "" alike, so both hide the question. The else branch
        // is needed because a recycled row that was hidden for an earlier item would otherwise
        // stay hidden.
        if (TextUtils.isEmpty(faqItem.getQ())){
            holder.faqq.setVisibility(View.GONE);
        } else {holder.faqq.setVisibility(View.VISIBLE);}
        holder.faqq.setText(faqItem.getQ());

    }

    @Override
    public int getItemCount() {
        return mFaq.size();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public TextView faqq;
        public TextView faqa;


        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            faqq = itemView.findViewById(R.id.question);
            faqa = itemView.findViewById(R.id.answer);
        }
    }
}
