/*
 * Lists promotion groups. Each row is a horizontal list of that group's promotions, which
 * PromosAdapter fills. Every bind creates a new nested adapter and hooks its item clicks. A click
 * is turned into the promotion's code as a string, its description, image URL and name, and passed
 * to the OnPromoClickListener given to the constructor.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.GroupDTO;
import com.zenlenor.mostaza.dto.PromoDTO;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {
    private static final String TAG = GroupsAdapter.class.getName();
    Context context;
    List<GroupDTO> groups;
    OnPromoClickListener onPromoClickListener;
    int fontColor;

    public GroupsAdapter(Context context, List<GroupDTO> groups, int fontColor, OnPromoClickListener promoClickListener) {
        this.onPromoClickListener = promoClickListener;
        this.context = context;
        this.groups = groups;
        this.fontColor = fontColor;
    }

    @NonNull
    @Override
    public GroupsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupsAdapter.ViewHolder holder, int position) {


        // This list is captured by the click listener below, so clicks resolve against the
        // promotions of the group bound at that moment.
        ArrayList<PromoDTO> groupPromos = groups.get(position).getPromos();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Fixed size lets the nested list skip relayout when its own adapter content changes.
        holder.groupPromosRecyclerview.setHasFixedSize(true);
        holder.groupPromosRecyclerview.setLayoutManager(linearLayoutManager);
        PromosAdapter promosAdapter = new PromosAdapter(context, groupPromos);
        // A new adapter on each bind keeps recycled rows from showing an earlier group's
        // promotions.
        holder.groupPromosRecyclerview.setAdapter(promosAdapter);

        promosAdapter.setOnclickItemListener(new PromosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // This position is the index inside groupPromos reported by PromosAdapter, not the
                // group index from onBindViewHolder. The code is converted with String.valueOf
                // before it is passed on.
                onPromoClickListener.passPromo(String.valueOf(groupPromos.get(position).getCode()), groupPromos.get(position).getDescription(), groupPromos.get(position).getImageUrl(), groupPromos.get(position).getName());
            }
        });


    }

    /**
     * Implemented by the screen that owns this adapter, to receive the details of the tapped
     * promotion.
     */
    public interface OnPromoClickListener{
        void passPromo(String code, String description, String img, String title);
    }


    @Override
    public int getItemCount() {
        // One row per group.
        return groups.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView groupTitle;
        RecyclerView groupPromosRecyclerview;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Only the nested promotions list is looked up from the row layout.
            groupPromosRecyclerview = itemView.findViewById(R.id.group_promos_recyclerview);

        }
    }
}
