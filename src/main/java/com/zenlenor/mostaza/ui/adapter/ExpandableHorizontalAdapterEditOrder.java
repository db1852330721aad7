/*
 * Shows a horizontal row of combo choices while an order is edited, keeping the selection for each
 * parent row in a JSON array stored in "nombre_pref" under "clave_string" and read on every bind.
 * onCreateViewHolder seeds selectedPosition from the order's original combo options when the
 * "bool_edit" flag is false. bind applies that seed and then lets stored entries for this parent
 * override it. Checking a button updates a stored entry with the same position, appends a new
 * entry, prunes older ones for the parent, refreshes rows and relays the change to the delegate.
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
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.EditOrderFragment;
import com.zenlenor.mostaza.util.FormatPrice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnCheckChangedDelegate so row listeners can call onCheckChanged and onCheckName
 * here, which relay to the delegate that was set.
 */
public class ExpandableHorizontalAdapterEditOrder extends RecyclerView.Adapter<ExpandableHorizontalAdapterEditOrder.ItemViewHolder> implements OnCheckChangedDelegate {
    /**
     * Combo options of the order being edited; onCreateViewHolder takes the first whose current
     * position equals adapterPosition.
     */
    List<OrderItemDTO.ComboOption> originalData;
    private List<MenuItemsDTO> dataList;
    private EditOrderFragment editOrderFragment;

    private OnCheckChangedDelegate checkChangedDelegate;
    /**
     * Read from the "bool_edit" preferences each time a holder is created; when false,
     * originalData seeds selectedPosition.
     */
    boolean boolEditOrder;
    int positionItemInShared ;
    int currentPositionFromShared;
    /**
     * Matched against ComboOption.getCurrentPosition, while currentPositionFatherAdapter is
     * matched against the "currentPosition" of stored entries.
     */
    int adapterPosition;

    private int currentPositionFatherAdapter;

    public ExpandableHorizontalAdapterEditOrder(List<MenuItemsDTO> dataList, EditOrderFragment editOrderFragment, int currentPositionFatherAdapter, int positionItemInShared, int currentPositionFromShared, List<OrderItemDTO.ComboOption> originalData, int adapterPosition) {
        this.dataList = dataList;
        this.editOrderFragment = editOrderFragment;
        this.currentPositionFatherAdapter = currentPositionFatherAdapter;
        this.positionItemInShared = positionItemInShared;
        this.currentPositionFromShared = currentPositionFromShared;
        this.adapterPosition = adapterPosition;
        this.originalData = originalData;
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
        // The flag is re-read for every created holder, but once selectedPosition is non-negative
        // the loop below no longer changes it.
        SharedPreferences bundleBoolEditOrder = editOrderFragment.getContext().getSharedPreferences("bool_edit", Context.MODE_PRIVATE);
        boolEditOrder = bundleBoolEditOrder.getBoolean("bool_edit", false);
        if (!boolEditOrder) {
            // Toma la primera posición guardada para este adaptador
            for (int i = 0; i < originalData.size(); i++) {
                OrderItemDTO.ComboOption item = originalData.get(i);
                if (item.getCurrentPosition() == adapterPosition) {

                    // Only the first matching option counts. With options [(current 1, position
                    // 3), (current 1, position 0)] and adapterPosition 1, selectedPosition becomes
                    // 3 and keeps that value for later holders.
                    if (selectedPosition < 0) {
                        selectedPosition = item.getPosition();
                    }
                }
            }
        }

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
    /**
     * Stays -1 until seeded from originalData; once set, it is applied to every bound item before
     * the stored entries are read.
     */
    int selectedPosition = -1;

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
            SharedPreferences preferences = editOrderFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
            String jsonString = preferences.getString("clave_string", "[]"); // Valor por defecto es un JSONArray vacío
            // Seeding before the loop lets any stored entry for this parent override the original
            // order's choice.
            if (selectedPosition >= 0) {
                item.setSelectedPosition(selectedPosition);
            }
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every stored entry for this parent is applied in turn, so the last match
                    // decides the selection. With no match, the item keeps its previous selected
                    // position, or the original one when it was found.
                    int currentPosition = jsonObject.optInt("currentPosition", -1);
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
                    // The fragment gets the new price first; removeDuplicateItems later reports
                    // each replaced entry's price through onRadioButtonDeselected.
                    editOrderFragment.onRadioButtonSelected(item.getPrice());
                    item.setCurrentPositionFatherAdapter(currentPositionFatherAdapter);
                    // Actualiza la posición seleccionada y notifica a la interfaz OnCheckChangedDelegate sobre el cambio de estado.
                    int previousCheckedPosition = lastCheckedPosition;
                    lastCheckedPosition = position;
                    item.setSelectedPosition(lastCheckedPosition);
                    Context context = editOrderFragment.getContext();

                    SharedPreferences preferences1 = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                    String jsonString1 = preferences1.getString("clave_string", "[]");
                    // Holds the index just assigned, so the loop looks for a stored entry whose
                    // "position" equals the newly checked row.
                    int selectedPositionFromShared = item.getSelectedPosition();
                    if (selectedPositionFromShared != -1) {
                        try {
                            JSONArray jsonArray1 = new JSONArray(jsonString1);
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject existingComboJson = jsonArray1.getJSONObject(i);
                                // getInt throws when an entry lacks "position", and the catch then
                                // ends the search. The first match gets this row's parent, name
                                // and price, is saved at once, and the loop stops.
                                if (existingComboJson.getInt("position") == selectedPositionFromShared) {
                                    existingComboJson.put("currentPosition", item.getCurrentPositionFatherAdapter());
                                    existingComboJson.put("name", item.getName());
                                    existingComboJson.put("price", item.getPrice());
                                    jsonArray1.put(i, existingComboJson);
                                    SharedPreferences.Editor editor = preferences1.edit();
                                    editor.putString("clave_string", jsonArray1.toString());
                                    editor.apply();
                                    break; // Termina el bucle una vez que se ha actualizado el elemento
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Parsed again from jsonString1, the text read before the update above,
                        // and then treated as in a fresh selection.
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
                        editOrderFragment.checkAndUpdateButtonColor();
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
         * the fragment, then saves. With [A(parent 2), B(parent 2), C(parent 2, new)], A goes at
         * index 0, B slides to index 0 and goes too, and C, now last, stays, leaving [C].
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
                            editOrderFragment.onRadioButtonDeselected(priceString);
                            jsonArray1.remove(i);
                            // Stepping back makes the next pass re-examine the same index, which
                            // now holds the entry that followed the removed one.
                            i--;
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
