/*
 * Lists coupon promotion groups. Each row shows the group name over a horizontal list of that
 * group's promotions, which PromosAdapter fills. Every bind gives the nested list a fresh layout
 * manager and adapter. A spacing decoration is added only once per nested list.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.GroupDTO;

import java.util.List;

public class GroupAdapterCupons extends RecyclerView.Adapter<GroupAdapterCupons.GroupViewHolder>  {
    private List<GroupDTO> groups;
    private Context context;

    public GroupAdapterCupons(Context context, List<GroupDTO> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_cupons, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        GroupDTO group = groups.get(position);

        // Establece el título del grupo si existe
        if (holder.groupTitleTextView != null) {
            holder.groupTitleTextView.setText(group.getName());
        }




        // Creamos un layout manager horizontal
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
        );
        // A new layout manager and adapter are set on every bind, so a recycled row shows only the
        // promotions of its new group.
        holder.promoRecyclerView.setLayoutManager(layoutManager);

        // Creamos el adaptador para las promociones
        PromosAdapter promosAdapter = new PromosAdapter(context, group.getPromos());
        holder.promoRecyclerView.setAdapter(promosAdapter);

        // Añadimos un ItemDecoration para el padding extra en el último elemento
        if (holder.promoRecyclerView.getItemDecorationCount() == 0) {
            holder.promoRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Only the last promotion gets extra right spacing. The adapter is read at
                    // layout time, so it is always the one bound most recently.
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                        // ItemDecoration offsets are in pixels, so this gap changes in physical
                        // size with screen density.
                        outRect.right = 24;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupTitleTextView;
        RecyclerView promoRecyclerView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupTitleTextView = itemView.findViewById(R.id.groupTitleTextView);
            promoRecyclerView = itemView.findViewById(R.id.photosRecyclerView);
        }
    }
}
