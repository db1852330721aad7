/*
 * Shows one horizontal row of combo choices, each with a name, price, image and radio button, and
 * keeps at most one choice per parent row in a JSON array stored in the "nombre_pref" preferences
 * under "clave_string". Every bind re-reads that array to decide which button is checked, so the
 * stored array, not the view, holds the selection. Checking a button tells the fragment the price,
 * appends a new entry, drops older entries with the same parent position, saves, refreshes the
 * affected rows and relays the change to the delegate.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.OnCheckChangedDelegate;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailsFragment;
import com.zenlenor.mostaza.util.FormatPrice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnCheckChangedDelegate so row listeners can call onCheckChanged and onCheckName
 * here, which relay to the delegate that was set.
 */
public class ExpandableHorizontalAdapter extends RecyclerView.Adapter<ExpandableHorizontalAdapter.ItemViewHolder> implements OnCheckChangedDelegate {

    private List<MenuItemsDTO> dataList;
    private DetailsFragment detailsFragment;

    private OnCheckChangedDelegate checkChangedDelegate;

    /**
     * Position of the enclosing row in the parent list; stored entries carry it as
     * "currentPosition", which ties them to this adapter.
     */
    private int currentPositionFatherAdapter;

    public ExpandableHorizontalAdapter(List<MenuItemsDTO> dataList, DetailsFragment detailsFragment, int currentPositionFatherAdapter) {
        this.dataList = dataList;
        this.detailsFragment = detailsFragment;
        this.currentPositionFatherAdapter = currentPositionFatherAdapter;
    }

    public void setOnCheckChangedDelegate(OnCheckChangedDelegate checkChangedDelegate) {
        this.checkChangedDelegate = checkChangedDelegate;
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        if (checkChangedDelegate != null) {
            // Llama al método de la interfaz para indicar que se ha cambiado el estado del RadioButton
            checkChangedDelegate.onCheckChanged(isChecked);
        }
    }

    /**
     * Unlike onCheckChanged this relays without a null check, so a delegate must be set before any
     * button is checked.
     */
    @Override
    public void onCheckName(String isName) {
        checkChangedDelegate.onCheckName(isName);

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo_expanded_horizontal, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        MenuItemsDTO item = dataList.get(position);
        holder.bind(item, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Records the index of the first item flagged selected and rebinds that row; if no item is
     * flagged, lastCheckedPosition keeps its value.
     */
    public void restoreSelectionState() {
        // Ensure that the last selected position is retained
        for (int i = 0; i < dataList.size(); i++) {
            MenuItemsDTO item = dataList.get(i);
            if (item.isSelected()) {
                lastCheckedPosition = i;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Index of the checked row, shared by all holders of this adapter; -1 means none, which lets
     * the listener skip refreshing a previous row.
     */
    private int lastCheckedPosition = -1;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageComboHorizontal;
        TextView textViewComboHorizontal;
        TextView textViewEndComboHorizontal;
        RadioButton radioButtonRightComboHorizontal;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageComboHorizontal = itemView.findViewById(R.id.imageComboHorizontal);
            textViewComboHorizontal = itemView.findViewById(R.id.textViewComboHorizontal);
            textViewEndComboHorizontal = itemView.findViewById(R.id.textViewEndComboHorizontal);
            radioButtonRightComboHorizontal = itemView.findViewById(R.id.radioButtonRightComboHorizontal);
        }

        public void bind(MenuItemsDTO item, int position) {
            textViewComboHorizontal.setText(item.getName());
            String formattedPrice = FormatPrice.formatPrice(item.getPrice());
            // A price that formats to "0,00" hides the label with INVISIBLE, so the row keeps its
            // layout space; the text is still set below.
            if (formattedPrice.equals("0,00")) {
                textViewEndComboHorizontal.setVisibility(View.INVISIBLE);
            } else {
                textViewEndComboHorizontal.setVisibility(View.VISIBLE);
            }
            textViewEndComboHorizontal.setText(BaseServiceGenerator.getCountryCurrency() + formattedPrice);
            Glide.with(itemView.getContext()).load(item.getImageUrl()).into(imageComboHorizontal);
            // Read again on every bind, so a selection saved by another holder is picked up when
            // this row is rebound.
            SharedPreferences preferences = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
            String jsonString = preferences.getString("clave_string", "[]"); // Valor por defecto es un JSONArray vacío
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int currentPosition = jsonObject.optInt("currentPosition", -1);
                    // Only entries for this parent row count; when several match, each overwrites
                    // the one before, so the latest entry wins. With no match the item keeps its
                    // earlier selected position.
                    if (currentPosition == currentPositionFatherAdapter) {
                        int savedPosition = jsonObject.optInt("position", -1);
                        lastCheckedPosition = savedPosition;
                        item.setSelectedPosition(lastCheckedPosition);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // Verifica si la posición actual coincide con la seleccionada y establece el estado del RadioButton.
            boolean isChecked = (position == item.getSelectedPosition());
            // The old listener is removed first because setChecked fires it, and a recycled holder
            // would otherwise treat this restore as a user selection.
            radioButtonRightComboHorizontal.setOnCheckedChangeListener(null);
            radioButtonRightComboHorizontal.setChecked(isChecked);


            // The lambda captures item and position from this bind; unchecking is ignored because
            // the newly checked sibling does all the work.
            radioButtonRightComboHorizontal.setOnCheckedChangeListener((buttonView, isChecked1) -> {
                // Verifica si el botón de radio se marcó (no se desmarcó) antes de realizar acciones.
                if (isChecked1) {

                    // The fragment gets the new price before the stored array changes;
                    // removeDuplicateItems later reports each replaced entry's price through
                    // onRadioButtonDeselected.
                    detailsFragment.onRadioButtonSelected(item.getPrice());
                    item.setCurrentPositionFatherAdapter(currentPositionFatherAdapter);
                    // Actualiza la posición seleccionada y notifica a la interfaz OnCheckChangedDelegate sobre el cambio de estado.
                    int previousCheckedPosition = lastCheckedPosition;
                    lastCheckedPosition = position;
                    item.setSelectedPosition(lastCheckedPosition);
                    Context context = detailsFragment.getContext();
                    SharedPreferences preferences1 = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                    String jsonString1 = preferences1.getString("clave_string", "[]");
                    try {
                        JSONArray jsonArray1 = new JSONArray(jsonString1);
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("currentPosition", item.getCurrentPositionFatherAdapter());
                        jsonItem.put("position", item.getSelectedPosition());
                        jsonItem.put("name", item.getName());
                        jsonItem.put("price", item.getPrice());
                        jsonItem.put("type", "item");
                        jsonItem.put("imageUrl", item.getImageUrl());
                        jsonItem.put("art_codigo", item.getArtCodigo());
                        jsonItem.put("id", item.getId());
                        // Añadir el nuevo ítem a tu JSONArray existente
                        jsonArray1.put(jsonItem);
                        // Appending before pruning keeps the new entry as the last element, which
                        // is how removeDuplicateItems tells it apart from older ones.
                        removeDuplicateItems(jsonArray1, currentPositionFatherAdapter, preferences1);
                        detailsFragment.checkAndUpdateButtonColor();
                        // Notifica al adaptador sobre el cambio en la posición seleccionada.
                        notifyItemChanged(lastCheckedPosition);
                        if (previousCheckedPosition != -1 && previousCheckedPosition != lastCheckedPosition) {
                            notifyItemChanged(previousCheckedPosition);
                        }
                        // These relays run only after the array is saved and both rows are queued
                        // for rebinding.
                        onCheckChanged(isChecked1);
                        onCheckName(item.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Removes every entry for this parent except the last one, reporting each removed price to
         * the fragment, then saves the array. With [A(parent 2), B(parent 3), C(parent 2, new)], A
         * is deselected and removed, B is kept for its other parent and C is kept as last, leaving
         * [B, C].
         */
        private void removeDuplicateItems(JSONArray jsonArray1, int currentPositionFatherAdapter, SharedPreferences preferences) {
            for (int i = 0; i < jsonArray1.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                    int currentPosition1 = jsonObject.optInt("currentPosition", -1);
                    String priceString = jsonObject.optString("price");
                    if (currentPosition1 == currentPositionFatherAdapter) {
                        // Verificar si no es el elemento recién agregado
                        if (i != jsonArray1.length() - 1) {
                            detailsFragment.onRadioButtonDeselected(priceString);
                            jsonArray1.remove(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Guardar el nuevo JSONArray en las preferencias
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("clave_string", jsonArray1.toString());
            editor.apply();
        }
    }

}
