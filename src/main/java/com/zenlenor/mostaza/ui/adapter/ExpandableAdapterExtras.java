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
import com.zenlenor.mostaza.ui.fragment.DetailsFragment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the extras of one combo entry, one row per ingredient with a radio button. Each
 * click toggles the item's immovable flag and edits a JSON array stored in the "nombre_pref"
 * preferences under "clave_string". An entry is appended when the flag becomes false, and matching
 * entries are removed when it becomes true.
 */
public class ExpandableAdapterExtras extends RecyclerView.Adapter<ExpandableAdapterExtras.ItemViewHolder> implements OnCheckChangedDelegate {

    private List<MenuItemsDTO> dataList;
    private DetailsFragment detailsFragment;
    /**
     * Written as "currentPosition" in appended entries. Removal instead compares against the
     * item's own getCurrentPositionFatherAdapter(), so an entry is only found if the two values
     * agree.
     */
    int fatherPosition;
    private OnCheckChangedDelegate checkChangedDelegate;
    private int lastCheckedPosition = -1;
    // Items first bound with a false flag; their flag then holds the checked state.
    private final Set<MenuItemsDTO> toggleableItems = Collections.newSetFromMap(new IdentityHashMap<>());

    // Constructor que recibe la lista de datos y el DetailsFragment
    public ExpandableAdapterExtras(List<MenuItemsDTO> dataList, DetailsFragment detailsFragment, int fatherPosition) {
        this.dataList = dataList;
        this.detailsFragment = detailsFragment;
        this.fatherPosition = fatherPosition;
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
         * Runs again for recycled holders, so every view property set here has to be set again on
         * each bind.
         */
        public void bind(MenuItemsDTO item,  int positionAdapter) {
            // Aquí configura los datos de MenuItemDTO
            textViewComboHorizontalRounded.setText(item.getName());

            // Carga la imagen con Glide
            Glide.with(itemView.getContext())
                    .load(item.getImageUrl())
                    .into(imageComboHorizontal);
            // Immovable items show checked, gray and disabled. A disabled button does not deliver
            // clicks, so the listener below never runs for them.
            if(item.isImmovable() && !toggleableItems.contains(item)) {
                radioButtonRightComboHorizontal.setChecked(item.isImmovable());
                radioButtonRightComboHorizontal.setBackgroundResource(R.drawable.square_radio_button_selector_gray);
                radioButtonRightComboHorizontal.setEnabled(false);
            } else{
                // The flag is stored on the DTO shared with dataList. On the first bind it is set
                // to true, so the first click computes false and appends an entry; later binds
                // show the row checked according to the flag.
                if (toggleableItems.add(item)) {
                    item.setImmovable(true);
                }
                radioButtonRightComboHorizontal.setChecked(item.isImmovable());
                radioButtonRightComboHorizontal.setBackgroundResource(R.drawable.square_radio_button_selector);
                radioButtonRightComboHorizontal.setEnabled(true);
            }

            // Configura el listener del RadioButton
            radioButtonRightComboHorizontal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cambia el estado de "immovable" cuando se hace clic en el RadioButton
                    // Establecer el estado del RadioButton al estado de `isImmovable`
                    boolean isImmovable = !item.isImmovable() ;
                    item.setImmovable(isImmovable);
                    radioButtonRightComboHorizontal.setChecked(isImmovable);
                    // Obtén el contexto y el objeto SharedPreferences
                    Context context = detailsFragment.getContext();
                    // getContext() returns null once the fragment is detached, so a click is only
                    // handled while the fragment is attached.
                    SharedPreferences prefs = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

                    // Obtén el JSON Array actual
                    String jsonString = prefs.getString("clave_string", "[]"); // "[]" es el valor predeterminado si no existe la clave
                    try {
                        // If the stored string is not a valid array, this throws. Nothing is
                        // saved, but the flag and radio state changed above stay changed.
                        JSONArray jsonArray = new JSONArray(jsonString);

                        // A false flag appends a new entry with no duplicate check. A true flag
                        // removes every matching entry.
                        if (!isImmovable) {
                            // Agregar el objeto al JSONArray
                            JSONObject obj = new JSONObject();
                            obj.put("currentPosition", fatherPosition);
                            obj.put("position", positionAdapter);
                            obj.put("name", dataList.get(positionAdapter).getName());
                            // Entries from this list always carry a price of 0.
                            obj.put("price", 0);
                            obj.put("type", "ingredient");
                            obj.put("imageUrl", dataList.get(positionAdapter).getImageUrl());
                            obj.put("art_codigo", dataList.get(positionAdapter).getArtCodigo());
                            obj.put("id", dataList.get(positionAdapter).getId());
                            obj.put("name_invoice", dataList.get(positionAdapter).getDescription());
                            jsonArray.put(obj);
                        } else{
                            // Borrar del JSONArray si existe
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // A missing "currentPosition" reads as 0 and can match an item in
                                // combo entry 0.
                                int currentPos = jsonObject.optInt("currentPosition");
                                String artCodigo = jsonObject.optString("art_codigo");

                                // optString never returns null, so calling equals on artCodigo
                                // cannot throw.
                                if (currentPos == dataList.get(positionAdapter).getCurrentPositionFatherAdapter() && artCodigo.equals(dataList.get(positionAdapter).getArtCodigo())) {
                                    // Elemento encontrado, procede a borrarlo
                                    jsonArray.remove(i);
                                    // Example: removing index 2 moves the next entry into index 2.
                                    // Without stepping back, the loop would skip it.
                                    i--; // Ajustar el índice después de eliminar el elemento
                                }
                            }
                        }

                        // Guarda el JSON Array actualizado de vuelta en SharedPreferences
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("clave_string", jsonArray.toString());
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so later reads in this process see the new array.
                        editor.apply();

                        // Llama a la función en el DetailsFragment para actualizar el color del botón
                        detailsFragment.checkAndUpdateButtonColor();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
