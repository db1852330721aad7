/*
 * Shows a list of ExpandableItemDTO entries as rows inflated from the expandable_item_potatoes
 * layout, filling in only each row's header and secondary title. The ViewHolder looks up its views
 * once when a row is created, and each later bind of a recycled row only swaps the text. The list
 * is held by reference, so the caller's own changes appear only once the RecyclerView rebinds.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.ExpandableItemDTO;

import java.util.List;

public class ExpandableAdapterPotatoes extends RecyclerView.Adapter<ExpandableAdapterPotatoes.ViewHolder> {

    /**
     * Read by getItemCount and onBindViewHolder; a null list would throw at the first size() call.
     */
    private List<ExpandableItemDTO> itemList;

    // Constructor que recibe la lista de datos
    public ExpandableAdapterPotatoes(List<ExpandableItemDTO> itemList) {
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's own size and margin params be applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_item_potatoes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Obtener el item actual
        ExpandableItemDTO item = itemList.get(position);

        // Configurar el texto del encabezado y título secundario
        holder.headerTextView.setText(item.getHeader());
        holder.secondaryTitleTextView.setText(item.getSecondaryTitle());

        // El clic en el icono no realiza ninguna acción
        holder.iconImageViewExpanded.setOnClickListener(v -> {
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    // Clase ViewHolder para optimizar el reciclaje de vistas
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView headerTextView, secondaryTitleTextView, contentTextView1, contentTextView2, contentTextView3;
        ImageView iconImageViewExpanded;
        LinearLayout expandableLayout;
        CardView cardView;
        RadioButton radioButton1Potato, radioButton2Potato;

        /**
         * Only four views are looked up here; findViewById returns null for an id the layout
         * lacks, and the matching setText in onBindViewHolder would then throw.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            headerTextView = itemView.findViewById(R.id.headerTextViewPotato);
            secondaryTitleTextView = itemView.findViewById(R.id.secondaryTitleTextViewPotato);
            expandableLayout = itemView.findViewById(R.id.expandableLayoutPotato);
            iconImageViewExpanded = itemView.findViewById(R.id.iconImageViewExpandedPotato);

        }
    }

}
