/*
 * Shows the vertical list of sizes for a combo, with the chosen row given a red border. A click
 * replaces the stored "clave_string" array with a single "size" entry for that row. It then takes
 * the old size's price off, resets the fragment to its base price, adds the new price, records the
 * size and combo id, informs the delegate and rebinds both rows. When the "bool_edit_order" flag
 * is set, a click first rewrites the matching stored entry and then clears the flag. During
 * binding, the highlight is taken both from the in-memory selection and from the stored entries.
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
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailsFragment;
import com.zenlenor.mostaza.util.FormatPrice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableVerticalAdapter extends RecyclerView.Adapter<ExpandableVerticalAdapter.ItemViewHolder>  implements OnCheckChangedDelegate  {
    private List<MenuItemsDTO> dataList;
    /**
     * Index of the clicked row; it stays NO_POSITION until the first click, so no row is
     * highlighted from memory before then.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private double totalSelectedPrice = 0.0;
    /**
     * Filtered in the click handler by the fragment's menuItemIdSizeCombo; the template ids it
     * gathers are written to the debug log.
     */
    List<MenuItemOptionsDTO> menuItemOptions;
    private DetailsFragment detailsFragment;
    /**
     * Matched against the stored "currentPosition" field to decide which stored entries belong to
     * this list.
     */
    private int currentPositionFatherAdapter;
    private OnCheckChangedDelegate checkChangedDelegate;

    public ExpandableVerticalAdapter(List<MenuItemsDTO> dataList, DetailsFragment detailsFragment,int currentPositionFatherAdapter, List<MenuItemOptionsDTO> menuItemOptions) {
        this.dataList = dataList;
        this.menuItemOptions = menuItemOptions;
        this.detailsFragment = detailsFragment;
        this.currentPositionFatherAdapter = currentPositionFatherAdapter;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo_expanded, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpandableVerticalAdapter.ItemViewHolder holder, int position) {
        holder.bind(dataList.get(position));

        // The in-memory choice sets the background first; the stored entries below can only add
        // the red border, never remove it.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.border_expandable_item_vertica_red);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.circular_button_background);
        }

        SharedPreferences sharedPreferences = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

        String jsonArrayString = sharedPreferences.getString("clave_string", "[]");

        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int currentPositionType = jsonObject.optInt("currentPosition", -1);
                int potition = jsonObject.optInt("position", -1);

                // Example: a stored entry {currentPosition: 3, position: 0} in an adapter built
                // with 3 draws the red border on row 0.
                if (currentPositionType == currentPositionFatherAdapter && potition == position) {
                    holder.itemView.setBackgroundResource(R.drawable.border_expandable_item_vertica_red);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The listener reads getAdapterPosition at click time rather than the bind-time position,
        // so the index follows the row if it has moved since binding.
        holder.itemView.setOnClickListener(v -> {



            // The previous choice is kept so its price can be removed and its row rebound below.
            int currentPosition = selectedPosition;
            selectedPosition = holder.getAdapterPosition();

            String jsonArrayString2 = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE).getString("clave_string", "[]");

            List<String> matchingmplateAddionsId = new ArrayList<>();

            for (MenuItemOptionsDTO menuItemOption : menuItemOptions) {
                if (menuItemOption.getTotemMenuItemId().equals(detailsFragment.menuItemIdSizeCombo)) {
                    matchingmplateAddionsId.add(menuItemOption.getTotemTemplateAdditionsId());
                }
            }

            for (String templateAddionsId : matchingmplateAddionsId) {
                    Log.d("MatchingmplateAddionsId", templateAddionsId);

            }



            // Obtener el SharedPreferences
            SharedPreferences sharedPreferences12 = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

            // Comprobar si se esta editando una orden
            boolean boolEditOrder = sharedPreferences12.getBoolean("bool_edit_order", false);

            // Edit mode uses the stored "selected_position" as an index into dataList, not the
            // clicked row, to refresh the currentPosition, name and price of the stored entry
            // whose "position" equals that index.
            if (boolEditOrder) {
                // Recuperar la posicion del item que se esta editando
                int selectedPositionItem = sharedPreferences12.getInt("selected_position", -1);

                // Editamos la orden,  si se cambia de tamano
                String clave_string1 = sharedPreferences12.getString("clave_string", "[]");

                try {
                    JSONArray jsonArrayEditOrder = new JSONArray(clave_string1);

                        for (int i = 0; i < jsonArrayEditOrder.length(); i++) {
                            JSONObject item = jsonArrayEditOrder.getJSONObject(i);
                            // getInt throws if an entry has no "position"; that ends the edit step
                            // through the catch below.
                            int itemPosition = item.getInt("position");

                            if (itemPosition == selectedPositionItem) {
                                item.put("currentPosition", dataList.get(selectedPositionItem).getCurrentPositionFatherAdapter());
                                item.put("name", dataList.get(selectedPositionItem).getName());
                                item.put("price", dataList.get(selectedPositionItem).getPrice());

                                // The entry is replaced in place, and the break means only the
                                // first match is updated.
                                jsonArrayEditOrder.put(i, item);
                                break;
                            }
                        }
                    SharedPreferences.Editor editor = sharedPreferences12.edit();
                    editor.putString("clave_string", jsonArrayEditOrder.toString());
                    editor.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The flag is cleared whether or not the JSON step succeeded, so only the first
                // click after entering edit mode takes this path.
                SharedPreferences.Editor editor = sharedPreferences12.edit();
                editor.putBoolean("bool_edit_order", false);
                editor.apply();
            }

            try {
                // A fresh array is built, so saving it replaces everything stored under
                // "clave_string" with one entry for the clicked size.
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObjectNueva = new JSONObject();
                jsonObjectNueva.put("currentPosition", dataList.get(selectedPosition).getCurrentPositionFatherAdapter());
                jsonObjectNueva.put("position", selectedPosition);
                jsonObjectNueva.put("name", dataList.get(selectedPosition).getName());
                jsonObjectNueva.put("price", dataList.get(selectedPosition).getPrice());
                jsonObjectNueva.put("type", "size");
                jsonObjectNueva.put("imageUrl", dataList.get(selectedPosition).getImageUrl());
                jsonObjectNueva.put("art_codigo", dataList.get(selectedPosition).getArtCodigo());
                jsonObjectNueva.put("id", dataList.get(selectedPosition).getId());
                jsonObjectNueva.put("totemTemplateAdditionsId", dataList.get(selectedPosition).getTotemTemplateAdditionsId());
                jsonObjectNueva.put("totemMenuTypeId", dataList.get(selectedPosition).getTotemMenuTypeId());
                jsonArray.put(jsonObjectNueva);


                SharedPreferences sharedPreferences1 = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences1.edit();
                editor.putString("clave_string", jsonArray.toString());
                editor.apply();


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int currentPosition1 = jsonObject.optInt("currentPosition", -1);
                    String price = jsonObject.optString("price");

                    if (currentPosition1 == currentPositionFatherAdapter) {
                        if (i != jsonArray.length() - 1) {
                            detailsFragment.onRadioButtonDeselected(price);
                            jsonArray.remove(i);
                            i--;
                        }
                    }
                    // Runs once per examined entry, so the fragment's button state reflects the
                    // array that is about to be saved.
                    detailsFragment.checkAndUpdateButtonColor();
                }

                editor.putString("clave_string", jsonArray.toString());
                editor.apply();



               // The fragment is told that a size is chosen, and its combo id becomes the id of
               // the clicked item.
               detailsFragment.setSizeSelected(true);
               detailsFragment.setComboId(dataList.get(selectedPosition).getId());

                // Example: with row 0 chosen and a click on row 2, row 0's price is deselected,
                // the total is reset to base, and row 2's price is selected. Clicking the chosen
                // row again skips the deselection.
                if (currentPosition != selectedPosition && currentPosition != RecyclerView.NO_POSITION) {
                    String oldPrice = dataList.get(currentPosition).getPrice();
                    detailsFragment.onRadioButtonDeselected(oldPrice);
                }

                detailsFragment.resetToBasePrice();
                String price = dataList.get(selectedPosition).getPrice();
                detailsFragment.onRadioButtonSelected(price);
                dataList.get(selectedPosition).setSelected(true);
                onCheckChanged(true);
                onCheckName(dataList.get(selectedPosition).getName());

                // Rebinding both rows moves the red border from the old row to the new one.
                notifyItemChanged(currentPosition);
                notifyItemChanged(selectedPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public void setOnCheckChangedDelegate(OnCheckChangedDelegate delegate) {
        checkChangedDelegate = delegate;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        if (checkChangedDelegate != null) {
            checkChangedDelegate.onCheckChanged(isChecked);
        }
    }

    @Override
    public void onCheckName(String Name) {
        // There is no null check here, so a delegate must be set before the first click.
        checkChangedDelegate.onCheckName(Name);
    }
    /**
     * Static, so it holds no adapter state; bind only fills the views from one dto.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageComboVertical;
        TextView textViewComboVertical;
        TextView textViewEndComboVertical;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageComboVertical = itemView.findViewById(R.id.imageViewVertical);
            textViewComboVertical = itemView.findViewById(R.id.combotitle);
            textViewEndComboVertical = itemView.findViewById(R.id.comboPrice);
        }

        public void bind(MenuItemsDTO dto) {
            String formatedPrice = FormatPrice.formatPrice(dto.getPrice());
            textViewComboVertical.setText(dto.getName());
            // The price is hidden only when the formatted text is exactly 0 in the country
            // currency, e.g. "$0,00".
            if (formatedPrice.equals(BaseServiceGenerator.getCountryCurrency() + "0,00")) {
                textViewEndComboVertical.setVisibility(View.INVISIBLE);
            } else {
                textViewEndComboVertical.setVisibility(View.VISIBLE);
            }
            // The price is shown with a leading "+" to mark it as an addition, and the text is set
            // even when the view is hidden.
            textViewEndComboVertical.setText("+" + formatedPrice);
            Glide.with(itemView.getContext())
                    .load(dto.getImageUrl())
                    .into(imageComboVertical);
        }
    }
}
