/*
 * Shows the size choices for one article of a coupon order as a vertical list, and keeps the
 * chosen size as JSON under "nombre_pref"/"clave_string" in SharedPreferences. Each stored entry
 * carries both the parent row position and the article position. This lets several lists on the
 * same DetailsOrderCuponsFragment share one stored array without mixing their picks. A click
 * removes this article's earlier entries and takes their price off the fragment total. It then
 * appends the new entry, writes the array back, adds the new price, flags the parent
 * EcommerceCouponsAdapter holder as having a size, and forwards the pick to the delegate.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailsOrderCuponsFragment;
import com.zenlenor.mostaza.util.FormatPrice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableVerticalCouponsInAppAdapter extends RecyclerView.Adapter<ExpandableVerticalCouponsInAppAdapter.ItemViewHolder> implements OnCheckChangedDelegate{
    List<MenuItemOptionsDTO> menuItemOptions;

    private List<MenuItemsDTO> dataList;
    private int currentPositionFatherAdapter;
    /**
     * Row index currently chosen in this list, or -1 before any click. It is not persisted, so the
     * stored array drives the border after the screen is rebuilt.
     */
    private int selectedPosition = -1;
    private double totalSelectedPrice = 0.0;
    private DetailsOrderCuponsFragment detailsFragment;
    /**
     * Holder of the parent coupon row. It is told through setSizeSelected once a size is picked
     * here.
     */
    EcommerceCouponsAdapter.ViewHolder viewHolderAdapter;
    /**
     * Article index this list belongs to. Entries are removed and matched by this value.
     */
    private int currentPositionFatherArticleAdapter;
    public ExpandableVerticalCouponsInAppAdapter(List<MenuItemsDTO> dataList, DetailsOrderCuponsFragment detailsFragment, int currentPositionFatherAdapter, List<MenuItemOptionsDTO> menuItemOptions, EcommerceCouponsAdapter.ViewHolder viewHolderAdapter, int currentPositionFatherArticleAdapter) {
        this.dataList = dataList;
        this.menuItemOptions = menuItemOptions;
        this.detailsFragment = detailsFragment;
        this.currentPositionFatherAdapter = currentPositionFatherAdapter;
        this.viewHolderAdapter = viewHolderAdapter;
        this.currentPositionFatherArticleAdapter = currentPositionFatherArticleAdapter;
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for each item here
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo_expanded, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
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
        SharedPreferences currentPrefs = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
        String currentJsonList = currentPrefs.getString("clave_string", "[]");  // Obtiene la cadena de JSON o proporciona una lista vacía como valor predeterminado
        try {
            JSONArray updatedJsonArray = new JSONArray(currentJsonList);

            for (int k = 0; k < updatedJsonArray.length(); k++) {
                JSONObject jsonObject = updatedJsonArray.getJSONObject(k);
                int currentPositionUpdated = jsonObject.optInt("currentPosition", -1);
                int currentArticlePositionUpdated = jsonObject.optInt("currentArticlePosition", -1);
                int positionUpdated = jsonObject.optInt("position", -1);


                // All three keys must match: the parent row, the article, and this row's index.
                // This way, equal row indexes in other lists never turn red here.
                if (currentPositionUpdated == currentPositionFatherAdapter && currentArticlePositionUpdated == currentPositionFatherArticleAdapter && positionUpdated == position) {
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
            int previousSelectedPosition = selectedPosition;
            // getAdapterPosition gives the holder's index at click time, not the position captured
            // when it was bound.
            selectedPosition = holder.getAdapterPosition();
            // Set when a stored entry for this article has already had its price taken off. This
            // keeps the fallback below from deducting it a second time.
            boolean previousDeducted = false;


            List<String> matchingmplateAddionsId = new ArrayList<>();

            // Collects the template-addition ids of options that belong to the fragment's current
            // combo item. The list is built but not read later in this handler.
            for (MenuItemOptionsDTO menuItemOption : menuItemOptions) {
                if (menuItemOption.getTotemMenuItemId().equals(detailsFragment.menuItemIdSizeCombo)) {
                    matchingmplateAddionsId.add(menuItemOption.getTotemTemplateAdditionsId());

                }
            }

            try {

                        // Unlike the edit-order list, the existing array is kept and extended,
                        // because it also holds picks from the other articles.
                        String jsonList = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE)
                                .getString("clave_string", "[]");
                        JSONArray jsonArray = new JSONArray(jsonList);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject eachJsonObject = jsonArray.getJSONObject(i);
                            int eachCurrentPosition = eachJsonObject.optInt("currentArticlePosition", -1);
                            String eachPrice = eachJsonObject.optString("price");

                            // Only the article index is compared, so every earlier pick for this
                            // article is dropped whatever its parent row. Example: a stored entry
                            // for article 2 priced 500 is deducted and removed before the new one
                            // is appended. The i-- keeps the entry that shifts into slot i from
                            // being skipped.
                            if (eachCurrentPosition == currentPositionFatherArticleAdapter) {
                                detailsFragment.onRadioButtonDeselected(eachPrice);
                                previousDeducted = true;
                                jsonArray.remove(i);
                                i--;  // Decrementamos i para compensar el objeto eliminado
                            }
                            // Called on every pass of the loop, so the button colour is rechecked
                            // once per stored entry.
                            detailsFragment.checkAndUpdateButtonColor();
                        }

                // Describes the new pick. currentArticlePosition and position are the keys that
                // onBindViewHolder matches to redraw the border.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("currentPosition", dataList.get(selectedPosition).getCurrentPositionFatherAdapter());
                jsonObject.put("currentArticlePosition", currentPositionFatherArticleAdapter);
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

                SharedPreferences currentPrefs2 = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = currentPrefs2.edit();
                editor.putString("clave_string", jsonArray.toString());
                editor.apply();

                // Tells the parent coupon row that its article now has a size chosen.
                viewHolderAdapter.setSizeSelected(true);

                notifyDataSetChanged();
                String priceStr = dataList.get(selectedPosition).getPrice();

                // Adds the new price after any earlier price for this article has been taken off
                // in the loop above.
                detailsFragment.onRadioButtonSelected(priceStr); // Actualizar el precio en el fragmento
                dataList.get(selectedPosition).setSelected(true); // Marcar el ítem como seleccionado
                // onCheckChanged skips a missing delegate, but onCheckName calls it directly, so a
                // delegate must be set before a click.
                this.onCheckChanged(true);
                this.onCheckName(dataList.get(selectedPosition).getName());


                notifyItemChanged(previousSelectedPosition); // Notificar el cambio del ítem previamente seleccionado
                notifyItemChanged(selectedPosition);


            } catch (JSONException e) {
                // A JSON error skips the whole stored-list update and the price addition. The
                // fallback below and the final refresh still run.
                e.printStackTrace();
            }


            if(previousSelectedPosition != selectedPosition){
                // Fallback deduction for a previous row whose entry was not found in the stored
                // array. Example: if the array was cleared elsewhere, the price of the old row is
                // still subtracted.
                if (previousSelectedPosition != -1 && !previousDeducted) {
                    String priceToDeduct = dataList.get(previousSelectedPosition).getPrice();
                    detailsFragment.onRadioButtonDeselected(priceToDeduct);
                }
            }

            // Redraws every row so all borders reflect the updated selection and stored list.
            notifyDataSetChanged();

        });
    }


    public void setOnCheckChangedDelegate(OnCheckChangedDelegate delegate) {
        this.checkChangedDelegate = delegate;
    }

    /**
     * Receiver for onCheckChanged and onCheckName, set after construction.
     */
    private OnCheckChangedDelegate checkChangedDelegate;


    @Override
    public int getItemCount() {
        // One row per size option in dataList.
        return dataList.size();
    }

    /**
     * Looks up the image, name and price views once per inflated row for bind to fill.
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



        public void bind(MenuItemsDTO dataModel) {
            // Bind data to the item views here
            String formatprice = FormatPrice.formatPrice(dataModel.getPrice());
            textViewComboVertical.setText(dataModel.getName());

            // A zero price is hidden but keeps its space (INVISIBLE, not GONE), so the rows stay
            // aligned. The check compares the exact string 0 in the country currency ("$0,00"), so
            // it depends on the output of FormatPrice.
            if (formatprice.equals(BaseServiceGenerator.getCountryCurrency() + "0,00")) {
                textViewEndComboVertical.setVisibility(View.INVISIBLE);
            } else {
                textViewEndComboVertical.setVisibility(View.VISIBLE);
            }

            // The "+" prefix shows the amount as added to the order price. The text is set even
            // when the price view is hidden.
            textViewEndComboVertical.setText("+" + formatprice);


            // Glide loads the image URL into the row's ImageView without blocking.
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
