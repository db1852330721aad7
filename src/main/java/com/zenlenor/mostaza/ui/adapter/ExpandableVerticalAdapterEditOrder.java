/*
 * Shows the size choices of one combo as a vertical list on the order-editing screen, and stores
 * the chosen size as JSON in SharedPreferences so other screens can read it. onCreateViewHolder
 * may preselect a row from the order being edited, until the "bool_edit" flag is set.
 * onBindViewHolder draws each border from selectedPosition and from the stored list under
 * "nombre_pref"/"clave_string". A click sets the flags, rewrites the stored list, and tells
 * EditOrderFragment to reset and re-add the price. It also records the size and combo id, forwards
 * the pick to the delegate and redraws the old and new rows.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.OnCheckChangedDelegate;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.MenuItemOptionsDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.ui.fragment.EditOrderFragment;
import com.zenlenor.mostaza.util.FormatPrice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableVerticalAdapterEditOrder extends RecyclerView.Adapter<ExpandableVerticalAdapter.ItemViewHolder> implements OnCheckChangedDelegate{
    List<MenuItemOptionsDTO> menuItemOptions;
    private List<MenuItemsDTO> dataList;
    /**
     * Index of the parent row that owns this list. Stored entries whose currentPosition equals it
     * are the ones this list marks red.
     */
    private int currentPositionFatherAdapter;
    /**
     * Row index currently chosen, or -1 when none. It is set from originalData when views are
     * created, or from a click.
     */
    private int selectedPosition = -1;
    private double totalSelectedPrice = 0.0;
    private EditOrderFragment editOrderFragment;
    int positionItemInShared;
    int currentPositionFromShared;

    /**
     * Options of the order being edited. They are read only in onCreateViewHolder, to preselect a
     * size.
     */
    List<OrderItemDTO.ComboOption> originalData;

    public ExpandableVerticalAdapterEditOrder(List<MenuItemsDTO> dataList, EditOrderFragment editOrderFragment, int currentPositionFatherAdapter, List<MenuItemOptionsDTO> menuItemOptions, int positionItemInShared, int currentPositionFromShared, List<OrderItemDTO.ComboOption> originalData) {
        this.dataList = dataList;
        this.menuItemOptions = menuItemOptions;
        this.editOrderFragment = editOrderFragment;
        this.currentPositionFatherAdapter = currentPositionFatherAdapter;
        this.positionItemInShared = positionItemInShared;
        this.currentPositionFromShared = currentPositionFromShared;
        this.originalData = originalData;
    }


    @NonNull
    @Override
    public ExpandableVerticalAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for each item here
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo_expanded, parent, false);
        // The first click in any list using this preference file sets bool_edit to true. After
        // that, originalData no longer drives the preselection here.
        SharedPreferences currentPrefs = editOrderFragment.getContext().getSharedPreferences("bool_edit", Context.MODE_PRIVATE);
        boolean boolEdit = currentPrefs.getBoolean("bool_edit", false);
        Log.d("ZQZQ","boolEditOrder "  + boolEdit );
        if (boolEdit == false) {
            for (int i = 0; i < originalData.size(); i++) {
                OrderItemDTO.ComboOption option = originalData.get(i);
                // Takes the position of the first option whose currentPosition is 0. The
                // selectedPosition < 0 guard keeps that first match on later view creations.
                // Example: options (currentPosition, position) of (1,3), (0,2), (0,4) give
                // selectedPosition 2.
                if(option.getCurrentPosition() == 0 && selectedPosition < 0){
                    selectedPosition = option.getPosition();
                }
            }
        }

        return new ExpandableVerticalAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpandableVerticalAdapter.ItemViewHolder holder, int position) {
        // Bind data to each item here
        holder.bind(dataList.get(position));
            //MARK - Marca con borde rojo cuando es seleccionado
            if (selectedPosition == position) {
                holder.itemView.setBackgroundResource(R.drawable.border_expandable_item_vertica_red);  // Cambiar el fondo si está seleccionado
            } else {
                holder.itemView.setBackgroundResource(R.drawable.circular_button_background);  // Fondo predeterminado
            }
        //END MARK - Marca con borde rojo cuando es seleccionado

        //MARK - MANTIENE EL BORDER ROJO EN CASO DE CAMBIAR DE PANTALLA DESPUES DE HABER SELECCIONADO 🐢
        SharedPreferences currentPrefs = editOrderFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
        // clave_string holds a JSON array of chosen entries. The "[]" default makes a missing key
        // parse as an empty array, so no row is turned red.
        String currentJsonList = currentPrefs.getString("clave_string", "[]");  // Obtiene la cadena de JSON o proporciona una lista vacía como valor predeterminado
        try {
            JSONArray updatedJsonArray = new JSONArray(currentJsonList);

            for (int k = 0; k < updatedJsonArray.length(); k++) {
                JSONObject jsonObject = updatedJsonArray.getJSONObject(k);
                int currentPositionUpdated = jsonObject.optInt("currentPosition", -1);
                int positionUpdated = jsonObject.optInt("position", -1);


                // This red is applied on top of the check above. A row stays red whenever the
                // stored list names it, even if selectedPosition points elsewhere. Entries missing
                // a key read as -1 and match no bound row.
                if (currentPositionUpdated == currentPositionFatherAdapter && positionUpdated == position) {
                    holder.itemView.setBackgroundResource(R.drawable.border_expandable_item_vertica_red);
                }
            }
        } catch (JSONException e) {
            // Bad JSON only skips the stored highlight. The row keeps the background set above.
            e.printStackTrace();
        }
        //END MARK - MANTIENE EL BORDER ROJO EN CASO DE CAMBIAR DE PANTALLA DESPUES DE HABER SELECCIONADO 🐢

        // Click listener for each item
        holder.itemView.setOnClickListener(v -> {

            SharedPreferences sharedPreferences = editOrderFragment.getContext().getSharedPreferences("bool_edit", Context.MODE_PRIVATE);


            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Setting this flag stops onCreateViewHolder from preselecting from originalData on
            // later view creations.
            editor.putBoolean("bool_edit", true); // Guarda true como bool
            editor.apply();

            int previousSelectedPosition = selectedPosition;
            // getAdapterPosition reads the holder's index at click time instead of the captured
            // position, which can be out of date after rows move.
            selectedPosition = holder.getAdapterPosition();


            SharedPreferences prefs = editOrderFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
            String jsonList = prefs.getString("clave_string", "[]");


            List<String> matchingmplateAddionsId = new ArrayList<>();

            // Collects the template-addition ids of options that belong to the fragment's current
            // combo item. The list is only written to the log below.
            for (MenuItemOptionsDTO menuItemOption : menuItemOptions) {
                if (menuItemOption.getTotemMenuItemId().equals(editOrderFragment.menuItemIdSizeCombo)) {
                    matchingmplateAddionsId.add(menuItemOption.getTotemTemplateAdditionsId());

                }
            }

            for (String test : matchingmplateAddionsId) {
                Log.d("MatchingmplateAddionsId", test);
            }

            SharedPreferences sharedPrefs = editOrderFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
            // When bool_edit_order is true, the stored entry whose position equals
            // selected_position is refreshed from dataList. The flag is then cleared, so this runs
            // once each time the flag is set.
            boolean boolEditOrder=sharedPrefs.getBoolean("bool_edit_order", false);

            if (boolEditOrder == true) {
                int positionFromShared = sharedPrefs.getInt("selected_position", -1);
                String jsonList2 = sharedPrefs.getString("clave_string", "[]");

                try {
                    JSONArray updatedJsonArray2 = new JSONArray(jsonList2);

                    for (int k = 0; k < updatedJsonArray2.length(); k++) {
                        JSONObject jsonObject = updatedJsonArray2.getJSONObject(k);
                        int positionUpdated = jsonObject.getInt("position");

                        if (positionUpdated == positionFromShared) {
                            // selected_position is used directly as an index into dataList, so it
                            // must be within this list's range.
                            jsonObject.put("currentPosition", dataList.get(positionFromShared).getCurrentPositionFatherAdapter());
                            jsonObject.put("name", dataList.get(positionFromShared).getName());
                            jsonObject.put("price", dataList.get(positionFromShared).getPrice());

                            updatedJsonArray2.put(k, jsonObject);
                            break;  // Sal del bucle una vez que has encontrado y actualizado el objeto
                        }
                    }
                    SharedPreferences.Editor editor2 = sharedPrefs.edit();
                    editor2.putString("clave_string", updatedJsonArray2.toString());
                    editor2.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SharedPreferences.Editor editor2 = sharedPrefs.edit();
                editor2.putBoolean("bool_edit_order", false);
                editor2.apply();
            }

            try {
                // A new array holding just the chosen entry replaces clave_string. The "size" type
                // tags the pick, and currentPosition ties it to its parent row for the border
                // check in onBindViewHolder.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("currentPosition", dataList.get(selectedPosition).getCurrentPositionFatherAdapter());
                jsonObject.put("position", selectedPosition);
                jsonObject.put("name", dataList.get(selectedPosition).getName());
                jsonObject.put("price", dataList.get(selectedPosition).getPrice());
                jsonObject.put("type", "size");
                jsonObject.put("imageUrl", dataList.get(selectedPosition).getImageUrl());
                jsonObject.put("art_codigo", dataList.get(selectedPosition).getArtCodigo());
                jsonObject.put("id", dataList.get(selectedPosition).getId());
                jsonObject.put("totemTemplateAdditionsId", dataList.get(selectedPosition).getTotemTemplateAdditionsId());
                jsonObject.put("totemMenuTypeId", dataList.get(selectedPosition).getTotemMenuTypeId());



                jsonArray.put(jsonObject);

                SharedPreferences currentPrefs2 = editOrderFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                editor = currentPrefs2.edit();
                editor.putString("clave_string", jsonArray.toString());
                editor.apply();

                // Entries for this parent row, other than the last one, have their price taken off
                // through onRadioButtonDeselected and are removed. The i-- keeps the entry that
                // shifts into slot i from being skipped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject eachJsonObject = jsonArray.getJSONObject(i);
                    int eachCurrentPosition = eachJsonObject.optInt("currentPosition", -1);

                    String eachPrice = eachJsonObject.optString("price");

                    if (eachCurrentPosition == currentPositionFatherAdapter && i != jsonArray.length() - 1) {
                        editOrderFragment.onRadioButtonDeselected(eachPrice);
                        jsonArray.remove(i);
                        i--;  // Decrementamos i para compensar el objeto eliminado
                    }
                    // Called on every pass of the loop, so the fragment rechecks its button colour
                    // once per stored entry.
                    editOrderFragment.checkAndUpdateButtonColor();
                }
                // The list is written again so the stored value matches the array after any
                // removals.
                editor.putString("clave_string", jsonArray.toString());
                editor.apply();
                //Marcar si hay un size seleccionado
                editOrderFragment.setSizeSelected(true);

                //MARK - Marca el size seleccionado Id
                editOrderFragment.setComboId(dataList.get(selectedPosition).getId());

                //END MARK - Marca el size seleccionado Id
                editOrderFragment.resetToBasePrice(); // Reiniciar el precio antes de sumar

                // resetToBasePrice runs just before this, so the size price is added to the base
                // price alone instead of to an earlier total.
                String priceStr = dataList.get(selectedPosition).getPrice();
                editOrderFragment.onRadioButtonSelected(priceStr); // Actualizar el precio en el fragmento
                // This marks the model only. The border still comes from selectedPosition and the
                // stored list.
                dataList.get(selectedPosition).setSelected(true); // Marcar el ítem como seleccionado

                // Both calls pass the pick on to the delegate set through
                // setOnCheckChangedDelegate.
                this.onCheckChanged(true);
                this.onCheckName(dataList.get(selectedPosition).getName());


                // Rebinding both rows moves the red border from the old row to the new one.
                notifyItemChanged(previousSelectedPosition); // Notificar el cambio del ítem previamente seleccionado
                notifyItemChanged(selectedPosition);
            } catch (JSONException e) {
                // A JSON error stops the rest of this update, so price, size flag, combo id and
                // borders are left as they were before the failing step.
                e.printStackTrace();
            }


            if(previousSelectedPosition != selectedPosition){
                if (previousSelectedPosition != -1) {
                    String priceToDeduct = dataList.get(previousSelectedPosition).getPrice();
                }
            }
        });
    }


    /**
     * onCheckChanged skips the delegate when it is null, but onCheckName calls it directly, so a
     * delegate must be set before any row is clicked.
     */
    public void setOnCheckChangedDelegate(OnCheckChangedDelegate delegate) {
        this.checkChangedDelegate = delegate;
    }

    private OnCheckChangedDelegate checkChangedDelegate;




    @Override
    public int getItemCount() {
        // One row per size option in dataList.
        return dataList.size();
    }

    /**
     * Looks up the image, name and price views once per inflated row, so bind only fills them in.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textViewComboVertical;
        TextView textViewEndComboVertical;
        ImageView imageComboVertical;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageComboVertical = itemView.findViewById(R.id.imageViewVertical);
            textViewComboVertical = itemView.findViewById(R.id.combotitle);
            textViewEndComboVertical = itemView.findViewById(R.id.comboPrice);



        }

        /**
         * Shows the name and the FormatPrice output. Glide loads the image URL into the row's
         * ImageView without blocking.
         */
        public void bind(MenuItemsDTO dataModel) {
            // Bind data to the item views here
            String formatprice = FormatPrice.formatPrice(dataModel.getPrice());
            textViewComboVertical.setText(dataModel.getName());
            textViewEndComboVertical.setText(formatprice);

            Glide.with(itemView.getContext())
                    .load(dataModel.getImageUrl())
                    .into(imageComboVertical);



        }
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        if (checkChangedDelegate != null) {
            checkChangedDelegate.onCheckChanged(isChecked);
        }
    }

    @Override
    public void onCheckName(String ComboName) {
        checkChangedDelegate.onCheckName(ComboName);
    }
}
