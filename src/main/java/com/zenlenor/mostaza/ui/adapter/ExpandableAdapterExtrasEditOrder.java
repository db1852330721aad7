package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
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
import com.zenlenor.mostaza.ui.fragment.EditOrderFragment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extras adapter used when editing an order. Rows whose position matches an option of the original
 * order are shown unchecked.
 */
public class ExpandableAdapterExtrasEditOrder extends RecyclerView.Adapter<ExpandableAdapterExtrasEditOrder.ItemViewHolder> implements OnCheckChangedDelegate {

    private List<MenuItemsDTO> dataList;
    /**
     * Options of the order being edited, matched against rows by combo position and ingredient
     * index.
     */
    List<OrderItemDTO.ComboOption> originalData;

    private EditOrderFragment editOrderFragment;
    int fatherPosition;
    int adapterPosition;
    /**
     * Defaults to false, in which case bind always runs the comparison with originalData.
     */
    boolean boolEditOrder;
    private OnCheckChangedDelegate checkChangedDelegate;
    private int lastCheckedPosition = -1; // No hay ninguno seleccionado al inicio
    // Items that were movable when first bound; their flag then holds the checked state.
    private final Set<MenuItemsDTO> movableItems = Collections.newSetFromMap(new IdentityHashMap<MenuItemsDTO, Boolean>());

    // Constructor que recibe la lista de datos y el EditOrderFragment
    public ExpandableAdapterExtrasEditOrder(List<MenuItemsDTO> dataList, EditOrderFragment editOrderFragment, int fatherPosition, List<OrderItemDTO.ComboOption> originalData) {
        this.dataList = dataList;
        this.editOrderFragment = editOrderFragment;
        this.fatherPosition = fatherPosition;
        this.originalData = originalData;

    }
    /**
     * While no delegate is set, onCheckChanged forwards nothing.
     */
    public void setOnCheckChangedDelegate(OnCheckChangedDelegate delegate) {
        this.checkChangedDelegate = delegate;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_combo_expanded_horizonatal_rounded_border, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Obtiene el elemento en la posición actual
        MenuItemsDTO item = dataList.get(position);

        // Vincula el elemento con el ViewHolder
        holder.bind(item, position);
    }

    private boolean shouldAutoSelectIngredient(MenuItemsDTO item) {
        // Un ingrediente inamovible se selecciona automáticamente
        return item.isImmovable();
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }
    @Override
    public void onCheckChanged(boolean isChecked) {
        // Reenvía el cambio al delegado, si hay uno
        if (checkChangedDelegate != null) {
            checkChangedDelegate.onCheckChanged(isChecked);
        }
    }

    @Override
    public void onCheckName(String itemName) {
        // Reenvía el nombre al delegado
        checkChangedDelegate.onCheckName(itemName);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageComboHorizontal;
        TextView textViewComboHorizontalRounded;
        RadioButton radioButtonRightComboHorizontal;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageComboHorizontal = itemView.findViewById(R.id.imageComboHorizontalRounded);
            textViewComboHorizontalRounded = itemView.findViewById(R.id.textViewComboHorizontalRounded);
            radioButtonRightComboHorizontal = itemView.findViewById(R.id.radioButtonRightComboHorizontalRounded);
        }

        /**
         * Runs again for recycled holders. positionAdapterIngredient is the row index within
         * dataList.
         */
        public void bind(MenuItemsDTO item, int positionAdapterIngredient) {
            // Aquí configura los datos de MenuItemDTO
            textViewComboHorizontalRounded.setText(item.getName());

            // Carga la imagen con Glide
            Glide.with(itemView.getContext())
                    .load(item.getImageUrl())
                    .into(imageComboHorizontal);
            // Immovable items show checked, gray and disabled, so clicks never reach the listener
            // for them.
            boolean movable = movableItems.contains(item) || !item.isImmovable();
            boolean firstBind = movable && movableItems.add(item);
            if(!movable) {
                radioButtonRightComboHorizontal.setChecked(item.isImmovable());
                radioButtonRightComboHorizontal.setBackgroundResource(R.drawable.square_radio_button_selector_gray);
                radioButtonRightComboHorizontal.setEnabled(false);
            } else{
                radioButtonRightComboHorizontal.setChecked(firstBind || item.isImmovable());
                radioButtonRightComboHorizontal.setBackgroundResource(R.drawable.square_radio_button_selector);
                radioButtonRightComboHorizontal.setEnabled(true);
                // On first bind, sets the shared DTO flag, so the first click computes false and
                // appends an entry.
                if (firstBind) {
                    item.setImmovable(true);
                }
            }
            // Runs after the branch above, so a match overrides the checked state just set.
            if(!boolEditOrder && (firstBind || !movable)) {
                // Comparar posiciones con las opciones del pedido original
                for (int originalPosition = 0; originalPosition < originalData.size(); originalPosition++) {
                    OrderItemDTO.ComboOption originalItem = originalData.get(originalPosition);
                    // Matches by index, not by art_codigo, so it depends on dataList keeping the
                    // order it had when the original order was built.
                    if (originalItem.getCurrentPosition() == fatherPosition && originalItem.getPosition() == positionAdapterIngredient) {
                        // Desmarcar el RadioButton
                        radioButtonRightComboHorizontal.setChecked(false);
                        if (movable) {
                            item.setImmovable(false);
                        }
                    }
                }
            }

            // Configura el listener del RadioButton
            radioButtonRightComboHorizontal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Obtén el contexto y el objeto SharedPreferences
                    Context context = editOrderFragment.getContext();
                    // The string can be read before toggling because nothing writes the preference
                    // between here and the parse.
                    SharedPreferences prefs = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

                    // Obtén el JSON Array actual
                    String jsonString = prefs.getString("clave_string", "[]"); // "[]" es el valor predeterminado si no existe la clave
                    // Cambia el estado de "immovable" cuando se hace clic en el RadioButton
                    // Establecer el estado del RadioButton al estado de `isImmovable`
                    boolean isImmovable = !item.isImmovable() ;
                    item.setImmovable(isImmovable);
                    radioButtonRightComboHorizontal.setChecked(isImmovable);

                    try {
                        // An invalid stored string throws here, leaving the toggle applied but
                        // nothing saved.
                        JSONArray jsonArray = new JSONArray(jsonString);

                        if (!isImmovable) {
                            // Agregar el objeto al JSONArray
                            JSONObject obj = new JSONObject();
                            Log.d("AGAG", " father " + fatherPosition);
                            // Removal compares against the same fatherPosition, so appended
                            // entries can always be matched again.
                            obj.put("currentPosition", fatherPosition);
                            obj.put("position", positionAdapterIngredient);
                            obj.put("name", dataList.get(positionAdapterIngredient).getName());
                            // Entries from this list always carry a price of 0.
                            obj.put("price", 0);
                            obj.put("type", "ingredient");
                            obj.put("imageUrl", dataList.get(positionAdapterIngredient).getImageUrl());
                            obj.put("art_codigo", dataList.get(positionAdapterIngredient).getArtCodigo());
                            obj.put("id", dataList.get(positionAdapterIngredient).getId());
                            obj.put("name_invoice", dataList.get(positionAdapterIngredient).getDescription());
                            jsonArray.put(obj);
                        } else{
                            // Borrar del JSONArray si existe
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int currentPos = jsonObject.optInt("currentPosition");
                                String artCodigo = jsonObject.optString("art_codigo");

                                if (currentPos == fatherPosition && artCodigo.equals(dataList.get(positionAdapterIngredient).getArtCodigo())) {
                                    // Elemento encontrado, procede a borrarlo
                                    jsonArray.remove(i);
                                    // Example: after removing index 2, the next entry sits at
                                    // index 2 and would be skipped without this step back.
                                    i--; // Ajustar el índice después de eliminar el elemento
                                }
                            }
                        }

                        // Guarda el JSON Array actualizado de vuelta en SharedPreferences
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("clave_string", jsonArray.toString());
                        // apply() makes the new array visible to later reads at once. The disk
                        // write happens in the background.
                        editor.apply();

                        // Llama a la función en el EditOrderFragment para actualizar el color del botón
                        editOrderFragment.checkAndUpdateButtonColor();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        /**
         * Flips only the radio view. The item flag and the stored JSON array are left as they are.
         */
        public void toggleRadioButton() {
            if (radioButtonRightComboHorizontal.isChecked()) {
                radioButtonRightComboHorizontal.setChecked(false);
            } else {
                radioButtonRightComboHorizontal.setChecked(true);
            }
        }
    }
}
