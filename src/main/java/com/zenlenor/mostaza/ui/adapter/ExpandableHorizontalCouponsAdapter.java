/*
 * Shows a horizontal row of menu items, each with a radio button, and saves the picked item as a
 * JSON entry in the array stored under "clave_string" in the "nombre_pref" preferences. Each
 * adapter instance stands for one group, identified by its parent position and parent article
 * position, and the stored entries carrying those two numbers say which row of the group is
 * chosen. On bind the stored array is scanned to restore the radio state. On check a new entry is
 * appended, older entries of the same group are dropped and the array is written back, then the
 * fragment's price and button state are updated and the delegate is told.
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
import com.zenlenor.mostaza.ui.fragment.DetailsOrderCuponsFragment;
import com.zenlenor.mostaza.util.FormatPrice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableHorizontalCouponsAdapter extends RecyclerView.Adapter<ExpandableHorizontalCouponsAdapter.ItemViewHolder> implements OnCheckChangedDelegate {
    private List<MenuItemsDTO> dataList;
    private OnCheckChangedDelegate checkChangedDelegate;
    /**
     * Row index of the group's current choice, or -1 for none; set both from the stored array
     * during bind and from a click, and read to find the previous row to rebind.
     */
    private int lastCheckedPosition = -1;
    private int lastCheckedArticlePosition = -1;
    /**
     * This value and the next one form the group key that is written into, and matched against,
     * the stored "currentPosition" and "currentArticlePosition" fields.
     */
    private int currentPositionFatherAdapter;
    private int currentPositionFatherArticleAdapter;
    private DetailsOrderCuponsFragment detailsFragment;
    public ExpandableHorizontalCouponsAdapter(List<MenuItemsDTO> dataList, DetailsOrderCuponsFragment detailsFragment, int currentPositionFatherAdapter, int currentPositionFatherArticleAdapter) {
        this.dataList = dataList;
        this.detailsFragment = detailsFragment;
        this.currentPositionFatherAdapter = currentPositionFatherAdapter;
        this.currentPositionFatherArticleAdapter = currentPositionFatherArticleAdapter;
    }

    public void setOnCheckChangedDelegate(OnCheckChangedDelegate delegate) {
        this.checkChangedDelegate = delegate;
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        // Does nothing when no delegate has been set.
        if (checkChangedDelegate != null) {
            checkChangedDelegate.onCheckChanged(isChecked);
        }
    }
    @Override
    public void onCheckName(String Name) {
        // Unlike onCheckChanged, this has no null check, so setOnCheckChangedDelegate must be
        // called before any row is checked.
        checkChangedDelegate.onCheckName(Name);
    }
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo_expanded_horizontal, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bind(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageComboHorizontal;
        TextView textViewComboHorizontal;
        TextView textViewEndComboHorizontal;
        RadioButton radioButtonRightComboHorizontal;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageComboHorizontal = itemView.findViewById(R.id.imageComboHorizontal);
            textViewComboHorizontal = itemView.findViewById(R.id.textViewComboHorizontal);
            textViewEndComboHorizontal = itemView.findViewById(R.id.textViewEndComboHorizontal);
            radioButtonRightComboHorizontal= itemView.findViewById(R.id.radioButtonRightComboHorizontal);

        }
        public void bind(MenuItemsDTO dto, int position) {
            textViewComboHorizontal.setText(dto.getName());
            String formattedPrice = FormatPrice.formatPrice(dto.getPrice());
            // The check runs before the currency prefix is added, so it compares the bare number;
            // INVISIBLE keeps the price's space in the layout, and the text is still set below.
            if (formattedPrice.equals("0,00")) {
                textViewEndComboHorizontal.setVisibility(View.INVISIBLE);
            } else {
                textViewEndComboHorizontal.setVisibility(View.VISIBLE);
            }
            String price = BaseServiceGenerator.getCountryCurrency() + formattedPrice;
            textViewEndComboHorizontal.setText(price);
            Glide.with(itemView.getContext())
                    .load(dto.getImageUrl())
                    .into(imageComboHorizontal);

            // The preferences are read on every bind, so a row rebound after a click shows the
            // choice that was just saved.
            SharedPreferences sharedPreferences = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

            // An absent key yields "[]", so the loop below runs zero times and the row keeps the
            // dto's own selected position.
            String jsonArrayString = sharedPreferences.getString("clave_string", "[]");


            try {
                JSONArray jsonArray = new JSONArray(jsonArrayString);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int currentPositionType = jsonObject.optInt("currentPosition", -1);
                    int currentArticlePosition = jsonObject.optInt("currentArticlePosition", -1);


                    // Only entries of this group count, and if several match, the last one wins.
                    // Example: the entry {currentPosition: 2, currentArticlePosition: 0, position:
                    // 1} in an adapter built with (2, 0) sets the selected position to 1, so only
                    // row 1's radio is checked.
                    if (currentPositionType == currentPositionFatherAdapter && currentArticlePosition == currentPositionFatherArticleAdapter) {

                        // A missing "position" gives -1, which matches no row, so nothing is shown
                        // as checked.
                        int potition = jsonObject.optInt("position", -1);

                        lastCheckedPosition = potition;
                        lastCheckedArticlePosition = currentArticlePosition;
                        dto.setSelectedPosition(lastCheckedPosition);


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is detached before setChecked so that restoring the state of a recycled
            // holder does not fire the earlier row's listener and save a new entry.
            radioButtonRightComboHorizontal.setOnCheckedChangeListener(null);
            radioButtonRightComboHorizontal.setChecked(position == dto.getSelectedPosition());


            radioButtonRightComboHorizontal.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only a check acts; a change to unchecked is ignored.
                if (isChecked) {

                    // The new price is added here, while the replaced item's price is taken off in
                    // removeDuplicateItems through onRadioButtonDeselected.
                    detailsFragment.onRadioButtonSelected(dto.getPrice());
                    dto.setCurrentPositionFatherAdapter(currentPositionFatherAdapter);
                    dto.setCurrentPositionFatherArticleAdapter(currentPositionFatherArticleAdapter);

                    // The old row is remembered so it can be rebound and lose its checked state.
                    int previousCheckedPosition = lastCheckedPosition;
                    lastCheckedPosition = position;
                    dto.setSelectedPosition(lastCheckedPosition);

                    SharedPreferences sharedPreferences1 = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

                    String jsonArrayString1 = sharedPreferences1.getString("clave_string", "[]");


                    try {
                        JSONArray jsonArray = new JSONArray(jsonArrayString1);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("currentPosition", dto.getCurrentPositionFatherAdapter());
                        jsonObject.put("currentArticlePosition", dto.getCurrentPositionFatherArticleAdapter());
                        jsonObject.put("position", dto.getSelectedPosition());
                        jsonObject.put("name", dto.getName());
                        jsonObject.put("price", dto.getPrice());
                        jsonObject.put("type", "item");
                        jsonObject.put("imageUrl", dto.getImageUrl());
                        jsonObject.put("art_codigo", dto.getArtCodigo());
                        jsonObject.put("id", dto.getId());

                         // Appending puts the new entry last, which is the one entry
                         // removeDuplicateItems keeps.
                         jsonArray.put(jsonObject);

                        removeDuplicateItems(jsonArray, currentPositionFatherAdapter,currentPositionFatherArticleAdapter, sharedPreferences1);

                        detailsFragment.checkAndUpdateButtonColor();

                        // Rebinds the new and previous rows so their radio buttons reflect the
                        // updated selected position.
                        notifyItemChanged(lastCheckedPosition);
                        // Skipped when there was no earlier choice or the same row was clicked, to
                        // avoid a second rebind of the same row.
                        if (previousCheckedPosition != -1 && previousCheckedPosition != lastCheckedPosition) {
                            notifyItemChanged(previousCheckedPosition);
                        }
                        onCheckChanged(isChecked);
                        onCheckName(dto.getName());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
            });

        }

        // Quita las selecciones previas del mismo grupo, dejando la ultima agregada
        private void removeDuplicateItems(JSONArray jsonArray, int currentPositionFatherAdapter, int currentArticlePosition, SharedPreferences sharedPreferences1) {
            // Each entry of this group that is not the last in the array has its price removed
            // from the fragment and is deleted. Example: [A(2,0), B(1,0), C(2,0)] for group (2,0):
            // at i=0, A matches and is not last, so it is removed, giving [B, C]; at i=1, C is
            // last and is kept.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int currentPosition = jsonObject.optInt("currentPosition", -1);
                    int currentArticle = jsonObject.optInt("currentArticlePosition", -1);
                    // optString yields an empty string when the entry has no price.
                    String price = jsonObject.optString("price");

                    if (currentPosition == currentPositionFatherAdapter &&  currentArticle == currentArticlePosition) {
                        if (i != jsonArray.length() - 1) {
                            detailsFragment.onRadioButtonDeselected(price);
                            jsonArray.remove(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The array is written back after the loop even if some entries failed to parse and
            // were skipped.
            SharedPreferences.Editor editor = sharedPreferences1.edit();
            editor.putString("clave_string", jsonArray.toString());
            editor.apply();

        }
    }
}
