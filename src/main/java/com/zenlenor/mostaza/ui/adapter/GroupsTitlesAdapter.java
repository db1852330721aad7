/*
 * Shows each string of a list as an upper-cased TextView label built in code, and reports taps by
 * adapter position to an optional listener. Each holder is styled once, when it is created, with
 * the given font color, a background drawable and fixed padding. Layout params are reset on every
 * bind so that recycled views get the right spacing.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;

import java.util.List;

public class GroupsTitlesAdapter extends RecyclerView.Adapter<GroupsTitlesAdapter.ViewHolder> {

    Context context;
    /**
     * Read only in the ViewHolder constructor, so a change after holders exist does not restyle
     * them.
     */
    int fontColor;
    List<String> groupsTitlesList;
    /**
     * Read at tap time, so it can be set after holders are created; while it is null, taps are
     * ignored.
     */
    OnItemClickListener mOnItemClickListener;

    public GroupsTitlesAdapter(
            Context context,
            List<String> groupsTitlesList,
            int fontColor
    ) {
        this.groupsTitlesList = groupsTitlesList;
        this.fontColor = fontColor;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The TextView itself is the item view, with no layout inflated; the ViewHolder casts
        // itemView back to TextView, so this must stay a TextView.
        TextView textView = new TextView(parent.getContext());
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The no-argument toUpperCase uses the device's default locale.
        String title = groupsTitlesList.get(position).toUpperCase();
        holder.textView.setText(title);

        // Every item except the last gets a 10-pixel right margin: with 3 titles, positions 0 and
        // 1 get it and position 2 does not. The else branch sets fresh params because a recycled
        // holder may still carry the margin from an earlier position.
        if (position != getItemCount() - 1) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 10, 0);
            holder.textView.setLayoutParams(params);
        } else {
            holder.textView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    @Override
    public int getItemCount() {
        return groupsTitlesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            textView.setTextColor(fontColor);
            textView.setBackgroundResource(R.drawable.bg_beneficios_groups_titles);
            textView.setPadding(50, 20, 50, 20);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // item is being removed or has not been laid out yet, and that value is
                        // passed on as is.
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnclickItemListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
