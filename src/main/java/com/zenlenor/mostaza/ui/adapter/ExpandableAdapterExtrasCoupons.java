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
import com.zenlenor.mostaza.ui.fragment.DetailsOrderCuponsFragment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupon variant of the extras adapter. Each entry is keyed by the item's father combo position,
 * its father article position and art_codigo.
 */
public class ExpandableAdapterExtrasCoupons extends RecyclerView.Adapter<ExpandableAdapterExtrasCoupons.ItemViewHolder> implements OnCheckChangedDelegate {

    private List<MenuItemsDTO> dataList;
    private DetailsOrderCuponsFragment detailsFragment;
    private OnCheckChangedDelegate checkChangedDelegate;

    private int lastCheckedPosition = -1; // No hay ninguno seleccionado al inicio

    // Items bound as toggleable at least once; their flag then holds the checked state.
    private final Set<MenuItemsDTO> toggleableItems = Collections.newSetFromMap(new IdentityHashMap<>());


    // Constructor que recibe la lista de datos y el DetailsOrderCuponsFragment
    public ExpandableAdapterExtrasCoupons(List<MenuItemsDTO> dataList, DetailsOrderCuponsFragment detailsFragment) {
        this.dataList = dataList;
        this.detailsFragment = detailsFragment;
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
         * Runs again for recycled holders. positionAdapterIngredient is the index into dataList
         * used by the click handler.
         */
        public void bind(MenuItemsDTO item, int positionAdapterIngredient) {
            // Aquí configura los datos de MenuItemDTO
            textViewComboHorizontalRounded.setText(item.getName());

            // Carga la imagen con Glide
            Glide.with(itemView.getContext())
                    .load(item.getImageUrl())
                    .into(imageComboHorizontal);
            // Immovable items show checked, gray and disabled, so they never reach the click
            // listener.
            if (item.isImmovable() && !toggleableItems.contains(item)) {
                radioButtonRightComboHorizontal.setChecked(item.isImmovable());
                radioButtonRightComboHorizontal.setBackgroundResource(R.drawable.square_radio_button_selector_gray);
                radioButtonRightComboHorizontal.setEnabled(false);
            } else {
                // On the first bind the flag is false, so the row starts checked.
                if (toggleableItems.add(item)) {
                    // This changes the shared DTO. The first click then computes false and appends an
                    // entry.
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
                    boolean isImmovable = !item.isImmovable();
                    item.setImmovable(isImmovable);
                    radioButtonRightComboHorizontal.setChecked(isImmovable);
                    // Obtén el contexto y el objeto SharedPreferences
                    Context context = detailsFragment.getContext();
                    // getContext() is null when the fragment is detached, so a click is only
                    // handled while it is attached.
                    SharedPreferences prefs = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

                    // Obtén el JSON Array actual
                    String jsonString = prefs.getString("clave_string", "[]"); // "[]" es el valor predeterminado si no existe la clave
                    try {
                        // An invalid stored string throws here. Nothing is saved, but the toggle
                        // above has already taken effect.
                        JSONArray jsonArray = new JSONArray(jsonString);

                        // A false flag appends an entry with no duplicate check. A true flag
                        // removes all matching entries.
                        if (!isImmovable) {
                            // Agregar el objeto al JSONArray
                            JSONObject obj = new JSONObject();
                            //Combo position fath article
                            obj.put("currentPosition", dataList.get(positionAdapterIngredient).getCurrentPositionFatherAdapter());
                            // Stored next to currentPosition so removal can tell apart the same
                            // ingredient under different articles of one combo.
                            obj.put("currentArticlePosition", dataList.get(positionAdapterIngredient).getCurrentPositionFatherArticleAdapter());
                            //Ingredient position and parms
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
                        } else {
                            // Borrar del JSONArray si existe
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int currentPos = jsonObject.optInt("currentPosition");
                                // Entries without this key read as -1 and only match items whose
                                // article position is -1.
                                int currentArticlePos = jsonObject.optInt("currentArticlePosition", -1); // Si no existe la clave, devolver -1
                                String artCodigo = jsonObject.optString("art_codigo");

                                if (currentPos == dataList.get(positionAdapterIngredient).getCurrentPositionFatherAdapter()
                                        && currentArticlePos == dataList.get(positionAdapterIngredient).getCurrentPositionFatherArticleAdapter()
                                        && artCodigo.equals(dataList.get(positionAdapterIngredient).getArtCodigo())) {
                                    // Elemento encontrado, procede a borrarlo
                                    jsonArray.remove(i);
                                    // Example: removing index 2 shifts the next entry into index
                                    // 2. Stepping back keeps it from being skipped.
                                    i--; // Ajustar el índice después de eliminar el elemento
                                }
                            }
                        }

                        // Guarda el JSON Array actualizado de vuelta en SharedPreferences
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("clave_string", jsonArray.toString());
                        // apply() updates memory immediately and persists in the background. No
                        // fragment callback follows the save.
                        editor.apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
